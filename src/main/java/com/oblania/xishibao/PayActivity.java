/*
 * Shows the bond amount passed in by the guarantee screen and, when the user taps pay, hands that
 * same string to PayService.pay. A true result shows a success toast, sends the guarantee screen's
 * finish broadcast and closes this screen. A false result only shows a toast and leaves the screen
 * open, so the user can try again.
 */
package com.oblania.xishibao;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bryant.app.BaseActivity;
import com.oblania.pay.PayService;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;

/**
 * 支付保证金: pays the bond that EmployerGuaranteeActivity hands in the "bond" extra. When the
 * payment is made, the guarantee screen is closed by its finish broadcast.
 */
public class PayActivity extends BaseActivity {
	private TopBar topBar;
	private TextView priceText;
	private String bond;

	@Override
	protected int initLayout() {
		return R.layout.pay;
	}

	@Override
	protected void initViews() {
		topBar = (TopBar) findViewById(R.id.pay_tbr);
		priceText = (TextView) findViewById(R.id.price);
		// This may be null or empty when the extra is missing; process then leaves the price text
		// as the layout set it.
		bond = getIntent().getStringExtra("bond");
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
		if (!TextUtils.isEmpty(bond)) {
			priceText.setText("￥" + bond);
		}
	}

	public void onPay(View v) {
		if (PayService.pay(bond)) {
			Toast.makeText(ctx, "支付成功", Toast.LENGTH_SHORT).show();
			sendBroadcast(new Intent(EmployerGuaranteeActivity.ACTION_FINISH));
			finish();
		} else {
			Toast.makeText(ctx, "支付未完成", Toast.LENGTH_SHORT).show();
		}
	}
}
