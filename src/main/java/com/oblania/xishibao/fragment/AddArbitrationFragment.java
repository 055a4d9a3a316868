/*
 * Shows the arbitration list layout, with no views wired, no events and no data loading.
 */
package com.oblania.xishibao.fragment;

import android.view.View;

import com.bryant.app.BaseFragment;
import com.oblania.xishibao.R;

/**
 * 添加仲裁
 *
 */
public class AddArbitrationFragment extends BaseFragment {

	@Override
	protected int initLayout() {
		return R.layout.mine_arbitration_list;
	}

	@Override
	protected void initViews(View view) {
	}

	@Override
	protected void setEvent() {
	}

	@Override
	protected void process() {
	}

}
