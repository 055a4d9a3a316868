/*
 * Shows the employer guarantee bond fetched from the server and opens payment. process calls
 * getBond, which posts type "91"; on code 100 the BondBean price is kept in bond and shown with a
 * yuan sign. onSubmit passes bond to PayActivity as the "bond" extra, so it is null if the fetch
 * has not succeeded yet. A receiver closes this screen whenever an ACTION_FINISH broadcast
 * arrives.
 */
package com.oblania.xishibao;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bryant.app.BaseActivity;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.oblania.bean.BondBean;
import com.oblania.constant.Constant;
import com.oblania.parser.SingleDataResponse;
import com.oblania.view.CustomProgressDialog;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;

public class EmployerGuaranteeActivity extends BaseActivity {
	private TopBar topBar;
	private CustomProgressDialog progressDialog = null;
	private NetworkTask networkTask;
	/**
	 * Null until a fetch succeeds; onSubmit forwards whatever value it holds at tap time.
	 */
	private String bond;
	private TextView bondText;
	/**
	 * Public, so other classes can send the broadcast that closes this screen.
	 */
	public static final String ACTION_FINISH = "finish";
	public BroadcastReceiver receiver;

	public BroadcastReceiver getReceiver() {
		return receiver;
	}

	@Override
	protected int initLayout() {
		return R.layout.employer_guarantee;
	}

	@Override
	protected void initViews() {
		topBar = (TopBar) findViewById(R.id.employer_guarantee_tbr);
		bondText = (TextView) findViewById(R.id.bond);
		if (progressDialog == null) {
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
		receiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				finish();
			}
		};
		// Unregistered in onDestroy, which checks for null in case this never ran.
		registerReceiver(receiver, new IntentFilter(ACTION_FINISH));
	}

	@Override
	protected void process() {
		getBond();
	}

	private void getBond() {

		// Skips a new request while one is pending; onTaskDone clears the field.
		if (networkTask == null) {
			networkTask = NetworkTask.create(Constant.Url.BASE_URL).appendBody(
					"type", "91");
			networkTask.doPost2(new NetworkTaskListener() {
				@Override
				public void onTaskSuccess(NetworkTask task, String body) {
					SingleDataResponse<BondBean> rs = SingleDataResponse
							.parse(body, BondBean.class);
					if (rs.code == 100) {
						// The price is kept as the server's string and is not parsed.
						bond = rs.data.getPrice();
						initData(bond);
					} else {
						Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT)
								.show();
					}
				}

				public void onTaskReady(NetworkTask task) {
				}

				@Override
				public void onTaskError(NetworkTask task, String error) {
					Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onTaskCanceled(NetworkTask task) {
				}

				@Override
				public void onTaskDone(NetworkTask task) {
					networkTask = null;
				}

			});
		}
	}

	private void initData(String bond) {
		// A null or empty price leaves the layout's initial text in place.
		if (!TextUtils.isEmpty(bond)) {
			bondText.setText("￥" + bond);
		}
	}

	public void onSubmit(View v) {
		// Passes the current bond value, possibly null, as the "bond" extra.
		Intent intent = new Intent(ctx, PayActivity.class);
		intent.putExtra("bond", bond);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers a destroy that happens before setEvent created the receiver.
		if (getReceiver() != null) {
			unregisterReceiver(getReceiver());
		}
	}

}
