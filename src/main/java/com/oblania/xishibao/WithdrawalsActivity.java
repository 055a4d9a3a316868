/*
 * Shows the result message passed in the "message" extra, or fallback text when that extra is null
 * or empty. The right top-bar button broadcasts the "finish_balance" action and then closes, so
 * any receiver registered for that action is told. The left button only closes this screen.
 */
package com.oblania.xishibao;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;

import com.bryant.app.BaseActivity;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;

public class WithdrawalsActivity extends BaseActivity{
	private TopBar topBar;
	private TextView message_text;
	private String message;
	@Override
	protected int initLayout() {
		
		return R.layout.withdrawals;
	}

	@Override
	protected void initViews() {
		
		message_text=(TextView) findViewById(R.id.message_text);
		message=getIntent().getStringExtra("message");
		topBar=(TopBar) findViewById(R.id.withdrawals_topBar);
	}

	@Override
	protected void setEvent() {
		// TextUtils.isEmpty covers both a missing extra (null) and an empty string.
		if (!TextUtils.isEmpty(message)) {
			message_text.setText(message);
		}else {
			message_text.setText("申请返回提示为空！");
		}
		topBar.setTopBarClickListener(new TopBarClickListener() {
			@Override
			public void rightBtnClick() {
				// The broadcast is sent before finish so that receivers for "finish_balance" get
				// it as this screen closes.
				Intent intent=new Intent("finish_balance");
				 sendBroadcast(intent);
				 finish();
			}
			@Override
			public void leftBtnClick() {
				finish();
				
			}
		});
		
	}

	@Override
	protected void process() {
		
		
	}
}
