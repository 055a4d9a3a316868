/*
 * Collects a new sub-account's account name, nickname and password through pop-up text dialogs,
 * then posts them to the server. Tapping a row opens the shared CustomContentDialog with a fresh,
 * length-capped EditText and passes the row id along. The dialog's OK callback uses that id to
 * copy the trimmed text into the matching field. Submit checks the three fields and calls
 * addSubAccount, which builds a POST with an MD5 password and URL-encoded text. On code 100 it
 * broadcasts update_account and closes the screen, while networkTask blocks a second request until
 * onTaskDone clears it.
 */
package com.oblania.xishibao;

import android.content.Intent;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bryant.app.BaseActivity;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.bryant.utils.CommonUtils;
import com.bryant.utils.StringUtils;
import com.oblania.app.JobnewApplication;
import com.oblania.bean.User;
import com.oblania.constant.Constant;
import com.oblania.parser.SingleDataResponse;
import com.oblania.view.CustomContentDialog;
import com.oblania.view.CustomProgressDialog;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AddSubAccountActivity extends BaseActivity {
    private TopBar topBar;
    private RelativeLayout add_sub_layout;
    private RelativeLayout nickname_layout;
    private RelativeLayout pws_layout;
    private CustomContentDialog mydialog;
    private TextView account_number; // 子账户
    private TextView nickname; // 子账户昵称
    /**
     * Holds the password confirmed in the pop-up dialog; submit reads its text, and the value is
     * hashed before it is sent.
     */
    private TextView pwdText; // 子账户密码
    private Button add_service_submit; // 提交
    private NetworkTask networkTask;
    /**
     * Built once in initViews, shown in onTaskReady, and dismissed in both onTaskSuccess and
     * onTaskDone.
     */
    private CustomProgressDialog progressDialog = null ;

    @Override
    protected int initLayout() {
        return R.layout.add_sub_account;
    }

    @Override
    protected void initViews() {
        topBar = (TopBar)findViewById(R.id.add_sub_account_tbr);
        add_sub_layout = (RelativeLayout)findViewById(R.id.add_sub_layout);
        nickname_layout = (RelativeLayout)findViewById(R.id.nickname_layout);
        pws_layout = (RelativeLayout)findViewById(R.id.pws_layout);
        // One dialog instance serves all three rows; each show call passes the row's layout id as
        // the key onOkClick switches on.
        mydialog = new CustomContentDialog(ctx);
        account_number = (TextView)findViewById(R.id.account_number);
        nickname = (TextView)findViewById(R.id.nickname);
        pwdText = (EditText)findViewById(R.id.pwd);
        add_service_submit = (Button)findViewById(R.id.add_service_submit);
        // The null check keeps a single progress dialog if initViews runs more than once.
        if(progressDialog == null)
        {
            progressDialog = CustomProgressDialog.createDialog(this);
        }
    }

    @Override
    protected void setEvent() {
        topBar.setTopBarClickListener(new TopBarClickListener() {
            @Override
            public void rightBtnClick() {
            }

            @Override
            public void leftBtnClick() {
                finish();
            }
        });
        // The three rows and the submit button share one listener that branches on the clicked
        // view's id.
        add_sub_layout.setOnClickListener(listener);
        nickname_layout.setOnClickListener(listener);
        pws_layout.setOnClickListener(listener);
        add_service_submit.setOnClickListener(listener);
    }

    @Override
    protected void process() {
    }

    private OnClickListener listener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.add_sub_layout:
                    // A new EditText is built on every tap, so the dialog always opens empty
                    // rather than showing the earlier value.
                    EditText accountText = new EditText(ctx);
                    accountText.setGravity(Gravity.FILL_HORIZONTAL);
                    accountText.setBackgroundColor(Color.WHITE);
                    // Caps only the typed part; onOkClick later prefixes it with the owner's
                    // account and a colon.
                    accountText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });// 限制输入长度
                    mydialog.show(accountText, dialogActionListener,
                            R.id.add_sub_layout);
                    break;
                case R.id.nickname_layout:
                    EditText nicknameText = new EditText(ctx);
                    nicknameText.setGravity(Gravity.FILL_HORIZONTAL);
                    nicknameText.setBackgroundColor(Color.WHITE);
                    nicknameText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });// 限制输入长度
                    mydialog.show(nicknameText, dialogActionListener, R.id.nickname_layout);
                    break;
                case R.id.pws_layout:
                    EditText pwsText = new EditText(ctx);
                    pwsText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    // The transformation method masks the typed characters, and the input is
                    // capped at 16 characters.
                    pwsText.setTransformationMethod(PasswordTransformationMethod.getInstance());// 密码
                    pwsText.setBackgroundColor(Color.WHITE);
                    pwsText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });// 限制输入长度
                    mydialog.show(pwsText, dialogActionListener, R.id.pws_layout);
                    break;
                case R.id.add_service_submit:
                    // Fields are checked in order: account, nickname, password. Only the first
                    // empty one is reported, and nothing is sent until all three have text.
                    if (TextUtils.isEmpty(account_number.getText())) {
                    	Toast.makeText(ctx,"请输入子账户", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(nickname.getText())) {
                    	Toast.makeText(ctx,"请输入子账户昵称", Toast.LENGTH_SHORT).show();
                    }else if (TextUtils.isEmpty(pwdText.getText())) {
                        Toast.makeText(ctx,"请输入子账户密码", Toast.LENGTH_SHORT).show();
                    } else {
                        addSubAccount(account_number.getText().toString().trim(),nickname.getText().toString().trim(),pwdText.getText().toString().trim());
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The value of what is the layout id given to mydialog.show, which tells the callback which
     * field to fill.
     */
    private CustomContentDialog.OnDialogActionListener dialogActionListener = new CustomContentDialog.OnDialogActionListener() {
        @Override
        public void onOkClick(View view, int what) {
            switch (what) {
                case R.id.add_sub_layout:
                    // For example, an owner account "abc" and typed text "x1" give "abc:x1", and
                    // this full string is what submit sends as the account.
                    account_number.setText(JobnewApplication.user.getAccount()+":"+((EditText) view).getText()
                            .toString().trim());
                    break;
                case R.id.nickname_layout:
                    nickname.setText(((EditText) view).getText()
                            .toString().trim());
                    break;
                case R.id.pws_layout:
                    pwdText.setText(((EditText) view).getText().toString()
                            .trim());
                    break;
            }
        }
    };

    private void addSubAccount(String account,String user_name,String pws) {
        // When offline, the method returns before any request or progress dialog is created.
        if (!CommonUtils.isNetworkAvailable(ctx)) {
            Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
            return;
        }
        // A non-null task means a request is already in flight, so repeated submits do nothing
        // until onTaskDone sets it back to null.
        if(networkTask == null){
            networkTask = NetworkTask.create(Constant.Url.BASE_URL);
            networkTask.appendBody("type", "50");
            networkTask.appendBody("user_id", JobnewApplication.user.getUser_id());
            networkTask.appendBody("user_type", "1");
            // Only the MD5 hash of the trimmed password goes into the body, never the plain text.
            String md5password = StringUtils.createMD5(pws);
            networkTask.appendBody("password" , md5password);
            try {
				// Both values are URL-encoded as UTF-8, so "abc:x1" becomes "abc%3Ax1". If
				// encoding throws, these two fields are left out but the post still goes ahead.
				String accountStr = URLEncoder.encode(account, "UTF-8");
				String nicknameStr = URLEncoder.encode(user_name, "UTF-8");
	            networkTask.appendBody("account", accountStr);
	            networkTask.appendBody("user_name", nicknameStr);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
            networkTask.doPost2(new NetworkTaskListener() {
                @Override
                public void onTaskSuccess(NetworkTask task, String result) {
                	progressDialog.dismiss();
                    SingleDataResponse<User> rs = SingleDataResponse.parse(
                            result, User.class);
                    // Only code 100 counts as success; any other code shows the server's message
                    // and keeps the screen open so the user can retry.
                    if (rs.code == 100) {
                    	refreshData();
                    }else{
                    	Toast.makeText(ctx,rs.message, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onTaskReady(NetworkTask task) {
                	progressDialog.show();
                }

                @Override
                public void onTaskError(NetworkTask task, String error) {
                    // Only the error text is shown here; closing the progress dialog and clearing
                    // the task are left to onTaskDone.
                    Toast.makeText(ctx,error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onTaskDone(NetworkTask task) {
                	progressDialog.dismiss();
                    // Clearing the field lets the next submit build a fresh task with the current
                    // values.
                    networkTask = null;
                }


                @Override
                public void onTaskCanceled(NetworkTask task) {
                }
            });
        }
    }

    private void refreshData(){
        // 添加成功后发送 update_account 广播
        Intent intent = new Intent("update_account");
        // Receivers registered for the update_account action can reload their account data.
        // finish() then returns to the previous screen.
        ctx.sendBroadcast(intent);
        finish();
    }
}
