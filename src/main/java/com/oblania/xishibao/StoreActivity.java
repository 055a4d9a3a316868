/*
 * Shows the signed-in user's shop profile and routes to its editing screens. initViews binds the
 * views, creates the progress dialog and immediately posts a type 5 request with the current
 * user's id. A successful response becomes shopsBean, which initTextView renders with fallback
 * text for empty fields. setEvent wires one click listener to eight rows and registers a receiver
 * for the update_store action that repeats the request, so other screens can trigger a refresh.
 * onDestroy unregisters that receiver. While shopsTask is non-null, new requests are dropped.
 */
package com.oblania.xishibao;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bryant.app.BaseActivity;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.bryant.utils.UIUtils;
import com.oblania.app.JobnewApplication;
import com.oblania.bean.ShopsBean;
import com.oblania.constant.Constant;
import com.oblania.parser.SingleDataResponse;
import com.oblania.view.CustomProgressDialog;
import com.oblania.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 店铺详情
 */
public class StoreActivity extends BaseActivity {
	private CircleImageView avater;// 头像
	private TextView shop_name;
	private TextView service;
	private TextView niceOrderPercent;
	private TextView level;
	private TextView shop_mobile;
	private RelativeLayout rl_layout;
	private RelativeLayout edit_profile_layout;
	private RelativeLayout collection_post_layout;//查看收藏岗位 和新闻
	private RelativeLayout goto_skill;// 技能界面
	private RelativeLayout contact_information;//编辑联系方式
	/** 配送方式 */
	private RelativeLayout distribution_mode_layout;
	/** 包邮设置 */
	private RelativeLayout full_packet_mail_layout;
	private TextView stores_back;
	/**
	 * Stays null until the first successful response. Several click targets pass it into intents
	 * as it is.
	 */
	private ShopsBean shopsBean;// 店铺信息

	private CustomProgressDialog progressDialog = null;
	/** 店铺信息 */
	private NetworkTask shopsTask;
	/**
	 * Created in setEvent. getReceiver lets onDestroy skip unregistering when it was never set.
	 */
	public BroadcastReceiver receiver;
	/**
	 * Broadcasting this action makes the page fetch the shop data again.
	 */
	public static final String ACTION_UPDATE = "update_store";

	public BroadcastReceiver getReceiver() {
		return receiver;
	}

	@Override
	protected int initLayout() {
		return R.layout.my_stores;
	}

	@Override
	protected void initViews() {

		avater = (CircleImageView) findViewById(R.id.avater);
		shop_name = (TextView) findViewById(R.id.shop_name);
		service = (TextView) findViewById(R.id.service);
		niceOrderPercent = (TextView) findViewById(R.id.niceOrderPercent);
		level = (TextView) findViewById(R.id.level);
		shop_mobile = (TextView) findViewById(R.id.shop_mobile);

		rl_layout = (RelativeLayout) findViewById(R.id.rl_layout);
		edit_profile_layout = (RelativeLayout) findViewById(R.id.edit_profile_layout);
		collection_post_layout = (RelativeLayout) findViewById(R.id.collection_post_layout);
		goto_skill = (RelativeLayout) findViewById(R.id.goto_skill);
		contact_information = (RelativeLayout) findViewById(R.id.contact_information);
		distribution_mode_layout = (RelativeLayout) findViewById(R.id.distribution_mode_layout);
		full_packet_mail_layout = (RelativeLayout) findViewById(R.id.full_packet_mail_layout);
		stores_back = (TextView) findViewById(R.id.stores_back);

		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(ctx);
		}

		// Loading starts as soon as the views are bound. The dialog must already exist at this
		// point, because onTaskReady shows it.
		dogetShops();
	}

	private void dogetShops() {
		// A request still in flight makes further calls, such as repeated update broadcasts, do
		// nothing until onTaskDone clears the field.
		if (shopsTask == null) {

			// Reads JobnewApplication.user, so a logged-in user must already be set when this
			// runs.
			shopsTask = NetworkTask.create(Constant.Url.BASE_URL)
					.appendBody("type", "5")
					.appendBody("user_id", JobnewApplication.user.getUser_id());
			shopsTask.doPost2(new NetworkTaskListener() {

				@Override
				public void onTaskReady(NetworkTask nt) {
					// Checking isShowing avoids showing the dialog twice when a refresh starts
					// while it is already visible.
					if (!progressDialog.isShowing()) {
						progressDialog.show();
					}
				}

				@Override
				public void onTaskSuccess(NetworkTask nt, String result) {
					System.out.println("店铺信息=" + result);
					SingleDataResponse<ShopsBean> rs = SingleDataResponse.parse(
							result, ShopsBean.class);

					if (rs.code == 100) {
						System.out.println("店铺信息=" + rs.data);
						// The bean is stored before rendering because initTextView and the click
						// handlers read the field.
						shopsBean = rs.data;

						initTextView();
					} else {
						Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT)
								.show();
					}
				}

				@Override
				public void onTaskError(NetworkTask networkTask, String error) {
					Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onTaskCanceled(NetworkTask networkTask) {

				}

				@Override
				public void onTaskDone(NetworkTask nt) {
					// Dismissing here covers success, error and cancel alike.
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					shopsTask = null;
				}
			});
		}
	}

	private void initTextView() {

		// An empty header path shows the bundled default avatar. Otherwise the image loader
		// fetches the relative path appended to a fixed image host prefix.
		if (TextUtils.isEmpty(shopsBean.getHeader_url())) {
			avater.setImageResource(R.drawable.default_avatar);
		} else {
			ImageLoader.getInstance().displayImage(
					"http://images.example/" + shopsBean.getHeader_url(),
					avater);
		}
		if (TextUtils.isEmpty(shopsBean.getShop_name())) {
			shop_name.setText("暂无商铺名称");
		} else {
			shop_name.setText(shopsBean.getShop_name());
		}
		// Zero or negative counts display "0". For example, 12 shows "12" and -1 shows "0". The
		// level below follows the same rule.
		if (shopsBean.getDoneOrderNum() > 0) {

			service.setText(shopsBean.getDoneOrderNum() + "");

		} else {

			service.setText("0");
		}
		// An empty percentage leaves whatever text the layout already holds.
		if (!TextUtils.isEmpty(shopsBean.getNiceevalpercent())) {
			niceOrderPercent.setText(shopsBean.getNiceevalpercent());
		}
		if (shopsBean.getLevel() > 0) {
			level.setText(shopsBean.getLevel() + "");
		} else {
			level.setText("0");
		}
		if (TextUtils.isEmpty(shopsBean.getShop_mobile())) {
			shop_mobile.setText("暂未提供联系方式");
		} else {
			shop_mobile.setText(shopsBean.getShop_mobile());
		}
	}

	@Override
	protected void setEvent() {
		rl_layout.setOnClickListener(clickListener);
		edit_profile_layout.setOnClickListener(clickListener);
		collection_post_layout.setOnClickListener(clickListener);
		stores_back.setOnClickListener(clickListener);
		goto_skill.setOnClickListener(clickListener);
		contact_information.setOnClickListener(clickListener);
		distribution_mode_layout.setOnClickListener(clickListener);
		full_packet_mail_layout.setOnClickListener(clickListener);

		// Any update_store broadcast refetches and redraws the shop data.
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				dogetShops();
			}
		};
		// Registered through ctx and unregistered in onDestroy.
		ctx.registerReceiver(receiver, new IntentFilter(ACTION_UPDATE));
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The intent stays null for the back row and for unverified users on the skill row, so
			// nothing is started for them.
			Intent intent = null;
			switch (v.getId()) {
			case R.id.stores_back:
				// Sends an update_login_shop broadcast before finishing, so receivers of that
				// action can refresh.
				Intent intent1 = new Intent("update_login_shop");

				sendBroadcast(intent1);
				finish();
				break;
			case R.id.edit_profile_layout:
				intent = new Intent(ctx, EditProfileActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("shopsBean", shopsBean);
				intent.putExtras(bundle);
				break;
			case R.id.rl_layout:
				intent = new Intent(ctx, PersonalInformationActivity.class);
				Bundle bundle1 = new Bundle();
				bundle1.putSerializable("shopsBean", shopsBean);
				intent.putExtras(bundle1);
				break;
			case R.id.goto_skill:

				// Only status 2 or 4 may open skill settings. Any other status gets a prompt to
				// apply for real-name verification.
				if (JobnewApplication.user.getStatus() == 2
						|| JobnewApplication.user.getStatus() == 4) {

					intent = new Intent(ctx, SkillSettingActivity.class);
					
				} else {
					UIUtils.toast(ctx,"请先申请实名认证", Toast.LENGTH_SHORT);

				}

				break;
			case R.id.collection_post_layout:
				// These two rows return silently before the shop data has loaded. The other rows
				// pass shopsBean even while it is null.
				if (shopsBean == null) return;
				intent = new Intent(ctx,CardOrNewsActivity.class);
				intent.putExtra("user_id", shopsBean.getUser_id());
				
				break;
			case R.id.contact_information:
				if (shopsBean == null) return;
				intent = new Intent(ctx, EditContactInformationActivity.class);
				intent.putExtra("shop_id", shopsBean.getShop_id());
				break;
				case R.id.distribution_mode_layout:
					intent = new Intent(ctx, DistributionModeActivity.class);
					Bundle distrBundle = new Bundle();
					distrBundle.putSerializable("shopsBean", shopsBean);
					intent.putExtras(distrBundle);
					break;
				case R.id.full_packet_mail_layout:
					intent = new Intent(ctx, FullPacketMailActivity.class);
					Bundle fullBundle = new Bundle();
					fullBundle.putSerializable("shopsBean", shopsBean);
					intent.putExtras(fullBundle);
					break;
			default:
				break;
			}
			// Each case only builds its intent, and this single check starts it.
			if (intent != null) {
				startActivity(intent);
			}
		}
	};

	@Override
	protected void process() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters only when setEvent created a receiver.
		if (getReceiver() != null) {
			unregisterReceiver(receiver);
		}
	}

}
