/*
 * Checks the voice-note screen that editors start for a result: recording, then finishing, must
 * return the recorded file's path and its length in seconds with RESULT_OK, while cancelling
 * before any recording returns RESULT_CANCELED. The screen is driven through its visible button
 * texts, and its private recorder field is read by reflection.
 */
package com.oblania.xishibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** The voice note that the commodity and service editors start for a result. */
@RunWith(RobolectricTestRunner.class)
public class VoiceActivityTest extends ScreenTestBase {

	@Test
	public void recordingReturnsTheFileAndItsLengthToTheEditor() {
		// setupActivity runs the whole create-start-resume sequence, so the buttons exist before
		// they are clicked.
		VoiceActivity screen = Robolectric.setupActivity(VoiceActivity.class);
		Ui.clickText(screen, "开始录音");
		// The screen's recorder field wraps a MediaRecorder in its own field, so two reflective
		// reads are needed to reach the object whose shadow keeps the output path.
		MediaRecorder recorder = ReflectionHelpers.getField(ReflectionHelpers.getField(screen, "recorder"), "recorder");
		String path = shadowOf(recorder).getOutputPath();
		assertTrue(path.endsWith("/my/voice.amr"));
		// The folder for the note must already exist when recording starts, or the recorder would
		// have nowhere to write.
		assertTrue(new File(path).getParentFile().isDirectory());
		shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
		Ui.clickText(screen, "完成");

		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		Intent result = shadowOf(screen).getResultIntent();
		assertEquals(path, result.getStringExtra("path"));
		assertEquals(4, result.getIntExtra("time", 0));
	}

	@Test
	public void leavingWithoutRecordingReturnsNothing() {
		VoiceActivity screen = Robolectric.setupActivity(VoiceActivity.class);
		Ui.clickText(screen, "取消");
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
	}
}
