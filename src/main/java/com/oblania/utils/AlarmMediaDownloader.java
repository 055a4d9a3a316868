/*
 * Downloads a media file from a URL into a cache path derived from that URL, sending the token as
 * an AccessToken header. Both requestDownload overloads share one static map of URLs in flight. A
 * URL is entered before its download starts and leaves the map when the task reports done, so a
 * second request for the same URL in the meantime returns null and starts nothing. The observer
 * overload forwards the task's ready, success, error and done events.
 */
package com.oblania.utils;

import android.text.TextUtils;
import android.util.Log;

import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.bryant.utils.FilesUtils;

import java.io.File;
import java.util.HashMap;

/**
 * @Description 下载告警附件的工具类,文件保存在<code>FilesUtils.getInstance().getExtCache(url)</code>路径
 */
public class AlarmMediaDownloader {
	public interface DownloaderObserver {
		public void onDownloading();

		public void onDownloaded(String filePath);

		public void onDownloadError(String err);

		public void onDownloadDone();
	}

	/**
	 * Keys and values are both the URL; only the presence of a key matters.
	 */
	private static HashMap<String, String> downloadingMap = new HashMap<String, String>();

	/**
	 * @param url
	 * @param token
	 *            鉴权令牌
	 * @return 本地媒体资源的路径,url为空或正在下载时为NULL
	 * @Description 请求下载
	 */
	public static String requestDownload(String url, String token) {
		String filePath = null;
		if (TextUtils.isEmpty(url)) return filePath;
		if (!exists(url)) {
			filePath = FilesUtils.getInstance().getExtCache(url);
			final File file = new File(filePath);
			// A missing file has length 0, so this amounts to the file not existing; when the file
			// is already there, no task starts and its path is returned.
			if (!file.exists() && file.length() == 0) {
				addTask(url);
				NetworkTask task = NetworkTask.create(url);
				task.appendHeader("AccessToken", token);
				task.download(new NetworkTaskListener() {

					@Override
					public void onTaskSuccess(NetworkTask task, String result) {
						Log.d("Vkrun", "Meida file download OK");
						// A non-null result is an invalid file, removed as in the other overload.
						if (result != null) {
							onTaskError(task, "下载失败，无效的文件。");
						}
					}

					@Override
					public void onTaskReady(NetworkTask task) {

					}

					@Override
					public void onTaskError(NetworkTask task, String error) {
						// Removes the partial or invalid file so that a later request downloads it
						// again instead of returning the bad file's path.
						file.delete();
					}

					@Override
					public void onTaskDone(NetworkTask task) {
						removeTask(url);
					}

					@Override
					public void onTaskCanceled(NetworkTask task) {
					}
				}, filePath);

			}
		}
		return filePath;
	}

	/**
	 * @param url
	 * @param token
	 *            鉴权令牌
	 * @return 本地媒体资源的路径,url为空或正在下载时为NULL
	 * @Description 请求下载
	 */
	public static String requestDownload(String url, String token, final DownloaderObserver observer) {
		String filePath = null;
		if (TextUtils.isEmpty(url)) return filePath;
		if (!exists(url)) {
			filePath = FilesUtils.getInstance().getExtCache(url);
			final File file = new File(filePath);
			if (!file.exists() && file.length() == 0) {
				addTask(url);
				// A final copy for the listener, since filePath is assigned twice and cannot be
				// captured.
				final String savePath = filePath;
				NetworkTask task = NetworkTask.create(url);
				task.appendHeader("AccessToken", token);
				task.download(new NetworkTaskListener() {

					@Override
					public void onTaskSuccess(NetworkTask task, String result) {
						Log.d("Vkrun", "Meida file download OK");
						if (result == null) {
							observer.onDownloaded(savePath);
						} else {
							onTaskError(task, "下载失败，无效的文件。");
						}
					}

					@Override
					public void onTaskReady(NetworkTask task) {
						observer.onDownloading();
					}

					@Override
					public void onTaskError(NetworkTask task, String error) {
						file.delete();
						observer.onDownloadError(error);
					}

					@Override
					public void onTaskDone(NetworkTask task) {
						// The URL is released before the observer hears of it, so requesting it
						// again from onDownloadDone is not refused.
						removeTask(url);
						observer.onDownloadDone();
					}

					@Override
					public void onTaskCanceled(NetworkTask task) {
					}
				}, filePath);

			}
		}
		return filePath;
	}

	private static boolean exists(String url) {
		return downloadingMap.get(url) != null;
	}

	private static void addTask(String url) {
		downloadingMap.put(url, url);
	}

	private static void removeTask(String url) {
		downloadingMap.remove(url);
	}

}
