/*
 * Drives a phone-number registration screen: the user requests an SMS verification code, waits out
 * a resend countdown, then submits phone, code and password. On success the returned user is saved
 * as the logged-in user and the main screen opens. Both server calls share the networkTask field,
 * which is built only while null and cleared in onTaskDone, so no second request starts until the
 * first has finished. A background TimeThread counts down the shared time and flag fields and
 * posts messages to handler, which updates the send-code view on the thread that created it.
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

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.bryant.app.BaseActivity;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.oblania.parser.Response;
import com.bryant.utils.CommonUtils;
import com.bryant.utils.SerializeUtils;
import com.bryant.utils.StringUtils;
import com.oblania.bean.User;
import com.oblania.constant.Constant;
import com.oblania.parser.SingleDataResponse;
import com.oblania.view.CustomProgressDialog;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;

import java.io.IOException;
import java.util.Set;

public class RegisterSubmitActivity extends BaseActivity{

	private TopBar register_submit_topBar;
	private Button submitBtn;//提交注册
	private EditText et_phone;//手机号码
	private EditText code_text;//验证码
	private TextView tv_send_code;//发送验证码
	private EditText et_password;//输入的密码
	private EditText et_confirmed_pws;//确认密码
	private CustomProgressDialog progressDialog = null;
	private NetworkTask networkTask;
	private static final String TAG = "RegisterSubmitActivity";
	/**
	 * Seconds left before another code may be requested; reset to 60 after each successful send
	 * and decremented once a second by TimeThread.
	 */
	private int time = 60;//定义验证码发送时间
	/**
	 * Set true just before a countdown thread starts; the thread sets it false when time reaches
	 * zero, which ends its loop.
	 */
	private boolean flag = false;//验证码发送成功后控制线程循环
	
	private static final int CUTDOWN = 1;//倒计时
	/**
	 * Message codes for handler: CUTDOWN shows the remaining seconds, ENABLE restores the label
	 * and re-enables the send-code view.
	 */
	private static final int ENABLE = -1;//可以再发
	@Override
	protected int initLayout() {
		return R.layout.register_submit;
	}

	@Override
	protected void initViews() {
		register_submit_topBar = (TopBar)findViewById(R.id.register_submit_topBar);
		submitBtn = (Button)findViewById(R.id.btn_submit);//注册提交
		et_phone = (EditText)findViewById(R.id.et_phone);//输入手机号码
		code_text = (EditText)findViewById(R.id.code_text);//验证码
		tv_send_code = (TextView)findViewById(R.id.tv_send_code);//发送验证码
		et_password = (EditText)findViewById(R.id.et_pws);//输入密码
		et_confirmed_pws = (EditText)findViewById(R.id.et_confirmed_pws);//确认密码
		// The dialog is created once and shared by the callbacks of both requests.
		if(progressDialog==null){
			progressDialog = CustomProgressDialog.createDialog(this);
		}
		
	}

	@Override
	protected void setEvent() {
		register_submit_topBar.setTopBarClickListener(new TopBarClickListener() {
			
			@Override
			public void rightBtnClick() {
				
			}
			
			@Override
			public void leftBtnClick() {
				// The left button returns to the login/register choice screen and finishes this
				// one, so it does not stay on the back stack.
				Intent intent = new Intent(ctx,SelectLoginRegisterActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		// Both views share one listener that dispatches on the clicked view's id.
		submitBtn.setOnClickListener(clickListener);
		tv_send_code.setOnClickListener(clickListener);
	}

	@Override
	protected void process() {
		
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = null;
			boolean go = false;
			
			switch(v.getId()){
			case R.id.btn_submit:
				checkData();
				break;
			case R.id.tv_send_code:
				//判断手机号码的有效性
				String phone = et_phone.getText().toString().trim();
				if(TextUtils.isEmpty(phone)){
					Toast.makeText(ctx, "请输入手机号!", Toast.LENGTH_SHORT).show();
					return;
				}else{
					// Only numbers shorter than 11 characters are rejected here, so a 12-character
					// entry still requests a code, while checkData demands exactly 11.
					if(phone.length()<11){
						Toast.makeText(ctx, "请输入11位有效手机号!", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				getVerificationCode(phone);
				break;

			}
			
			if(go){
				startActivity(intent);
				finish();
			}
		}
	};
	
	
	/**
	 * Created as a field, so it is bound to the activity's creating thread; e.g. after the first
	 * tick it shows "重新发送59秒".
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch(what){
			case ENABLE:
				tv_send_code.setText("发送验证码");
				tv_send_code.setEnabled(true);
				break;
			case CUTDOWN:
				tv_send_code.setText("重新发送"+time+"秒");
				break;
			}
			
		}
	};
	/**
	 * Starting from 60, the first message is posted after one second with time at 59; the 60th
	 * sleep brings time to 0, posts ENABLE and clears flag. An interrupt is only printed, and the
	 * loop goes on while flag is true.
	 */
	private class TimeThread extends Thread{
		@Override
		public void run() {
			while(flag){
				try {
					Thread.sleep(1000);
					time--;
					if(time>0){
						//发送消息
						handler.sendEmptyMessage(CUTDOWN);
					}else{
						handler.sendEmptyMessage(ENABLE);
						flag = false;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
		}
	}

	/**
	 * 获取验证码
	 * user_type:1是用户
	 * @param phone
	 */
	private void getVerificationCode(String phone) {
		// Without a network only a toast appears: nothing is sent and no countdown starts.
		if(!CommonUtils.isNetworkAvailable(ctx)){
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
			
		}else{
			// type: 1获取验证 2注册
			if(networkTask==null){
				networkTask = NetworkTask.create(Constant.Url.BASE_URL)
						.appendBody("type", "1")
						.appendBody("mobile", phone)
						.appendBody("method_type", "1")
						.appendBody("user_type", "1");
				networkTask.doPost2(new NetworkTaskListener() {
				
				
					@Override
					public void onTaskSuccess(NetworkTask task, String result) {
						progressDialog.dismiss();
						Response rs = Response.parse(result);
						// Server code 100 means the code was sent; only then is the view disabled
						// and the countdown started. Any other code shows the server message and
						// leaves the view enabled.
						if(rs.code==100){
							Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
							tv_send_code.setEnabled(false);
							time = 60;
							flag = true;
							//开启线程
							new TimeThread().start();
						}else{
							Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
						}
						
					}
					
					@Override
					public void onTaskReady(NetworkTask task) {
						// The dialog appears when the task is ready and is dismissed both on
						// success and in onTaskDone.
						progressDialog.show();
						
					}
					
					@Override
					public void onTaskError(NetworkTask task, String error) {
						Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
					}
					
					@Override
					public void onTaskDone(NetworkTask task) {
						progressDialog.dismiss();
						// Clearing the shared task here lets the next send-code or register call
						// build a fresh request.
						networkTask = null;
					}
					
					@Override
					public void onTaskCanceled(NetworkTask task) {
						
					}
				});
			}
		}
		
	}
	/**
	 * 数据的有效性验证
	 */
	private void checkData(){
		// Checks run in order (phone, code, password of at least 6 trimmed characters, matching
		// confirmation); the first failure shows a toast and returns, so register runs only when
		// all pass.
		String phone = et_phone.getText().toString().trim();
		if(TextUtils.isEmpty(phone)){
			Toast.makeText(ctx, "请输入手机号!", Toast.LENGTH_SHORT).show();
			return;
		}else{
			if(phone.length()!=11){
				Toast.makeText(ctx, "请输入11位有效手机号!", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		
		String code = code_text.getText().toString().trim();
		if(TextUtils.isEmpty(code)){
			Toast.makeText(ctx, "请输入验证码!", Toast.LENGTH_SHORT).show();
			return;
		}
		
		String password = et_password.getText().toString().trim();
		if(TextUtils.isEmpty(password)){
			Toast.makeText(ctx, "请输入密码!", Toast.LENGTH_SHORT).show();
			return;
		}else{
			if(password.length()<6){
				Toast.makeText(ctx, "密码长度不能小于6位!", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		
		String confirmed_pws = et_confirmed_pws.getText().toString().trim();
		if(TextUtils.isEmpty(confirmed_pws)){
			Toast.makeText(ctx, "请输入确认密码!", Toast.LENGTH_SHORT).show();
			return;
		}else{
			if(!confirmed_pws.equals(password)){
				Toast.makeText(ctx, "确认密码不一致！", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		register(phone,code,password);
	}
	
	/**
	 * 注册
	 */
	private void register(String phone,String code,String password) {
		if(!CommonUtils.isNetworkAvailable(ctx)){
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
			
		}else{
			if(networkTask==null){
				//2 注册验证 
				//1是用户
				networkTask = NetworkTask.create(Constant.Url.BASE_URL)
						.appendBody("type", "2")
						.appendBody("mobile", phone)
						.appendBody("code", code)
						.appendBody("user_type", "1");
				// The password goes to the server as the output of StringUtils.createMD5, not as
				// typed.
				String md5password = StringUtils.createMD5(password);
				
				networkTask.appendBody("password", md5password);
				networkTask.doPost2(new NetworkTaskListener() {

					@Override
					public void onTaskSuccess(NetworkTask task, String result) {
						progressDialog.dismiss();
						SingleDataResponse<User> rs = SingleDataResponse.parse(result,User.class);
						// On code 100 the user is serialized into preferences under "user",
						// MainActivity is started with FLAG_ACTIVITY_CLEAR_TOP and isLogin set to
						// 1, the push alias is set to the user id, and this screen finishes. An
						// IOException from serialization is only printed, so the screen stays open
						// after the success toast.
						if(rs.code==100){
							Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
							User user = rs.data;
							try {
								String userSerializer = SerializeUtils.serialize(user);
								preferenceUitl.set("user", userSerializer);
								
								Intent intent = new Intent(ctx,MainActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
								//标示已登录并跳转到主页面
								intent.putExtra("isLogin", 1);
								startActivity(intent);

								// The alias result is received but not acted on.
								JPushInterface.setAlias(ctx, user.getUser_id(), new TagAliasCallback() {
									
									@Override
									public void gotResult(int responseCode, String alias, Set<String> tags) {
										
									}
								});
								finish();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}else{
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
						// Releases the shared task so another request can be made.
						networkTask = null;
					}

					@Override
					public void onTaskCanceled(NetworkTask task) {
						
					}
				});
			}
		}

	}
	/**
	 * 验证码输入验证
	 */
	private void checkCode(){
		// Repeats checkData's phone and code checks and ends there whether or not they pass, so
		// nothing is sent.
		String phone = et_phone.getText().toString().trim();
		if(TextUtils.isEmpty(phone)){
			Toast.makeText(ctx, "请输入手机号!", Toast.LENGTH_SHORT).show();
			return;
		}else{
			if(phone.length()!=11){
				Toast.makeText(ctx, "请输入11位有效手机号!", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		
		String code = code_text.getText().toString().trim();
		if(TextUtils.isEmpty(code)){
			Toast.makeText(ctx, "请输入验证码!", Toast.LENGTH_SHORT).show();
			return;
		}
	}
	
	
}
