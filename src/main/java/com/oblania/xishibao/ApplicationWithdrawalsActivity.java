/*
 * Collects a withdrawal amount, checks it against the logged-in user's balance and posts a
 * withdrawal request to the server. On success it opens WithdrawalsActivity with the server's
 * message and closes this screen; on failure it shows a toast. The networkTask field is set while
 * a request is running and cleared in onTaskDone, so only one request is sent at a time.
 */
package com.oblania.xishibao;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.bryant.app.BaseActivity;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.bryant.utils.CommonUtils;
import com.bryant.utils.UIUtils;
import com.oblania.app.JobnewApplication;
import com.oblania.constant.Constant;
import com.oblania.parser.Response;
import com.oblania.view.CustomProgressDialog;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;

/**
 * 提现申请
 */
public class ApplicationWithdrawalsActivity extends BaseActivity {
	/** 异步任务 */
	private NetworkTask networkTask;
	/** 自定义提示框 */
	private CustomProgressDialog progressDialog = null;

	/** 头部工具栏 */
	private TopBar topBar;
	/** 提现额度 */
	private EditText priceText;

	@Override
	protected int initLayout() {
		return R.layout.application_withdrawals;
	}

	@Override
	protected void initViews() {
		topBar = (TopBar) findViewById(R.id.topBar);
		priceText = (EditText) findViewById(R.id.price);
		// The dialog is created once and reused for every request: it is shown in onTaskReady and
		// dismissed in both onTaskSuccess and onTaskError.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
		}
	}

	@Override
	protected void setEvent() {
		topBar.setTopBarClickListener(new TopBarClickListener() {

			@Override
			public void rightBtnClick() {
				// Checks run in this order: empty input, unparsable input, amount above balance,
				// then amount not positive. For example, with balance "50" and input "60", 50 < 60
				// and the toast reads "余额不足,当前余额50.0", because a float joined to a string prints
				// with a decimal.
				if (!TextUtils.isEmpty(priceText.getText())) {
					float balance = Float.parseFloat(JobnewApplication.user
							.getBalance());
					float withdrawalsPrice;
					try {
						withdrawalsPrice = Float.parseFloat(priceText
								.getText().toString().trim());
					} catch (NumberFormatException e) {
						UIUtils.toast(ctx, "请填写正确的提现金额", Toast.LENGTH_SHORT);
						return;
					}
					if (balance < withdrawalsPrice) {
						UIUtils.toast(ctx, "余额不足,当前余额" + balance,
								Toast.LENGTH_SHORT);
					} else {
						// A zero or negative amount such as "-5" passes the balance check, so it
						// is rejected here instead.
						if (withdrawalsPrice <= 0) {
							UIUtils.toast(ctx, "提现金额不能为0",
									Toast.LENGTH_SHORT);
						} else {
							// The trimmed text is sent rather than the parsed float, so "12.50"
							// reaches the server as typed, not as "12.5".
							application(priceText.getText().toString().trim());
						}
					}
				} else {
					UIUtils.toast(ctx, "请填写提现金额", Toast.LENGTH_SHORT);
				}

			}

			@Override
			public void leftBtnClick() {
				finish();
			}
		});
	}

	/**
	 * 
	 * 申请提现方法
	 * 
	 * @param price
	 */
	private void application(String price) {
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
		} else if (networkTask == null) {
			networkTask = NetworkTask.create(Constant.Url.BASE_URL)
					.appendBody("type", "97")
					.appendBody("price", price)
					.appendBody("user_id", JobnewApplication.user.getUser_id());
			networkTask.doPost2(new NetworkTaskListener() {

				@Override
				public void onTaskSuccess(NetworkTask task, String json) {
					progressDialog.dismiss();
					Response rs = Response.parse(json);
					// Only response code 100 counts as success; any other code shows the server's
					// message and keeps the user on this screen.
					if (rs.code == 100) {
						Intent intent = new Intent(ctx,
								WithdrawalsActivity.class);
						intent.putExtra("message", rs.message);
						startActivity(intent);
						finish();
					} else {
						Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT)
								.show();
					}
				}

				@Override
				public void onTaskError(NetworkTask task, String err) {
					progressDialog.dismiss();
					Toast.makeText(ctx, err, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onTaskDone(NetworkTask task) {
					// Clearing the field here, after success or error, lets the next tap start a
					// new request.
					networkTask = null;
				}

				@Override
				public void onTaskCanceled(NetworkTask task) {
				}

				@Override
				public void onTaskReady(NetworkTask task) {
					progressDialog.show();
				}
			});
		}
	}

	@Override
	protected void process() {
	}
}
