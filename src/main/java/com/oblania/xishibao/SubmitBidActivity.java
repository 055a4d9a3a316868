/*
 * Lets the user submit a price quote for the order whose id arrives in the "orderId" intent extra.
 * The submit button checks that the trimmed price is not empty, and bid then posts type 39 with
 * the user id, order id and price. The server's message is shown as a toast whether the bid
 * succeeds or fails, and the screen stays open.
 */
package com.oblania.xishibao;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bryant.app.BaseActivity;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.oblania.parser.Response;
import com.bryant.utils.CommonUtils;
import com.oblania.app.JobnewApplication;
import com.oblania.constant.Constant;
import com.oblania.view.CustomProgressDialog;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;

public class SubmitBidActivity extends BaseActivity{
	private TopBar topBar;
	/**
	 * Read from the intent in initViews; it is null if the extra is missing.
	 */
	private String orderId;
	private Button submit_btn;
	private TextView price;
	/**
	 * Non-null while a bid request is running; onTaskDone clears it.
	 */
	private NetworkTask networkTask;
	private CustomProgressDialog progressDialog = null;

	@Override
	protected int initLayout() {
		return R.layout.submit_bid;
	}

	@Override
	protected void initViews() {
		topBar = (TopBar) findViewById(R.id.submit_bid_topBar);
		orderId=getIntent().getStringExtra("orderId");
		submit_btn=(Button) findViewById(R.id.submit_btn);
		price=(TextView) findViewById(R.id.price);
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
		submit_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The text is trimmed only for the emptiness check; bid receives the untrimmed
				// text.
				if (!TextUtils.isEmpty(price.getText().toString().trim())) {
					bid(price.getText().toString());
				}else {
					Toast.makeText(ctx, "请填写报价!", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	protected void process() {

	}
	private void bid(String price){
		// With no connection the bid is not sent and a toast is shown.
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
			return;
		}
		// While a request is in flight, further taps are ignored.
		if (networkTask == null) {
			networkTask = NetworkTask.create(Constant.Url.BASE_URL)
					.appendBody("type", "39")
					.appendBody("user_id", JobnewApplication.user.getUser_id())
					.appendBody("foreign_id", orderId)
					.appendBody("price", price);
			networkTask.doPost2(new NetworkTaskListener() {
				@Override
				public void onTaskSuccess(NetworkTask t, String result) {
					progressDialog.dismiss();
					Response rs = Response.parse(result);
					// Both branches toast the server's message; the screen stays open either way.
					if (rs.code == 100) {
						Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT)
								.show();
					}
				}

				@Override
				public void onTaskReady(NetworkTask t) {
					progressDialog.show();
				}

				@Override
				public void onTaskError(NetworkTask t, String error) {
					// Only a toast here; the dialog is dismissed in onTaskDone.
					Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onTaskDone(NetworkTask t) {
					progressDialog.dismiss();
					// Clearing the field lets the next tap submit again.
					networkTask = null;
				}

				@Override
				public void onTaskCanceled(NetworkTask t) {

				}
			});
		}

	}
}
