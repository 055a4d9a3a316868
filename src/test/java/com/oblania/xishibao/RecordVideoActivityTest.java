/*
 * Robolectric tests of RecordVideoActivity and RecordVideoPlaybackActivity. cameraScreen registers
 * one back camera with ShadowCamera and runs the preview surface's callbacks before any recording.
 * The record button is pressed once to start and once to stop, and the recorder's output path is
 * read through ReflectionHelpers. The playback screen is built from the intent the recorder
 * started, and its answer is fed back with receiveResult. The network test downloads an uploaded
 * file into the FilesUtils external cache and checks that a later open plays from that cache.
 */
package com.oblania.xishibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.VideoView;

import com.bryant.utils.FilesUtils;
import com.oblania.bean.User;
import com.oblania.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

/** Recording a video with the camera, and playing local and network videos. */
@RunWith(RobolectricTestRunner.class)
public class RecordVideoActivityTest extends ScreenTestBase {

	@Test
	public void recordedVideoIsShownAndOnlyAcceptingReturnsItsPath() throws Exception {
		RecordVideoActivity screen = cameraScreen();
		screen.findViewById(R.id.record_button).performClick();
		// mediaRecorder is a private field; its shadow reports the output path the screen
		// configured.
		MediaRecorder recorder = ReflectionHelpers.getField(screen, "mediaRecorder");
		String path = shadowOf(recorder).getOutputPath();
		// The output file's folder must already exist once recording starts.
		assertTrue(new File(path).getParentFile().isDirectory());
		Bitmap frame = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
		// A duration and a frame at time 1 are registered for the path, so the playback screen can
		// read a preview frame for it.
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
		ShadowMediaMetadataRetriever.addFrame(path, 1, frame);
		// Waiting over two seconds makes the recording long enough; stopping at once, as in the
		// next test, is refused as too short.
		Thread.sleep(2100);
		screen.findViewById(R.id.record_button).performClick();
		// Stopping starts the playback screen for a result, with the path in the video extra.
		Intent playback = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(path, playback.getStringExtra("video"));

		RecordVideoPlaybackActivity declined = Robolectric.buildActivity(RecordVideoPlaybackActivity.class, playback).setup().get();
		assertTrue(frame.sameAs(((BitmapDrawable) ((ImageView) declined.findViewById(R.id.play_preview)).getDrawable()).getBitmap()));
		declined.findViewById(R.id.play_icon).performClick();
		assertEquals(path, shadowOf((VideoView) declined.findViewById(R.id.play_view)).getVideoPath());
		Ui.clickText(declined, "重新录制");
		// Re-recording answers RESULT_CANCELED; fed back to the recorder, it keeps that screen
		// open for another try.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(declined).getResultCode());
		shadowOf(screen).receiveResult(playback, Activity.RESULT_CANCELED, null);
		assertFalse(screen.isFinishing());

		RecordVideoPlaybackActivity accepted = Robolectric.buildActivity(RecordVideoPlaybackActivity.class, playback).setup().get();
		Ui.clickText(accepted, "使用视频");
		assertEquals(Activity.RESULT_OK, shadowOf(accepted).getResultCode());
		shadowOf(screen).receiveResult(playback, Activity.RESULT_OK, null);
		assertTrue(screen.isFinishing());
		// Accepting answers RESULT_OK; the recorder then finishes with RESULT_OK and the path in
		// its data extra.
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(path, shadowOf(screen).getResultIntent().getStringExtra("data"));
	}

	@Test
	public void tooShortRecordingIsRefusedAndCancelReturnsNothing() {
		// With no camera registered yet, the screen toasts and finishes during setup.
		RecordVideoActivity noCamera = Robolectric.setupActivity(RecordVideoActivity.class);
		assertEquals("此设备无相机，无法录制段视频", ShadowToast.getTextOfLatestToast());
		assertTrue(noCamera.isFinishing());

		RecordVideoActivity screen = cameraScreen();
		// leaving the screen (its surface goes) ends a recording under way
		screen.findViewById(R.id.record_button).performClick();
		// surfaceDestroyed ends the recording and clears the recorder field.
		screen.surfaceDestroyed(null);
		assertNull(ReflectionHelpers.getField(screen, "mediaRecorder"));
		screen = cameraScreen();
		screen.findViewById(R.id.record_button).performClick();
		// Two clicks with no wait stop the recording at once, shorter than the first test's
		// two-second wait.
		screen.findViewById(R.id.record_button).performClick();
		assertEquals("视频太短，请重新录制", ShadowToast.getTextOfLatestToast());
		// A refused recording starts no playback screen.
		assertNull(shadowOf(screen).getNextStartedActivity());
		Ui.clickText(screen, "取消");
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
	}

	@Test
	public void editorsNetworkVideoIsDownloadedOnceIntoTheCacheAndPlayedFromThere() throws Exception {
		StubServer server = Ui.server();
		User user = Ui.signIn(server);
		// Five bytes are uploaded under an mp4 key; the cached copy is later checked to hold
		// exactly these five bytes.
		final String key = Ui.upload(new byte[] { 1, 2, 3, 4, 5 }, "mp4");
		Map<String, Object> commodity = CommodityScreensTest.commodity(server, user, "婚纱 A款");
		// The commodity's file list holds only this upload, with file_type 2.
		commodity.put("fileList", Arrays.asList(Ui.row("url", key, "file_type", 2)));
		EditCommodityActivity editor = CommodityScreensTest.edit(CommodityScreensTest.details((String) commodity.get("produce_id")));
		editor.clickPreview(null);
		final Intent intent = shadowOf(editor).getNextStartedActivity();
		// The editor passes the key appended to a fixed address prefix and sets network to true.
		assertEquals("http://cdn.example/" + key, intent.getStringExtra("video"));
		assertTrue(intent.getBooleanExtra("network", false));
		// The cache file's location is derived from the video address, so both opens of the same
		// address map to the same file.
		final File cache = new File(FilesUtils.getInstance().getExtCache(intent.getStringExtra("video")));

		final RecordVideoPlaybackActivity first = Robolectric.buildActivity(RecordVideoPlaybackActivity.class, intent).setup().get();
		// The first open has no cached copy, so it toasts and downloads; the VideoView gets the
		// cache path only when the download is done, hence the wait.
		assertEquals("正在下载视频，请稍后...", ShadowToast.getTextOfLatestToast());
		Ui.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return cache.getPath().equals(shadowOf((VideoView) first.findViewById(R.id.play_view)).getVideoPath());
			}
		});
		assertEquals(5, Files.readAllBytes(cache.toPath()).length);

		Ui.server(); // the server no longer has the file: only the cache can play it
		ShadowToast.reset();
		RecordVideoPlaybackActivity second = Robolectric.buildActivity(RecordVideoPlaybackActivity.class, intent).setup().get();
		assertEquals(cache.getPath(), shadowOf((VideoView) second.findViewById(R.id.play_view)).getVideoPath());
		// No toast on the second open: the cached file is played without downloading.
		assertEquals(0, ShadowToast.shownToastCount());

		// An address the server holds no file for: the download fails with an error toast and
		// leaves no cache file.
		intent.putExtra("video", "http://cdn.example/missing.mp4");
		Robolectric.buildActivity(RecordVideoPlaybackActivity.class, intent).setup();
		Ui.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast().startsWith("下载视频文件错误，请稍后再试:");
			}
		});
		assertFalse(new File(FilesUtils.getInstance().getExtCache(intent.getStringExtra("video"))).exists());
	}

	/** The recording screen on a device with one back camera, its preview surface ready. */
	private static RecordVideoActivity cameraScreen() {
		// ShadowCamera reports this one back camera at index 0, rotated 90 degrees, unlike the
		// no-camera case where setup finishes the screen.
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		back.orientation = 90;
		ShadowCamera.addCameraInfo(0, back);
		RecordVideoActivity screen = Robolectric.setupActivity(RecordVideoActivity.class);
		SurfaceView surface = (SurfaceView) screen.findViewById(R.id.surface_view);
		SurfaceHolder holder = surface.getHolder();
		// Every callback the screen added to the fake holder gets surfaceCreated then
		// surfaceChanged with a 480 by 640 size, in the order a real surface reports them.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, 0, 480, 640);
		}
		return screen;
	}
}
