/*
 * Lets the user send a contact phone number for the shop whose id arrives in the launching
 * intent's "shop_id" extra. The submit button checks that the field is not blank, then saveContact
 * posts type "8" with mobile and shop_id to the base URL. On response code 100 it broadcasts
 * "update_store" and closes the screen; any other code shows the server's message. The networkTask
 * field is set while a request is pending and cleared in onTaskDone, so at most one post runs at a
 * time.
 */
package com.oblania.xishibao;

import android.content.Intent;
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
import com.oblania.constant.Constant;
import com.oblania.view.CustomProgressDialog;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;

public class EditContactInformationActivity extends BaseActivity{
	private TopBar topBar;
	private CustomProgressDialog progressDialog = null;
	private Button submit_btn;
	private TextView phone;
	/**
	 * Null when the intent carries no "shop_id" extra, since getStringExtra returns null for a
	 * missing key.
	 */
	private String shopId;
	/**
	 * Non-null from the moment saveContact builds a request until onTaskDone clears it;
	 * saveContact checks it to refuse overlapping posts.
	 */
	private NetworkTask networkTask;
	@Override
	protected int initLayout() {
		return R.layout.edit_contact_information;
	}

	@Override
	protected void initViews() {
		topBar = (TopBar) findViewById(R.id.contact_information_topBar);
		shopId = getIntent().getStringExtra("shop_id");
		submit_btn = (Button) findViewById(R.id.submit_btn);
		phone = (TextView) findViewById(R.id.phone);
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
				// Whitespace-only input counts as empty, so "   " shows the toast instead of
				// posting.
				if(!TextUtils.isEmpty(phone.getText().toString().trim())){
					saveContact(phone.getText().toString());
				}else{
					Toast.makeText(ctx, "请填联系方式!", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	protected void process() {
	}
	
	private void saveContact(String phone) {
		// Returns before networkTask is touched, so a later tap with the network back can still
		// post.
		if (! CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
			return;
		}

		// A second tap while a post is pending does nothing, because the field is still set.
		if (networkTask == null) {
			networkTask = NetworkTask.create(Constant.Url.BASE_URL)
				.appendBody("type", "8")
				.appendBody("mobile", phone)
				.appendBody("shop_id", shopId);
			networkTask.doPost2(new NetworkTaskListener() {
				@Override
				public void onTaskSuccess(NetworkTask task, String body) {
					// The dialog is dismissed here and again in onTaskDone.
					progressDialog.dismiss();
					Response rs = Response.parse(body);
					if(rs.code==100){
						Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
						// Other screens listening for "update_store" can refresh;
						// EditProfileActivity sends the same action after its own save.
						Intent intent = new Intent("update_store");
						ctx.sendBroadcast(intent);
						finish();  
					}else{
						Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
					}
				}

				public void onTaskReady(NetworkTask task) {
					progressDialog.show();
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
					progressDialog.dismiss();
					// Clearing the guard lets the next tap start a new post, including after an
					// error.
					networkTask = null;
				}

			});
		}
	}
}
