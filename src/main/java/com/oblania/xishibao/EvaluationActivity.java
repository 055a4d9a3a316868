/*
 * Shows the evaluation layout, and its only behaviour is the top bar's left button closing the
 * screen; the right button and process do nothing.
 */
package com.oblania.xishibao;

import com.bryant.app.BaseActivity;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;

public class EvaluationActivity extends BaseActivity{
	private TopBar topBar;

	@Override
	protected int initLayout() {
		return R.layout.evaluation;
	}

	@Override
	protected void initViews() {
		topBar = (TopBar) findViewById(R.id.evaluation_tbr);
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
	}

	@Override
	protected void process() {
	}
}
