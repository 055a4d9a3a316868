/*
 * Login screen that accepts a phone number and password or starts QQ or Sina OAuth, posts the
 * credentials to the server, saves the returned User serialized in preferences, then opens
 * MainActivity and closes itself. Button taps go through clickListener: phone login runs checkData
 * and then login, while the OAuth buttons hand listenner to OauthLoginUtils, whose completion
 * calls thirdpartyLogin. Both request paths share networkTask as a single in-flight guard that
 * only their onTaskDone callbacks clear. onActivityResult must forward SSO results, or OAuth
 * sign-in never reaches listenner.
 */
package com.oblania.xishibao;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.bryant.app.BaseActivity;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.bryant.utils.CommonUtils;
import com.bryant.utils.SerializeUtils;
import com.bryant.utils.StringUtils;
import com.oblania.app.JobnewApplication;
import com.oblania.bean.User;
import com.oblania.constant.Constant;
import com.oblania.parser.SingleDataResponse;
import com.oblania.utils.OauthLoginListener;
import com.oblania.utils.OauthLoginUtils;
import com.oblania.view.CustomProgressDialog;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * @类说明 选择登录/注册
 */
@SuppressWarnings("deprecation")
@SuppressLint("NewApi")
public class SelectLoginRegisterActivity extends BaseActivity {

	private static final String TAG = SelectLoginRegisterActivity.class.getSimpleName();
	/**
	 * Non-null while a login request is pending; login and thirdpartyLogin silently ignore calls
	 * until onTaskDone resets it to null.
	 */
	private NetworkTask networkTask;
	private Button btn_login;
	private TextView text_register;
	private TextView forget_password;
	private EditText et_phone;
	private EditText et_password;
	private CustomProgressDialog progressDialog=null; 
	private TextView qq_login_btn;
	private TextView sina_login_btn;
	/**
	 * Platform tags passed to thirdpartyLogin as three and stored under the "three" preference key
	 * on success.
	 */
	private	String qq="qq";
	private	String sina="sina";
	

	@Override
	protected int initLayout() {
		return R.layout.select_login_register;
	}

	@Override
	protected void initViews() {
		btn_login = (Button) findViewById(R.id.btn_login);
		text_register = (TextView) findViewById(R.id.text_register);
		forget_password = (TextView) findViewById(R.id.forget_password);
		et_phone=(EditText) findViewById(R.id.et_phone);
		et_password=(EditText) findViewById(R.id.et_password);
		qq_login_btn=(TextView) findViewById(R.id.qq_login_btn);
		sina_login_btn=(TextView) findViewById(R.id.sina_login_btn);
		
		// Creates the dialog only once, so repeated initViews calls reuse the same instance.
		if (progressDialog==null) {
			progressDialog = CustomProgressDialog.createDialog(this);
		}
	}

	@Override
	protected void setEvent() {
		btn_login.setOnClickListener(clickListener);
		text_register.setOnClickListener(clickListener);
		forget_password.setOnClickListener(clickListener);
		qq_login_btn.setOnClickListener(clickListener);
		sina_login_btn.setOnClickListener(clickListener);
	}

	@Override
	protected void process() {
	}

	/**
	 * Register and forgot-password taps set intent and leave this screen, phone login validates
	 * the form first, and the QQ and Sina taps start OAuth and keep this screen open for the
	 * callback.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = null;
			switch (v.getId()) {
			case R.id.text_register:// 注册
				intent = new Intent(ctx, RegisterSubmitActivity.class);
				break;
			case R.id.forget_password:// 忘记密码
				intent = new Intent(ctx, ForgetPasswordActivity.class);
				break;
			case R.id.btn_login://手机登陆
				checkData();
				break;
			case R.id.qq_login_btn: 
				//QQ登陆
				OauthLoginUtils.oauthLogin(act, SHARE_MEDIA.QQ, listenner);
				break;
			case R.id.sina_login_btn:
				//新浪登陆
				OauthLoginUtils.oauthLogin(act, SHARE_MEDIA.SINA, listenner);
				break;
			default:
				break;
			}
			// Only the two navigation cases set intent, so login and OAuth taps never finish the
			// activity here.
			if (intent != null) {
				startActivity(intent);
				SelectLoginRegisterActivity.this.finish();
			}
		}
	};
	/**
	 * Only onOauthComplete acts; error, cancel and platform-info failures are ignored.
	 */
	private OauthLoginListener listenner=new OauthLoginListener() {
		
		@Override
		public void onOauthError(SocializeException e, SHARE_MEDIA platform) {
			
		}
		
		@SuppressWarnings("static-access")
		@Override
		public void onOauthComplete(Bundle value,Map<String, Object> info, SHARE_MEDIA platform) {
			
			//QQ授权信息
			if(platform.equals(platform.QQ)){
				// For QQ the openid from the auth bundle is sent as the account id; for Sina the
				// access_secret value is sent in its place.
				thirdpartyLogin(value.get("openid").toString(),info.get("screen_name").toString(),qq);
			}else if(platform.equals(SHARE_MEDIA.SINA)){
				//新浪授权信息
				thirdpartyLogin(value.get("access_secret").toString(),info.get("screen_name").toString(),sina);
				//授权信息（只输出键，不输出令牌值）
				Set<String> keys = value.keySet();
				// Prints only the auth bundle's keys, while the loop below prints profile keys
				// with their values.
				for(String key : keys){
					System.out.println("value==="+key);
				}
				//个人信息
				Set<String> infokeys = info.keySet();
				for(String key : infokeys){
					System.out.println("info==="+key+"="+info.get(key));
				}
			}
		}
		
		@Override
		public void onOauthCancel(SHARE_MEDIA platform) {
		}
		
		@Override
		public void onGetPlatformInfoError(int status) {
			
		}
	};

	/**
	 * 表单验证
	 */
	private void checkData() {
		// Input is trimmed first; only a minimum length is checked, so "1381234" (7 characters) is
		// rejected while any 11 or more pass.
		String phone=et_phone.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(ctx, "请输入手机号!", Toast.LENGTH_SHORT).show();
			return;
		}else if (phone.length()<11) {
			Toast.makeText(ctx, "请输入11位有效手机号!", Toast.LENGTH_SHORT).show();
			return;
		}
		String password=et_password.getText().toString().trim();
		// Same pattern for the password: trimmed "abc12" has length 5 and is rejected, "abc123"
		// passes to login.
		if (TextUtils.isEmpty(password)) {
			Toast.makeText(ctx, "请输入密码!", Toast.LENGTH_SHORT).show();
			return;
		}else if (password.length()<6) {
			Toast.makeText(ctx, "密码长度不能小于6位!", Toast.LENGTH_SHORT).show();
			return;
		}
		login(phone, password);
	}
	private void thirdpartyLogin(final String openid,final String userName,final String three) {
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
			return;
		}
		if (networkTask == null) {
			
			// Third-party login uses login_type 2 and sends the device location from
			// JobnewApplication.mLocation, unlike phone login.
			networkTask = NetworkTask.create(Constant.Url.BASE_URL).appendBody("type", "4").appendBody("openid", openid)
					.appendBody("login_type", "2").appendBody("user_type", "1")
					.appendBody("longitude", JobnewApplication.mLocation.getLongitude()+"")
					.appendBody("latitude",JobnewApplication.mLocation.getLatitude()+"");
			
			 try {
				// The nickname is URL-encoded as UTF-8 before being added; if encoding throws, the
				// request is sent without user_name.
				String nickname=URLEncoder.encode(userName, "UTF-8");
				networkTask.appendBody("user_name", nickname);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			networkTask.doPost2(new NetworkTaskListener() {
				@Override
				public void onTaskReady(NetworkTask task) {
					progressDialog.show();
					//登陆后finish掉MainActivity
					Intent intent =new Intent("finish_mainactivity");  
			        sendBroadcast(intent); 
				}
				@Override
				public void onTaskDone(NetworkTask task) {
					// Clearing the guard here lets a later OAuth completion or login tap start a
					// new request.
					networkTask = null;
				}
				@Override
				public void onTaskSuccess(NetworkTask task,
						String result) {
					progressDialog.dismiss();
					SingleDataResponse<User> rs = SingleDataResponse.parse(result,User.class);
					// Code 100 is success; any other code only dismisses the dialog, showing no
					// message.
					if (rs.code == 100) {
						User data = rs.data;
						try {
							String userSerializer = SerializeUtils.serialize(data);
							preferenceUitl.set("user", userSerializer);
							// three is either qq or sina, so at most one block runs and records
							// the platform, id and name for later reuse.
							if(qq.equals(three)){
								preferenceUitl.set("three", qq);
								preferenceUitl.set("openid", openid);
								preferenceUitl.set("username", userName);
							}if(sina.equals(three)){
								preferenceUitl.set("three", sina);
								preferenceUitl.set("openid", openid);
								preferenceUitl.set("username", userName);
							}
							Intent intent =new Intent(ctx,MainActivity.class);
							// CLEAR_TOP removes activities above an existing MainActivity in the
							// task; isLogin 1 marks the launch as coming from login.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("isLogin", 1);
							startActivity(intent);
							finish();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				@Override
				public void onTaskError(NetworkTask task,
						String error) {
					progressDialog.dismiss();
					Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
				}
				@Override
				public void onTaskCanceled(NetworkTask task) {
				}
			});
		}
	}

	/**
	 * 登录
	 */
	private void login(String phone,String pass) {
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
			return;
		}
		if (networkTask == null) {
			// Phone login uses login_type 1 with empty coordinates instead of the device location.
			networkTask = NetworkTask.create(Constant.Url.BASE_URL).appendBody("type", "4").appendBody("mobile", phone)
					.appendBody("login_type", "1").appendBody("user_type", "1")
					.appendBody("longitude", "")
					.appendBody("latitude","");
			// The password is sent as the MD5 hash from StringUtils.createMD5 rather than as typed
			// text.
			String md5password=StringUtils.createMD5(pass);
			networkTask.appendBody("password", md5password);
			networkTask.doPost2(new NetworkTaskListener() {
				@Override
				public void onTaskReady(NetworkTask task) {
					progressDialog.show();
				}
				@Override
				public void onTaskDone(NetworkTask task) {
					// Dismissing here as well covers error and cancel outcomes, which reach
					// onTaskDone without dismissing themselves.
					progressDialog.dismiss();
					networkTask = null;
				}
				@Override
				public void onTaskSuccess(NetworkTask task,
						String result) {
					progressDialog.dismiss();
					
					SingleDataResponse<User> rs = SingleDataResponse.parse(result,User.class);
					if (rs.code == 100) {
						User user = rs.data;
						System.out.println("user--:"+user);
						try {
							String userSerializer = SerializeUtils.serialize(user);
							preferenceUitl.set("user", userSerializer);
							
							Intent intent =new Intent(ctx,MainActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("isLogin", 1);
							startActivity(intent);
							// Registers the user's group id as a JPush tag so pushes can target
							// the group; the callback ignores the result.
							Set<String> tagSet=new HashSet<String>();
							tagSet.add(user.getGroup_id());
							JPushInterface.setTags(ctx, tagSet, new TagAliasCallback() {
								@Override
								public void gotResult(int responseCode, String alias, Set<String> tags) {
								}
							});
							finish();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						// Non-100 responses show the server's message and keep the user on this
						// screen.
						Toast.makeText(ctx,rs.message, Toast.LENGTH_SHORT).show();
					}
				}
				@Override
				public void onTaskError(NetworkTask task,
						String error) {
					Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
				}
				@Override
				public void onTaskCanceled(NetworkTask task) {
				}
			});
		}
	}
	/**
	 * 使用SSO授权必须添加如下代码
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The Umeng SSO handler is looked up by resultCode and given the result so the OAuth flow
		// can complete.
		UMSsoHandler ssoHandler = OauthLoginUtils.mController.getConfig().getSsoHandler(resultCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

}
