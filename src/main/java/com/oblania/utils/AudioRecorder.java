package com.oblania.utils;

import android.media.MediaRecorder;
import android.os.Environment;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;

/**
 * Records the microphone to an AMR file named after the recording, in the app's folder on the
 * external storage: "voice" is the voice note that the editors play from /sdcard/my/voice.amr.
 */
public class AudioRecorder {

	private final File file;
	private MediaRecorder recorder;
	private long startTime;

	public AudioRecorder(String name) {
		file = getFile(name);
	}

	public String getPath() {
		return file.getAbsolutePath();
	}

	/** Starts recording over any earlier recording of the same name. */
	public void start() throws IOException {
		file.delete();
		file.getParentFile().mkdirs();
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(file.getAbsolutePath());
		try {
			recorder.prepare();
			recorder.start();
		} catch (IOException | RuntimeException e) {
			recorder.release();
			recorder = null;
			throw e;
		}
		startTime = SystemClock.elapsedRealtime();
	}

	/** @return the length of the recording in whole seconds */
	public int stop() {
		int seconds = (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// nothing was recorded yet: the microphone is released all the same
			e.printStackTrace();
		}
		recorder.release();
		recorder = null;
		return seconds;
	}

	/** Deletes the earlier recording of that name, if there is one. */
	public static void scanOldFile(String name) {
		getFile(name).delete();
	}

	private static File getFile(String name) {
		return new File(new File(Environment.getExternalStorageDirectory(), "my"), name + ".amr");
	}
}
