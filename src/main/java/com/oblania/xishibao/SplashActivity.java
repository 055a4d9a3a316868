/*
 * Decides where the app goes after the splash screen. On a first launch it opens the guide;
 * otherwise a worker thread waits two seconds and posts a message, and the main-thread handler
 * turns that message into a call to checkData. checkData deserializes the stored user and chooses
 * one of three paths: a phone-and-password login, a QQ or Sina third-party login selected by the
 * stored "three" preference, or going straight to the main screen. Both login paths share the
 * single networkTask field, which is cleared in onTaskDone. Successful logins open MainActivity
 * with isLogin 1, and the fallbacks go through goToSelect with isLogin 0.
 */
package com.oblania.xishibao;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.bryant.app.BaseActivity;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.oblania.parser.Response;
import com.bryant.utils.CommonUtils;
import com.bryant.utils.SerializeUtils;
import com.oblania.app.JobnewApplication;
import com.oblania.bean.User;
import com.oblania.constant.Constant;
import com.oblania.parser.SingleDataResponse;
import com.oblania.view.CustomProgressDialog;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Set;

public class SplashActivity extends BaseActivity {
	private static final String TAG = "SplashActivity";
	private static final int MSG_MAIN = 1;
	private static final int DELAY = 2000;
	private NetworkTask networkTask;

	private CustomProgressDialog progressDialog = null;

	private boolean autoLogin = false;
	private String qq = "qq";
	private String sina = "sina";

	/**
	 * Built on the thread that creates the activity, so checkData and the activity starts it
	 * causes run on the UI thread even though the delay is slept on a worker thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_MAIN:
				checkData();
				break;
			}
		}
	};

	@Override
	protected int initLayout() {
		return R.layout.splash;
	}

	@Override
	protected void initViews() {
		// The null guard keeps a single dialog if initViews runs again.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
		}
	}

	@Override
	protected void setEvent() {
		MobclickAgent.updateOnlineConfig(ctx);
		AnalyticsConfig.enableEncrypt(true);
	}

	private void checkData() {

		String userSerializer = preferenceUitl.getString("user");
		// An empty string means no user was ever saved. Any exception thrown while deserializing
		// also falls back to goToSelect.
		if (!"".equals(userSerializer)) {
			// 反序列化用户信息
			try {
				User user = (User) SerializeUtils
						.deSerialization(userSerializer);
				if (user != null) {

					String phone = user.getAccount();
					String openid = user.getUser_id_qq();
					String password = user.getPassword();
					// An empty QQ openid selects the phone login. A user with neither an openid
					// nor an account goes on without logging in.
					if (TextUtils.isEmpty(openid)) {
						if(!TextUtils.isEmpty(phone)){
							login(phone, password);//直接登录
						}else{
							goToSelect();
						}
					} else {// 三方登录
						autoLogin = true;
						// The stored "three" value picks the provider, and a request is sent only
						// when it equals "qq" or "sina".
						String name = preferenceUitl.getString("three");
						preferenceUitl.getString("openid");
						String username = preferenceUitl.getString("username");

						if (autoLogin) {
							if (qq.equals(name)) {
								thirdpartyLogin(openid, username, qq);
							} else if (sina.equals(name)) {
								thirdpartyLogin(openid, username, sina);
							}
						}

					}
				} else {
					goToSelect();
				}
			} catch (Exception e) {
				e.printStackTrace();
				goToSelect();
			}
		} else {
			goToSelect();
		}

	}

	private void thirdpartyLogin(String openid, String userName,
			final String three) {

		// Without a connection no request is attempted, and the user is sent to the main screen as
		// logged out.
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
			goToSelect();
			return;
		}
		// Skips the request while one is still pending; onTaskDone resets the field to null so a
		// later call can send again.
		if (networkTask == null) {

			networkTask = NetworkTask.create(Constant.Url.BASE_URL)
					.appendBody("type", "4").appendBody("openid", openid)
					.appendBody("login_type", "2").appendBody("user_type", "1")
					.appendBody("longitude", "" + JobnewApplication.mLocation.getLongitude())
					.appendBody("latitude", "" + JobnewApplication.mLocation.getLatitude());
			try {
				// The nickname is percent-encoded before it is added as a form value. If encoding
				// throws, the request is still posted without user_name.
				String nickname = URLEncoder.encode(userName, "UTF-8");
				networkTask.appendBody("user_name", nickname);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			networkTask.doPost2(new NetworkTaskListener() {

				@Override
				public void onTaskReady(NetworkTask nt) {
					progressDialog.show();
				}

				@Override
				public void onTaskSuccess(NetworkTask nt, String s) {

					progressDialog.dismiss();
					Response rs = Response.parse(s);
					// Only code 100 counts as success. Any other code shows the server's message
					// and falls back to goToSelect.
					if (rs.code == 100) {
						Intent intent = new Intent(ctx, MainActivity.class);
						intent.putExtra("isLogin", 1);
						startActivity(intent);
						finish();
					} else {
						Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT)
								.show();
						goToSelect();
					}
				}

				@Override
				public void onTaskError(NetworkTask networkTask, String s) {
					progressDialog.dismiss();
					Toast.makeText(ctx, s, Toast.LENGTH_SHORT).show();
					goToSelect();
				}

				@Override
				public void onTaskCanceled(NetworkTask networkTask) {

				}

				@Override
				public void onTaskDone(NetworkTask nt) {
					networkTask = null;
				}
			});
		}

	}

	private void login(String phone, String password) {
		
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
			goToSelect();
			return;
		}
		if (networkTask == null) {

			// Same request type as the third-party login, but it sends the mobile number and
			// password with login_type 1 instead of an openid.
			networkTask = NetworkTask.create(Constant.Url.BASE_URL)
					.appendBody("type", "4").appendBody("mobile", phone)
					.appendBody("login_type", "1").appendBody("password", password)
					.appendBody("user_type", "1")
					.appendBody("longitude", "" + JobnewApplication.mLocation.getLongitude())
					.appendBody("latitude", "" + JobnewApplication.mLocation.getLatitude());
			networkTask.doPost2(new NetworkTaskListener() {

				@Override
				public void onTaskReady(NetworkTask nt) {
					progressDialog.show();
				}

				@Override
				public void onTaskSuccess(NetworkTask nt, String s) {
					progressDialog.dismiss();

					SingleDataResponse<User> rs = SingleDataResponse.parse(s,
							User.class);
	
					if (rs.code == 100) {
						User user = rs.data;
						System.out.println("自动登录user--:"+user);
						try {
							// The returned user replaces the stored one, so the next launch can
							// log in automatically from fresher data.
							String userSerializer = SerializeUtils
									.serialize(user);
							preferenceUitl.set("user", userSerializer);

							Intent intent = new Intent(ctx, MainActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

							intent.putExtra("isLogin", 1);
							startActivity(intent);

							// The user's group id becomes the only push tag for this device, and
							// the callback ignores the result.
							Set<String> tagSet = new HashSet<String>();
							tagSet.add(user.getGroup_id());
							JPushInterface.setTags(ctx, tagSet,
									new TagAliasCallback() {

										@Override
										public void gotResult(int responseCode,
												String alias, Set<String> tags) {

										}

									});

							// finish is inside the try, so it runs only when serialization did not
							// throw.
							finish();
						} catch (IOException e) {
							e.printStackTrace();
						}

					} else {
						goToSelect();
					}
				}

				@Override
				public void onTaskError(NetworkTask networkTask, String s) {
					Toast.makeText(ctx, s, Toast.LENGTH_SHORT).show();
					goToSelect();
				}

				@Override
				public void onTaskCanceled(NetworkTask networkTask) {

				}

				@Override
				public void onTaskDone(NetworkTask nt) {
					// The dialog is dismissed here as well as at the start of onTaskSuccess, so
					// error and cancel outcomes also hide it.
					progressDialog.dismiss();
					networkTask = null;
				}
			});
		}
	}

	private void goToSelect() {
		Intent intent = new Intent(ctx, MainActivity.class);
		intent.putExtra("isLogin", 0);
		startActivity(intent);
		finish();

	}

	@Override
	protected void process() {

		// Defaults to true, so a missing preference is treated as a first launch and opens the
		// guide.
		boolean isFirst = preferenceUitl.getBoolean("isFirst", true);
		if (isFirst) {
			Intent intent = new Intent(ctx, GuideActivity.class);
			startActivity(intent);
			finish();
		} else {
			// The sleep runs off the UI thread so the splash layout stays responsive. An
			// interruption still posts MSG_MAIN, so it only shortens the wait.
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						Thread.sleep(DELAY);
						handler.sendEmptyMessage(MSG_MAIN);
					} catch (InterruptedException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(MSG_MAIN);
					}
				}
			}).start();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Forwards the activity's resume and pause to the push library so it can track the app's
		// foreground state.
		JPushInterface.onResume(ctx);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(ctx);
	}
}
