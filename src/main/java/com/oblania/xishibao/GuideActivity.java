package com.oblania.xishibao;

import android.content.Intent;
import android.view.View;

import com.bryant.app.BaseActivity;

/**
 * First-run guide, opened by the splash while "isFirst" is unset. Its button clears "isFirst", so
 * the guide shows only once, and opens the main tabs logged out, where the splash goes without a
 * saved user.
 */
public class GuideActivity extends BaseActivity {

	@Override
	protected int initLayout() {
		return R.layout.guide;
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void setEvent() {
		findViewById(R.id.btn_enter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				preferenceUitl.set("isFirst", false);
				Intent intent = new Intent(ctx, MainActivity.class);
				intent.putExtra("isLogin", 0);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	protected void process() {
	}
}
