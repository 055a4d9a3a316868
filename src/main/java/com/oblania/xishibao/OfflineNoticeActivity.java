/*
 * Shows an offline notice stamped with the current time as the last login. Confirming it removes
 * the stored user, sets isFirst to false, signs off the analytics profile, then opens the
 * login/register screen and finishes.
 */
package com.oblania.xishibao;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bryant.app.BaseActivity;
import com.oblania.app.JobnewApplication;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

public class OfflineNoticeActivity extends BaseActivity {

    private TextView time_content;

    @Override
    protected int initLayout() {
        return R.layout.offline_notice_dialog;
    }

    @Override
    protected void initViews() {
        time_content = (TextView) findViewById(R.id.time_content);
        // Touching outside the window does not close it, so the user has to confirm.
        setFinishOnTouchOutside(false);
    }

    @Override
    protected void setEvent() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");//设置日期格式
        System.out.println(df.format(new Date()));
        // The time shown is when the notice opens, formatted as year-month-day hour:minute.
        time_content.setText("最后登录："+df.format(new Date()));
    }

    @Override
    protected void process() {

    }

    public void onDetermine(View v){
        JobnewApplication.user.getAccount();
        preferenceUitl.remove("user");
        preferenceUitl.set("isFirst", false);
        MobclickAgent.onProfileSignOff();
        Intent intent=new Intent(ctx,SelectLoginRegisterActivity.class);
        startActivity(intent);
        finish();
    }
}
