/*
 * Records a short video from the device camera to a fixed file on external storage, then hands it
 * to RecordVideoPlaybackActivity for confirmation. Surface callbacks open the back camera and
 * start its preview, and button clicks switch camera, autofocus, and start or stop recording.
 * While recording, a handler message reposts itself every 50 ms to move the progress bar and stops
 * the recording once the 20-second cap is reached. Stopping checks the take against a two-second
 * minimum before launching playback, and a RESULT_OK from playback returns the file path to this
 * activity's caller. The camera and recorder are shared fields: the camera is unlocked for the
 * recorder while recording and locked again afterwards.
 */
package com.oblania.xishibao;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bryant.app.BaseActivity;
import com.bryant.utils.MediaUtils;
import com.bryant.utils.UIUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RecordVideoActivity extends BaseActivity implements SurfaceHolder.Callback {

	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private ProgressBar recordProgressBar;
	private ImageButton recordButton;
	private View switchCameraButton;

	private Handler handler;
	private static final int WHAT_REFRESH = 0;
	/**
	 * Delay in milliseconds between progress-bar updates while recording.
	 */
	private long refreshTime = 50;
	private boolean isRecording;
	/**
	 * Index passed to Camera.open; it starts at the CAMERA_FACING_BACK value and clickSwitch
	 * cycles it through 0 to numberOfCamera - 1.
	 */
	private int currentCamreaId;
	private long recordStartTime;
	private String videoFile;
	/**
	 * In seconds: exitRecord multiplies it by 1000 to compare with elapsed milliseconds.
	 */
	private int minRecordTime = 2;
	/**
	 * In milliseconds; being a float makes the progress division in the handler floating point.
	 */
	private float maxRecordTime = 20 * 1000;
	private int numberOfCamera = -1;
	private Camera camera;
	private MediaRecorder mediaRecorder;
	private boolean supportAutoFocus;
	/**
	 * Set by clickFocus and cleared by the callback, so only one autofocus request runs at a time.
	 */
	private boolean focusBusy;
	private Camera.AutoFocusCallback autoFocusCallBack = new Camera.AutoFocusCallback() {

		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			focusBusy = false;
		}
	};

	/**
	 * Fixed recording size given to setVideoSize; pickPreviewSize also aims for this pixel count.
	 */
	private static final int videoWidth = 640;
	private static final int videoHeight = 480;

	@Override
	protected int initLayout() {
		return R.layout.activity_record_video;
	}

	@Override
	protected void initViews() {
		surfaceView = (SurfaceView) findViewById(R.id.surface_view);
		recordProgressBar = (ProgressBar) findViewById(R.id.record_progress_bar);
		recordButton = (ImageButton) findViewById(R.id.record_button);
		switchCameraButton = findViewById(R.id.switch_camera_button);

		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		numberOfCamera = Camera.getNumberOfCameras();
		if (numberOfCamera == 0) {
			UIUtils.toast(this, "此设备无相机，无法录制段视频", Toast.LENGTH_SHORT, true);
			finish();
		} else {
			switchCameraButton.setVisibility(numberOfCamera >= 2 ? View.VISIBLE : View.INVISIBLE);

			// Keep the preview at a 3:4 aspect ratio
			surfaceView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout() {
					// Removed at once so the resize runs only on the first layout pass.
					surfaceView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					float width = surfaceView.getWidth();
					float height = surfaceView.getHeight();
					// Example: a 1080x1920 view has ratio 1.78, so height shrinks to 1440; a
					// 1080x1200 view has ratio 1.11, so width shrinks to 900.
					if (height / width > 1.33333f) {
						height = width * 4f / 3f;
					} else {
						width = height * 3f / 4f;
					}
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) surfaceView.getLayoutParams();
					lp.width = (int) width;
					lp.height = (int) height;
					surfaceView.setLayoutParams(lp);
				}
			});

			handler = new Handler(new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					switch (msg.what) {
					case WHAT_REFRESH:
						if (isRecording) {
							// The message reposts itself before doing the work, so the loop
							// continues until isRecording is cleared by stopRecord.
							handler.sendEmptyMessageDelayed(WHAT_REFRESH, refreshTime);
							// Example: 5000 ms elapsed / 20000 * 100 gives 25.
							int progress = (int) ((System.currentTimeMillis() - recordStartTime) / maxRecordTime * 100f);
							recordProgressBar.setProgress(progress);
							// Progress passes 99 at about 20000 ms, which ends the recording the
							// same way the stop button does.
							if (progress > 99) {
								exitRecord();
							}
						}
						break;
					default:
						break;
					}
					return true;
				}
			});
			supportAutoFocus = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS);
		}
	}

	@Override
	protected void setEvent() {
	}

	@Override
	protected void process() {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Every new surface reopens the back camera, so an earlier switch to another camera is not
		// kept.
		currentCamreaId = Camera.CameraInfo.CAMERA_FACING_BACK;
		createCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Runs on every surface change, so display orientation and preview size are recomputed
		// each time.
		previewCamera();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// A recording under way ends with its surface, before its camera goes.
		stopRecord();
		releaseCamera();
	}

	private void createCamera() {
		// Only one camera is held at a time; if Camera.open throws, camera stays null and a toast
		// is shown.
		releaseCamera();
		try {
			camera = Camera.open(currentCamreaId);
		} catch (Exception e) {
			e.printStackTrace();
			camera = null;
		}
		if (camera == null) {
			Toast.makeText(getApplicationContext(), "无法连接到相机，请稍后再试...", Toast.LENGTH_LONG).show();
		}
	}

	private void previewCamera() {
		if (camera != null) {
			try {
				// The preview display has to be set before startPreview is called.
				camera.setPreviewDisplay(surfaceHolder);

				Camera.Parameters param = camera.getParameters();

				int optimalDegree = getCameraRotate(currentCamreaId);
				camera.setDisplayOrientation(optimalDegree);

				Size previewSize = pickPreviewSize(param.getSupportedPreviewSizes());
				// Update the preview parameters
				if (previewSize != null) {
					param.setPreviewSize(previewSize.width, previewSize.height);

					camera.setParameters(param);

					// Now we can start the preview.
					camera.startPreview();
				} else {
					releaseCamera();
					UIUtils.toast(this, "No acceptable preview size", Toast.LENGTH_SHORT, true);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void releaseCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	public synchronized void clickSwitch(View view) {
		// Example: with two cameras, id 0 becomes 1 and id 1 wraps to 0; the new camera is then
		// opened and previewed.
		currentCamreaId = currentCamreaId + 1 >= numberOfCamera ? 0 : currentCamreaId + 1;
		createCamera();
		previewCamera();
	}

	public synchronized void clickFocus(View view) {
		if (camera != null && supportAutoFocus && !focusBusy) {
			focusBusy = true;
			// Any focus still pending is cancelled before the new request.
			camera.cancelAutoFocus();
			camera.autoFocus(autoFocusCallBack);
		}
	}

	public synchronized void clickRecord(View view) {
		if (isRecording) {
			exitRecord();
		} else {
			boolean result = startRecord();
			if (result) {
				switchCameraButton.setVisibility(View.INVISIBLE);
				isRecording = true;
				// The start time is the base for both the progress bar and the minimum-length
				// check in exitRecord.
				recordStartTime = System.currentTimeMillis();
				handler.sendEmptyMessage(WHAT_REFRESH);
				recordButton.setImageResource(R.drawable.record_stop);
			} else {
				switchCameraButton.setVisibility(numberOfCamera >= 2 ? View.VISIBLE : View.INVISIBLE);
				isRecording = false;
				UIUtils.toast(this, "提示视频录制失败，请稍后再试", Toast.LENGTH_SHORT);
				recordButton.setImageResource(R.drawable.record_start);
			}
		}
	}

	private boolean startRecord() {
		boolean result = false;
		if (camera != null) {
			// The path is fixed, so each recording overwrites the previous file.
			videoFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/my" + "/video.mp4";
			if (!TextUtils.isEmpty(videoFile)) {
				new File(videoFile).getParentFile().mkdirs();
				// MediaRecorder can use the camera only while it is unlocked; the catch below
				// locks it again if prepare or start fails.
				camera.unlock();
				mediaRecorder = new MediaRecorder();
				// MediaRecorder requires this order: sources before output format, encoders and
				// size after it, output file before prepare, prepare before start; otherwise it
				// throws IllegalStateException.
				mediaRecorder.setCamera(camera);
				mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
				mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
				mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
				mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
				mediaRecorder.setVideoSize(videoWidth, videoHeight);
				// rotate the recorded video to match the display orientation
				int degree = getVideoRotate(currentCamreaId);
				// Unlike getCameraRotate, this angle has no mirror step because it is stored as a
				// playback hint in the file.
				mediaRecorder.setOrientationHint(degree);
				mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
				mediaRecorder.setOutputFile(videoFile);
				try {
					mediaRecorder.prepare();
					mediaRecorder.start();
					result = true;
				} catch (Exception e) {
					e.printStackTrace();
					camera.lock();
				}
			}
		}
		return result;
	}

	private void stopRecord() {
		if (mediaRecorder != null) {
			try {
				// stop can throw a RuntimeException when too little data was recorded; it is
				// caught so release still runs.
				mediaRecorder.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mediaRecorder.release();
			mediaRecorder = null;
		}
		if (camera != null) {
			// Locking returns the camera to this activity so its preview can continue.
			camera.lock();
		}
		recordProgressBar.setProgress(0);
		recordButton.setImageResource(R.drawable.record_start);
		switchCameraButton.setVisibility(numberOfCamera >= 2 ? View.VISIBLE : View.INVISIBLE);
		isRecording = false;
	}

	private void exitRecord() {
		stopRecord();
		// Two checks: elapsed wall-clock time first, then the duration MediaUtils reads from the
		// file; playback starts only when both pass.
		if (System.currentTimeMillis() - recordStartTime < minRecordTime * 1000) {
			UIUtils.toast(this, "视频太短，请重新录制", Toast.LENGTH_SHORT, true);
		} else if (MediaUtils.getMediaDuration(videoFile) < minRecordTime) {
			UIUtils.toast(this, "视频太短，请重新录制", Toast.LENGTH_SHORT, true);
		} else {
			Intent intent = new Intent(this, RecordVideoPlaybackActivity.class);
			intent.putExtra("video", videoFile);
			startActivityForResult(intent, REQUEST_PLAYBACK);
		}
	}

	public void clickCancel(View view) {
		onBackPressed();
	}

	private static final int REQUEST_PLAYBACK = 0;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PLAYBACK) {
			if (resultCode == RESULT_OK) {
				Intent intent = new Intent();
				// Only RESULT_OK from playback returns the path under "data" and finishes; any
				// other result leaves this screen open for another take.
				intent.putExtra("data", videoFile);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}

	/**
	 * Keeps sizes whose width/height ratio lies between 1.2 and 1.4 (4:3 is 1.333), then picks the
	 * one whose pixel count is closest to 640x480. Example: 640x480 differs by 0 and beats
	 * 1280x960, which differs by 921600. If no size matches the ratio, the first supported size is
	 * returned.
	 */
	private Size pickPreviewSize(List<Size> sizes) {
		List<Size> picked = new ArrayList<Size>();
		for (Size size : sizes) {
			Log.d("Vkrun", "Preview size: w=" + size.width + ", h=" + size.height);
			float ratio = (float) size.width / (float) size.height;
			if (ratio > 1.2 && ratio < 1.4) {
				Log.d("Vkrun", "Ratio Matched");
				picked.add(size);
			}
		}
		Size bestMatched = sizes.get(0);// Fall back to the first size.
		// Starting at MAX_VALUE lets the first candidate win; on a tie the earlier size is kept.
		int bestMatchedPixs = Integer.MAX_VALUE;
		int pixels = 640 * 480;
		for (Size size : picked) {
			int diff = Math.abs(size.width * size.height - pixels);
			if (diff < bestMatchedPixs) {
				bestMatchedPixs = diff;
				bestMatched = size;
			}
		}
		Log.d("Vkrun", "Best matched: w=" + bestMatched.width + ", h=" + bestMatched.height);
		return bestMatched;
	}

	/**
	 * Combines the sensor orientation with the display rotation to get the preview angle. Example:
	 * a back camera at 90 on ROTATION_0 gives (90 - 0 + 360) % 360 = 90; a front camera at 270
	 * gives 270, then (360 - 270) % 360 = 90 to undo the mirroring.
	 */
	public int getCameraRotate(int cameraId) {
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, cameraInfo);
		int rotation = getWindowManager().getDefaultDisplay().getRotation();
		int degrees = 0;
		switch (rotation) {
		case Surface.ROTATION_0:
			degrees = 0;
			break;
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		default:
			break;
		}

		int result;
		if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			result = (cameraInfo.orientation + degrees) % 360;
			result = (360 - result) % 360;
			// compensate the mirror
		} else {
			// back-facing
			result = (cameraInfo.orientation - degrees + 360) % 360;
		}
		return result;
	}

	/**
	 * Same combination as getCameraRotate but without the mirror step: a front camera at 270 on
	 * ROTATION_0 gives 270.
	 */
	public int getVideoRotate(int cameraId) {
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, cameraInfo);

		int rotation = getWindowManager().getDefaultDisplay().getRotation();
		int degrees = 0;
		switch (rotation) {
		case Surface.ROTATION_0:
			degrees = 0;
			break;
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		default:
			break;
		}

		int result;
		if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			result = (cameraInfo.orientation + degrees) % 360;
		} else {
			// back-facing
			result = (cameraInfo.orientation - degrees + 360) % 360;
		}
		return result;
	}
}
