/*
 * Drives a password-reset screen: the user enters a phone number, requests a verification code,
 * then submits the phone, the code and a new password. Both requests go out as POSTs to
 * Constant.Url.BASE_URL and share one networkTask field, which blocks a second request while one
 * is running and is cleared in onTaskDone. After a code is sent, TimeThread lowers time once a
 * second and posts messages to handler, which relabels tv_send_code and re-enables it when the
 * count ends. A successful reset opens SelectLoginRegisterActivity and closes this screen.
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
import com.bryant.utils.StringUtils;
import com.oblania.constant.Constant;
import com.oblania.view.CustomProgressDialog;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;

public class ForgetPasswordActivity extends BaseActivity  {

    private static final String TAG = ForgetPasswordActivity.class.getSimpleName();

    /**
     * Message codes for handler: ENABLE restores and re-enables the send button, and CUTDOWN shows
     * the seconds left.
     */
    private static final int ENABLE = -1;
    private static final int CUTDOWN = 1;
    private TopBar forget_password_topBar;
    private Button submitBtn;
    private EditText et_phone;
    private EditText code_text;
    private TextView tv_send_code;
    private  EditText et_password;

    /**
     * Non-null while a request is running; getVerificationCode and forgetPassword do nothing while
     * it is set, so a tap during a request is ignored.
     */
    private NetworkTask networkTask;
    private CustomProgressDialog progressDialog = null;
    /**
     * Seconds left in the countdown; TimeThread lowers it and handler reads it when it draws the
     * label.
     */
    private int time = 60;
    /**
     * Keeps TimeThread looping; set true when a code is sent and false once time reaches zero.
     */
    private boolean flag = false;

    @Override
    protected int initLayout() {
        return R.layout.forget_password;
    }

    @Override
    protected void initViews() {
        forget_password_topBar= (TopBar) findViewById(R.id.forget_password_topBar);
        submitBtn= (Button) findViewById(R.id.btn_submit);
        et_phone= (EditText) findViewById(R.id.et_phone);
        code_text= (EditText) findViewById(R.id.code_text);
        tv_send_code= (TextView) findViewById(R.id.tv_send_code);
        et_password= (EditText) findViewById(R.id.et_pws);
        // The dialog is created once here and then shown and dismissed by the request listeners.
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(this);
        }

    }

    @Override
    protected void setEvent() {
        forget_password_topBar.setTopBarClickListener(new TopBarClickListener() {
            @Override
            public void rightBtnClick() {
            }

            @Override
            public void leftBtnClick() {
                // Back goes to SelectLoginRegisterActivity and finishes this screen instead of
                // only finishing.
                Intent intent=new Intent(ctx,SelectLoginRegisterActivity.class);
                startActivity(intent);
                finish();
            }
        });
        submitBtn.setOnClickListener(clickListener);
        tv_send_code.setOnClickListener(clickListener);

    }



    @Override
    protected void process() {

    }
    /**
     * Shared by the send-code label and the submit button, and picks the action by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = null;
            boolean jump = false;

            switch (v.getId()) {
                case R.id.tv_send_code:
                    String phone = et_phone.getText().toString().trim();
                    if (TextUtils.isEmpty(phone)) {
                        Toast.makeText(ctx, "请输入手机号!", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (phone.length() < 11) {
                        Toast.makeText(ctx, "请输入11位有效手机号!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    getVerificationCode(phone);

                    break;

                case R.id.btn_submit:
                    checkData();
                    break;
            }

            if (jump) {
                startActivity(intent);
                finish();
            }
        }
    };
    /**
     * Checks connectivity first, then posts the phone with fixed type, method_type and user_type
     * fields.
     */
    private void getVerificationCode(String phone) {
        if (!CommonUtils.isNetworkAvailable(ctx)) {
            Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
            return;
        }
        if (networkTask == null) {
            // networkTask is assigned before doPost2 runs, so the guard is already set when the
            // listener starts firing.
            networkTask=NetworkTask.create(Constant.Url.BASE_URL).appendBody("type","1").appendBody("mobile",phone).appendBody("method_type","2").appendBody("user_type","1");
            networkTask.doPost2(new NetworkTaskListener() {
                @Override
                public void onTaskReady(NetworkTask task) {
                    progressDialog.show();
                }

                @Override
                public void onTaskDone(NetworkTask task) {
                    // Clearing networkTask here lets the next tap start a new request.
                    progressDialog.dismiss();
                    networkTask = null;
                }

                @Override
                public void onTaskSuccess(NetworkTask task, String result) {
                    progressDialog.dismiss();
                    Response rs = Response.parse(result);

                    // Only code 100 counts as success; any other code just shows the server's
                    // message and leaves the button enabled.
                    if (rs.code == 100) {
                        Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
                        // Disabled so no new code can be requested during the countdown; handler
                        // enables it again on ENABLE.
                        tv_send_code.setEnabled(false);
                        flag = true;
                        // restart the countdown from the full period
                        time = 60;
                        // Starting at 60, each second lowers time: 59 through 1 each send CUTDOWN,
                        // and reaching 0 sends ENABLE and clears flag, which ends the loop.
                        new TimeThread().start();
                    } else {
                        Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onTaskError(NetworkTask task, String error) {
                    Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onTaskCanceled(NetworkTask task) {

                }
            });
        }
    }
    /**
     * Created on the main thread during activity construction, so handleMessage runs on the UI
     * thread and TimeThread changes the label only through it.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case ENABLE:
                    tv_send_code.setText("发送验证码");
                    tv_send_code.setEnabled(true);
                    break;
                case CUTDOWN:
                    // The label uses time as it is when the message is handled, not when it was
                    // sent.
                    tv_send_code.setText("重新发送" + time + "秒");
                    break;
            }
        }
    };
    private class TimeThread extends Thread {
        public void run() {
            // flag is checked once per pass; an interrupt only prints the trace and the loop keeps
            // going.
            while (flag) {
                try {
                    sleep(1000);
                    time--;
                    if (time > 0) {
                        handler.sendEmptyMessage(CUTDOWN);
                    } else {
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
     * Checks phone, code and password in that order, stops at the first failure with a toast, and
     * only calls forgetPassword when all pass.
     */
    private void checkData() {
        String phone = et_phone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(ctx, "请输入手机号!", Toast.LENGTH_SHORT).show();
            return;
        } else if (phone.length() != 11) {
            Toast.makeText(ctx, "请输入11位有效手机号!", Toast.LENGTH_SHORT).show();
            return;
        }

        String code = code_text.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(ctx, "请输入验证码!", Toast.LENGTH_SHORT).show();
            return;
        }
        // Trimmed before the length check, so surrounding spaces neither count toward the six
        // characters nor get sent.
        String password = et_password.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(ctx, "请输入密码!", Toast.LENGTH_SHORT).show();
            return;
        }else if (password.length()<6){
            Toast.makeText(ctx, "密码长度不能小于6位!", Toast.LENGTH_SHORT).show();
            return;

        }

        forgetPassword(phone,code,password);
    }

    /**
     * Uses the same connectivity check and networkTask guard as getVerificationCode.
     */
    private void forgetPassword(String phone ,String code,String password) {
        if (!CommonUtils.isNetworkAvailable(ctx)) {
            Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
            return;
        }
        if (networkTask == null) {
            networkTask=NetworkTask.create(Constant.Url.BASE_URL).appendBody("type","3").appendBody("mobile",phone).appendBody("code",code).appendBody("user_type","1");
            // Only the createMD5 result goes into the body; the typed password is never appended.
            String md5password = StringUtils.createMD5(password);
            networkTask.appendBody("password",md5password);
            networkTask.doPost2(new NetworkTaskListener() {
                @Override
                public void onTaskReady(NetworkTask task) {
                    progressDialog.show();
                }

                @Override
                public void onTaskDone(NetworkTask task) {
                    progressDialog.dismiss();
                    networkTask = null;
                }

                @Override
                public void onTaskSuccess(NetworkTask task, String result) {
                    progressDialog.dismiss();
                    Response rs = Response.parse(result);

                    // On success the user goes back to SelectLoginRegisterActivity and this screen
                    // finishes.
                    if (rs.code == 100) {
                        Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
                        Intent intent=new Intent(ctx,SelectLoginRegisterActivity.class);
                        startActivity(intent);
                        finish();

                    } else {
                        Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onTaskError(NetworkTask task, String error) {
                    Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onTaskCanceled(NetworkTask task) {

                }
            });
        }
    }
    /**
     * Runs the same phone and code checks as checkData and then ends without sending any request.
     */
    private void checkCode() {
        String phone = et_phone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(ctx, "请输入手机号!", Toast.LENGTH_SHORT).show();
            return;
        } else if (phone.length() != 11) {
            Toast.makeText(ctx, "请输入11位有效手机号!", Toast.LENGTH_SHORT).show();
            return;
        }

        String code = code_text.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(ctx, "请输入验证码!", Toast.LENGTH_SHORT).show();
            return;
        }
    }
}
