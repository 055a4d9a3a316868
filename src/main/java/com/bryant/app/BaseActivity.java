package com.bryant.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.bryant.utils.PreferenceUitl;

/**
 * Base screen: onCreate sets the layout from initLayout(), then runs initViews(), setEvent() and
 * process() in that order.
 */
public abstract class BaseActivity extends FragmentActivity {

	protected Context ctx;
	protected Activity act;
	protected PreferenceUitl preferenceUitl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;
		act = this;
		preferenceUitl = new PreferenceUitl(this);
		setContentView(initLayout());
		initViews();
		setEvent();
		process();
	}

	protected abstract int initLayout();

	protected abstract void initViews();

	protected abstract void setEvent();

	protected abstract void process();
}
