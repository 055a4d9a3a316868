package com.oblania.xishibao;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bryant.app.BaseActivity;
import com.bryant.utils.UIUtils;
import com.oblania.utils.AudioRecorder;

/**
 * Records a voice note for the commodity and service editors: the first click starts recording,
 * the second stops it and returns the file as "path" and its length in seconds as "time".
 * Leaving without recording returns RESULT_CANCELED.
 */
public class VoiceActivity extends BaseActivity {

	private TextView stateText;
	private Button recordButton;
	private AudioRecorder recorder;
	private boolean recording;

	@Override
	protected int initLayout() {
		return R.layout.activity_voice;
	}

	@Override
	protected void initViews() {
		stateText = (TextView) findViewById(R.id.voice_state);
		recordButton = (Button) findViewById(R.id.voice_record_button);
	}

	@Override
	protected void setEvent() {
	}

	@Override
	protected void process() {
	}

	public void clickRecord(View view) {
		if (!recording) {
			recorder = new AudioRecorder("voice");
			try {
				recorder.start();
				recording = true;
				stateText.setText("正在录音...");
				recordButton.setText("完成");
			} catch (Exception e) {
				e.printStackTrace();
				UIUtils.toast(this, "录音失败，请稍后再试", Toast.LENGTH_SHORT, true);
			}
		} else {
			recording = false;
			int time = recorder.stop();
			Intent data = new Intent();
			data.putExtra("path", recorder.getPath());
			data.putExtra("time", time);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	public void clickCancel(View view) {
		onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// leaving while recording frees the microphone
		if (recording) {
			recorder.stop();
		}
		super.onDestroy();
	}
}
