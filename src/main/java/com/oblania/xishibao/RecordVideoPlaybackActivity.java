/*
 * Plays one video and lets the user accept or reject it, or just watch it. setEvent reads the
 * extras "video", "auto", "alarm", "preview" and "network", picks which controls to show, and
 * either loads the poster frame and duration at once or starts a cached download whose
 * onDownloaded callback finishes that setup. During playback a handler message reposts itself
 * every 50 ms to move the progress bar while isPlaying is set and the duration is known. clickYes
 * returns RESULT_OK, which RecordVideoActivity takes as acceptance, while back and "no" return
 * RESULT_CANCELED unless in preview mode.
 */
package com.oblania.xishibao;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.bryant.app.App;
import com.bryant.app.BaseActivity;
import com.bryant.utils.FilesUtils;
import com.bryant.utils.UIUtils;
import com.oblania.utils.AlarmMediaDownloader;
import com.oblania.view.CustomProgressDialog;

import java.io.File;

public class RecordVideoPlaybackActivity extends BaseActivity implements MediaPlayer.OnCompletionListener,
		AlarmMediaDownloader.DownloaderObserver {

	private String video;
	private VideoView videoView;
	private ProgressBar playbackProgressBar;
	private Handler handler;
	private boolean isPlaying;
	private ImageView playPreview;
	/**
	 * In preview mode the title bar is shown and going back finishes without setting a result.
	 */
	private boolean preview;
	private boolean auto;
	/**
	 * Duration in milliseconds from the file's metadata; it stays 0 if that cannot be read, and
	 * then the progress loop does not run.
	 */
	private int duration;
	private View confimeButton;
	private Bitmap previewBitmap;
	private View playIcon;
	private App app;

	@SuppressWarnings("deprecation")
	@Override
	protected int initLayout() {
		Window window = getWindow();
		// These flags let the screen show over the lock screen, wake the device and stay on during
		// playback.
		window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		app = (App) getApplication();
		return R.layout.activity_record_video_playback;
	}

	@Override
	protected void initViews() {
		// Created here so the download callbacks can show and dismiss it.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
		}
		videoView = (VideoView) findViewById(R.id.play_view);
		playbackProgressBar = (ProgressBar) findViewById(R.id.playback_progress_bar);
		playPreview = (ImageView) findViewById(R.id.play_preview);
		confimeButton = findViewById(R.id.confime_button);
		playIcon = findViewById(R.id.play_icon);
	}

	@Override
	protected void setEvent() {
		Intent intent = getIntent();
		video = intent.getStringExtra("video");
		auto = intent.getBooleanExtra("auto", false);
		boolean isAlarm = intent.getBooleanExtra("alarm", false);
		// finish does not end this method, so the else branch is what skips the remaining setup.
		if (TextUtils.isEmpty(video)) {
			finish();
			UIUtils.toast(this, "无效的视频", Toast.LENGTH_SHORT, true);
		} else {
			preview = intent.getBooleanExtra("preview", false);
			videoView.setOnCompletionListener(this);
			videoView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				@SuppressLint("ClickableViewAccessibility")
				public boolean onTouch(View v, MotionEvent event) {
					// Lifting a finger anywhere on the video stops it; returning true consumes
					// every touch event.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						doStop();
					}
					return true;
				}
			});
			// Keep the video and its preview image at a 3:4 aspect ratio
			videoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout() {
					videoView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					float width = videoView.getWidth();
					float height = videoView.getHeight();
					if (height / width > 1.33333f) {
						height = width * 4f / 3f;
					} else {
						width = height * 3f / 4f;
					}
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
					lp.width = (int) width;
					lp.height = (int) height;
					videoView.setLayoutParams(lp);

					RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) playPreview.getLayoutParams();
					lp2.width = (int) width;
					lp2.height = (int) height;
					playPreview.setLayoutParams(lp2);
				}
			});

			handler = new Handler(new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					// The loop stops itself once playback stops or if the duration is unknown,
					// which also avoids dividing by zero.
					if (isPlaying && duration != 0) {
						int currentposition = videoView.getCurrentPosition();
						// Example: position 3000 of duration 12000 gives 25.
						int progress = (int) (currentposition * 100f / duration);
						playbackProgressBar.setProgress(progress);
						handler.sendEmptyMessageDelayed(0, 50);
					}
					return true;
				}
			});
			if (preview) {
				findViewById(R.id.title_bar).setVisibility(View.VISIBLE);
				findViewById(R.id.yes_no_view).setVisibility(View.GONE);
			} else {
				findViewById(R.id.title_bar).setVisibility(View.GONE);
				findViewById(R.id.yes_no_view).setVisibility(View.VISIBLE);
			}
			// Alarm mode hides both bars even after the preview choice above and shows only the
			// confirm button.
			if (isAlarm) {
				findViewById(R.id.title_bar).setVisibility(View.GONE);
				findViewById(R.id.yes_no_view).setVisibility(View.GONE);
				confimeButton.setVisibility(View.VISIBLE);
			}
			boolean network = intent.getBooleanExtra("network", false);
			if (network) {
				String url = video;
				// The cache path is derived from the URL; an existing non-empty file is used
				// without downloading.
				String localPath = FilesUtils.getInstance().getExtCache(url);
				File mediaFile = new File(localPath);
				if (mediaFile.exists() && mediaFile.length() > 0) {
					Log.d("Vkrun", "local cache ready, use cache file:" + localPath);
					video = localPath;
					setupPreview();
					if (auto) {
						clickPlay(null);
					}
				} else {
					// Clearing the path makes clickPlay show a "preparing" toast until
					// onDownloaded sets it.
					video = null;
					Log.d("Vkrun", "local cache not ready, use network file:" + url);
					AlarmMediaDownloader.requestDownload(url, localPath, this);
					UIUtils.toast(this, "正在下载视频，请稍后...", Toast.LENGTH_SHORT, true);
				}
			} else {
				setupPreview();
				if (auto) {
					clickPlay(null);
				}
			}
		}
	}

	@Override
	protected void process() {
	}

	private void setupPreview() {
		// Only absolute file paths get a poster frame and duration; for anything else duration
		// stays 0 and the progress bar does not move.
		if (video.startsWith("/")) {
			MediaMetadataRetriever mmr = new MediaMetadataRetriever();
			mmr.setDataSource(video);
			previewBitmap = mmr.getFrameAtTime();
			if (previewBitmap != null) {
				playPreview.setImageBitmap(previewBitmap);
			}
			String sDuration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			try {
				// extractMetadata can return null, and parseInt then throws NumberFormatException,
				// which is caught and leaves duration unchanged.
				duration = Integer.parseInt(sDuration);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void clickPlay(View view) {
		if (TextUtils.isEmpty(video)) {
			UIUtils.toast(this, "视频准备中，请稍后...", Toast.LENGTH_SHORT, true);
		} else {
			// Setting the path each time restarts the video from the beginning after doStop.
			videoView.setVideoPath(video);
			videoView.start();
			playIcon.setVisibility(View.INVISIBLE);
			playPreview.setVisibility(View.INVISIBLE);
			isPlaying = true;
			handler.sendEmptyMessage(0);
		}
	}

	public void clickDone(View view) {
		finish();
	}

	public void clickYes(View view) {
		doStop();
		// RESULT_OK is what makes RecordVideoActivity return the recorded file to its caller.
		setResult(RESULT_OK);
		finish();
	}

	public void clickNo(View view) {
		onBackPressed();
	}

	public void clickBack(View view) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		if (preview) {
			finish();
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	private void doStop() {
		// The view is stopped only if it is playing, but the controls are reset either way, so
		// this also serves as the completion handler.
		if (videoView.isPlaying()) {
			videoView.stopPlayback();
		}
		isPlaying = false;
		playbackProgressBar.setProgress(0);
		playIcon.setVisibility(View.VISIBLE);
		playPreview.setVisibility(View.VISIBLE);
	}

	@Override
	public void onDownloaded(String videoPath) {
		// Finishes the setup that setEvent skipped while the file was being downloaded, including
		// auto-play.
		video = videoPath;
		setupPreview();
		if (auto) {
			clickPlay(null);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		doStop();
	}

	private CustomProgressDialog progressDialog = null;

	@Override
	public void onDownloadError(String error) {
		UIUtils.toast(this, "下载视频文件错误，请稍后再试:" + error, Toast.LENGTH_SHORT, true);
	}

	@Override
	public void onDownloading() {
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	@Override
	public void onDownloadDone() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
