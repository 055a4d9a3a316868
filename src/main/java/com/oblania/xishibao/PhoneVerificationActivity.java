/*
 * Binds a phone number to the logged-in user through an SMS code. Sending a code validates the
 * number and posts a request; on success the label is disabled and TimeThread counts down, posting
 * each tick to the main-thread handler, which redraws the label and re-enables it at zero.
 * Submitting validates phone and code, then posts the binding; on success it stores the mobile on
 * the app user, broadcasts update_login_shop and update_set, and finishes. Both requests share
 * networkTask, so taps made while one is in flight do nothing.
 */
package com.oblania.xishibao;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bryant.app.BaseActivity;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.oblania.parser.Response;
import com.bryant.utils.CommonUtils;
import com.oblania.app.JobnewApplication;
import com.oblania.constant.Constant;
import com.oblania.view.CustomProgressDialog;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;

public class PhoneVerificationActivity extends BaseActivity
{
	/**
	 * Created once in initViews; shown when a request starts and dismissed on success and in
	 * onTaskDone.
	 */
	private CustomProgressDialog progressDialog = null;
	private TopBar topBar;
	private EditText et_phone;
	/**
	 * Non-null only while a request is running; getVerificationCode and phoneBinding both skip
	 * their work when it is set, and their onTaskDone resets it to null so the next request can go
	 * through.
	 */
	private NetworkTask networkTask;
	private EditText code_text;
	private TextView tv_send_code;;
	/**
	 * Never read. The countdown runs while flag is true, and the send button stays disabled until
	 * it ends.
	 */
	private boolean firstLoad = true;
	private Button submitBtn;
	/**
	 * Message codes sent by TimeThread to handler: CUTDOWN redraws the remaining seconds, ENABLE
	 * restores the label text and makes it clickable.
	 */
	private static final int CUTDOWN = 1;
	private static final int ENABLE = -1;
	/**
	 * Seconds left on the resend countdown; set to 60 on each successful send, decremented by
	 * TimeThread and read by handler when it draws the label.
	 */
	private int time = 60;
	/**
	 * Keeps TimeThread looping; set true when a code is sent and false by the thread once time
	 * reaches zero.
	 */
	private boolean flag = false;

	@Override
	protected int initLayout()
	{
		return R.layout.phone_verification;
	}

	@Override
	protected void initViews()
	{
		topBar = (TopBar) findViewById(R.id.phone_verification_tbr);

		if (this.progressDialog == null)
		{
			this.progressDialog = CustomProgressDialog.createDialog(this);
		}
		
		submitBtn = (Button) findViewById(R.id.btn_submit);
		
		et_phone = (EditText) findViewById(R.id.et_phone);
		code_text = (EditText) findViewById(R.id.code_text);
		tv_send_code = (TextView) findViewById(R.id.tv_send_code);
	}

	@Override
	protected void setEvent()
	{
		topBar.setTopBarClickListener(new TopBarClickListener()
		{

			@Override
			public void rightBtnClick()
			{


			}

			@Override
			public void leftBtnClick()
			{
				// Leaving by the back button still sends update_login_shop, so receivers refresh
				// even when no number was bound.
				Intent  intent2 = new Intent("update_login_shop");
				sendBroadcast(intent2);
				finish();
			}
		});
		
		submitBtn.setOnClickListener(clickListener);
		tv_send_code.setOnClickListener(clickListener);
	}

	@Override
	protected void process()
	{

	}

	private View.OnClickListener clickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			Intent intent = null;
			boolean jump = false;
			String phoneNum;
			switch (v.getId())
			{
			case R.id.tv_send_code:
				phoneNum = et_phone.getText().toString().trim();
				if (TextUtils.isEmpty(phoneNum)) {
					Toast.makeText(ctx, "请输入手机号!", Toast.LENGTH_SHORT).show();
					return;
				}

				// Only a minimum length is checked here, so 12 characters pass when sending a
				// code, while checkData later requires exactly 11.
				if (phoneNum.length() < 11) {
					Toast.makeText(ctx, "请输入11位有效手机号!", Toast.LENGTH_SHORT).show();
					return;
				}
				
				getVerificationCode(phoneNum);
				break;

			case R.id.btn_submit:
				checkData();
				break;
				
			default:
				break;
			}
			if (jump)
			{
				startActivity(intent);
				finish();
			}
		}
	};
	private void getVerificationCode(final String phone)
	{
		if (!CommonUtils.isNetworkAvailable(ctx))
		{
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
			return;
		}

		if (networkTask == null)
		{
			// Posts the mobile to BASE_URL together with fixed type, method_type and user_type
			// values; only mobile varies between calls.
			networkTask = NetworkTask.create(Constant.Url.BASE_URL).appendBody("type", "1").appendBody("mobile", phone)
					.appendBody("method_type", "2").appendBody("user_type", "1");

			networkTask.doPost2(new NetworkTaskListener()
			{

				@Override
				public void onTaskSuccess(NetworkTask task, String result)
				{
					progressDialog.dismiss();
					Response rs = Response.parse(result);
					// A response code of 100 is the only outcome that starts the countdown; any
					// other code just shows the server message.
					if (rs.code == 100)
					{
						Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
						// The label is disabled before the thread starts so it cannot be tapped
						// again during the countdown; handler re-enables it on ENABLE.
						tv_send_code.setEnabled(false);
						flag = true;
						// restart the countdown for every new code
						time = 60;
						new TimeThread().start();
					}
					else
					{
						Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onTaskReady(NetworkTask task)
				{
					progressDialog.show();
				}

				@Override
				public void onTaskError(NetworkTask task, String error)
				{
					Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onTaskDone(NetworkTask task)
				{
					progressDialog.dismiss();
					networkTask = null;
				}

				@Override
				public void onTaskCanceled(NetworkTask task)
				{

				}
			});
		}
	}
	
	/**
	 * Sleeps one second per pass and decrements time, so starting from 60 it posts CUTDOWN for 59
	 * down to 1, then ENABLE when time hits 0, about 60 seconds after the send, and stops by
	 * clearing flag.
	 */
	private class TimeThread  extends Thread{
		
		public void run()
		{
			while(flag)
			{
				try
				{
					Thread.sleep(1000);
					time --;
					if(time > 0)
						handler.sendEmptyMessage(CUTDOWN);
					else
					{
						handler.sendEmptyMessage(ENABLE);
						flag = false;
					}
				}catch(InterruptedException e)
				{
					e.printStackTrace();
				}
				
			}
		}
	}
	
	/**
	 * Built with the no-argument constructor while the activity is constructed on the main thread,
	 * so handleMessage runs there and may touch the label.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CUTDOWN:
				tv_send_code.setText("重新发送" + time + "秒");
				break;
			case ENABLE:
				tv_send_code.setText("发送验证码");
				tv_send_code.setEnabled(true);
				break;
			}
		};
	};
	
	/**
	 * Requires a phone of exactly 11 characters and a non-empty code, toasting the first failure,
	 * before sending the binding.
	 */
	private void checkData() {
		String phone = et_phone.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(ctx, "请输入手机号!", Toast.LENGTH_SHORT).show();
			return;
		}
		if (phone.length() != 11) {
			Toast.makeText(ctx, "请输入11位有效手机号!", Toast.LENGTH_SHORT).show();
			return;
		}
		String code = code_text.getText().toString().trim();
		if (TextUtils.isEmpty(code)) {
			Toast.makeText(ctx, "请输入验证码!", Toast.LENGTH_SHORT).show();
			return;
		}
		
		phoneBinding(phone, code);
	}
	
	/**
	 * Posts type 53 with the logged-in user id, the mobile and the code; JobnewApplication.user
	 * must be set, since its id is read while building the request.
	 */
	private void phoneBinding(final String mobile, String code) {
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
			return;
		}

		if (networkTask == null) {
			networkTask = NetworkTask.create(Constant.Url.BASE_URL).appendBody("type", "53")
					.appendBody("user_id", JobnewApplication.user.getUser_id()).appendBody("mobile", mobile)
					.appendBody("code", code);

			networkTask.doPost2(new NetworkTaskListener() {

				@Override
				public void onTaskSuccess(NetworkTask task, String result) {
					progressDialog.dismiss();
					Response rs = Response.parse(result);
					if (rs.code == 100) {
						Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
						// The cached user gets the new number before the broadcasts, so receivers
						// see it when they refresh.
						JobnewApplication.user.setMobile(mobile);
						Intent  intent2 = new Intent("update_login_shop");
						sendBroadcast(intent2);
						refreshSet();
					}else {
						Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onTaskReady(NetworkTask task) {
					progressDialog.show();
				}

				@Override
				public void onTaskError(NetworkTask task, String error) {
					Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onTaskDone(NetworkTask task) {
					progressDialog.dismiss();
					networkTask = null;
				}

				@Override
				public void onTaskCanceled(NetworkTask task) {

				}
			});
		}
	}

	/**
	 * Notifies update_set listeners, then closes this screen; reached only after a successful
	 * binding.
	 */
	private void refreshSet()
	{
		Intent intent = new Intent("update_set");
		ctx.sendBroadcast(intent);
		finish();
	}

	private void checkCode()
	{
		String phone = et_phone.getText().toString().trim();
		if (TextUtils.isEmpty(phone))
		{
			Toast.makeText(ctx, "请输入手机号!", Toast.LENGTH_SHORT).show();
			return;
		}

		if (phone.length() != 11)
		{
			Toast.makeText(ctx, "请输入11位有效手机号!", Toast.LENGTH_SHORT).show();
			return;
		}

		String code = code_text.getText().toString().trim();
		if (TextUtils.isEmpty(code))
		{
			Toast.makeText(ctx, "请输入验证码!", Toast.LENGTH_SHORT).show();
			return;
		}

	}

}
