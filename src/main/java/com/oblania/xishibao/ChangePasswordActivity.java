/*
 * Lets the logged-in user change the password. checkData validates both fields, and only then does
 * changePassword post a type 64 request with the user id and MD5 hashes of the old and new
 * passwords. On code 100 it opens SelectLoginRegisterActivity and finishes, and otherwise it shows
 * the server message. The progress dialog is shown in onTaskReady and dismissed on success and in
 * onTaskDone. networkTask ignores repeated submissions while a request is pending.
 */
package com.oblania.xishibao;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bryant.app.BaseActivity;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.oblania.parser.Response;
import com.bryant.utils.CommonUtils;
import com.bryant.utils.StringUtils;
import com.oblania.app.JobnewApplication;
import com.oblania.constant.Constant;
import com.oblania.view.CustomProgressDialog;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;

//设置中修改登录密码界面
public class ChangePasswordActivity extends BaseActivity{

	private static final String TAG = "ChangePasswordActivity";
	private TopBar change_password_topBar;
	private Button submitBtn;

	/**
	 * Non-null while a request is pending; submit taps during that time send nothing.
	 */
	private NetworkTask networkTask;

	private CustomProgressDialog progressDialog=null;

	private EditText original_password_text,newpws;//原始密码和新密码

	@Override
	protected int initLayout() {
		return R.layout.change_password;
	}

	@Override
	protected void initViews() {

		change_password_topBar = (TopBar) findViewById(R.id.change_password_topBar);
		submitBtn = (Button) findViewById(R.id.btn_submit);
		
		original_password_text = (EditText) findViewById(R.id.original_password_text);
		newpws = (EditText) findViewById(R.id.newpws_text);
		
		// The dialog is created once here and reused for every submission.
		if(progressDialog==null){
			progressDialog=CustomProgressDialog.createDialog(this);
		}


	}

	@Override
	protected void setEvent() {

		change_password_topBar.setTopBarClickListener(new TopBarClickListener() {

			@Override
			public void rightBtnClick() {
			}

			@Override
			public void leftBtnClick() {
				ChangePasswordActivity.this.finish();
			}
		});

		submitBtn.setOnClickListener(clickListener);



	}

	@Override
	protected void process() {

	}


	private View.OnClickListener clickListener=new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_submit://提交

				checkData();
				break;
			default:
				break;
			}
		}
	};


	//检测所填数据
	private void checkData() {

		// Input is trimmed before checking, so " 12345 " counts as five characters and fails the
		// six-character minimum.
		String password = original_password_text.getText().toString().trim();
		if (TextUtils.isEmpty(password)) {
			Toast.makeText(ctx, "请输入原始密码!", Toast.LENGTH_SHORT).show();
			return;
		}
		if (password.length() < 6) {//判断密码的长度是否小于6位
			Toast.makeText(ctx, "密码长度不能小于6位!", Toast.LENGTH_SHORT).show();
			return;
		}
		
		String newpassword = newpws.getText().toString().trim();
		if (TextUtils.isEmpty(newpassword)) {
			Toast.makeText(ctx, "请输入新密码!", Toast.LENGTH_SHORT).show();
			return;
		}
		if (newpassword.length() < 6) {//判断密码的长度是否小于6位
			Toast.makeText(ctx, "密码长度不能小于6位!", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Compared after trimming, so two entries that differ only in surrounding spaces count as
		// the same password.
		if(newpassword.equals(password)){
			Toast.makeText(ctx, "新密码与原始密码一致", Toast.LENGTH_SHORT).show();
			return;
		}
		
		changePassword(password,newpassword);
	}



	private void changePassword(String password, String newpassword) {
		// With no connection nothing is sent, and the fields keep their contents for a retry.
		if(!CommonUtils.isNetworkAvailable(ctx)){
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
			return;
		}else{
			
			if(networkTask==null){
				// JobnewApplication.user must already be set, i.e. the user is logged in, since
				// its id is read without a check.
				networkTask = NetworkTask.create(Constant.Url.BASE_URL)
				.appendBody("type",64+"")//类型
				.appendBody("user_id", JobnewApplication.user.getUser_id());//登录唯一标识
				// 对密码进行MD5处理
				String md5password = StringUtils.createMD5(password);
				String md5newpassword=StringUtils.createMD5(newpassword);
				networkTask.appendBody("oldpassword", md5password);//旧密码
				networkTask.appendBody("newpassword", md5newpassword);//新密码

				networkTask.doPost2(new NetworkTaskListener() {
					
					@Override
					public void onTaskSuccess(NetworkTask task, String result) {
						// Dismissed here before leaving the screen, and again in onTaskDone for
						// every outcome.
						progressDialog.dismiss();
					    Response rs =Response.parse(result);
						if(rs.code==100){
							Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
							// After a successful change the user is sent to the login/register
							// screen and this screen is closed.
							Intent intent=new Intent(ctx, SelectLoginRegisterActivity.class);
							startActivity(intent);
							ChangePasswordActivity.this.finish();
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
						// Clearing the task lets a later submission build a new request with the
						// current field values.
						networkTask=null;
					}
					
					@Override
					public void onTaskCanceled(NetworkTask task) {
						
					}
				});
			}
		}
	}



}
