package com.bryant.network;

/**
 * Callbacks of a NetworkTask, all on the main thread: onTaskReady before the request, then
 * onTaskSuccess or onTaskError, then onTaskDone. Callers override only what they need.
 */
public abstract class NetworkTaskListener {

	public void onTaskReady(NetworkTask task) {
	}

	public void onTaskSuccess(NetworkTask task, String result) {
	}

	public void onTaskError(NetworkTask task, String error) {
	}

	public void onTaskDone(NetworkTask task) {
	}

	public void onTaskCanceled(NetworkTask task) {
	}
}
