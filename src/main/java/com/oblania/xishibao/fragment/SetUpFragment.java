/*
 * Shows the settings screen and sends each tapped row to its screen or action through one shared
 * click listener. initViews decides which rows appear from JobnewApplication.user: the sub-account
 * row by parent_id, the password and phone binding rows by which of account and user_id are set,
 * and the personal or enterprise block by status. A broadcast on ACTION_UPDATE hides the phone
 * binding row, and logging out removes the stored user and finishes the host activity.
 * getInstance() hands out one shared instance until release() clears it.
 */
package com.oblania.xishibao.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bryant.app.BaseFragment;
import com.bryant.utils.CacheUtils;
import com.oblania.app.JobnewApplication;
import com.oblania.xishibao.AboutActivity;
import com.oblania.xishibao.AuthenticationActivity;
import com.oblania.xishibao.BoundBankCardActivity;
import com.oblania.xishibao.ChangePasswordActivity;
import com.oblania.xishibao.PhoneVerificationActivity;
import com.oblania.xishibao.R;
import com.oblania.xishibao.SelectLoginRegisterActivity;
import com.oblania.xishibao.SubAccountManagmentActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 设置
 */
public class SetUpFragment extends BaseFragment {
	/** 静态的Fragment */
	public static SetUpFragment fragment;
	private RelativeLayout about_layout;
	private RelativeLayout eliminate_cache_layout;
	private RelativeLayout add_sub_account_layout;
	private RelativeLayout exit_current_account;
	private RelativeLayout personally_identifying_layout;
	private RelativeLayout phone_verification_layout;
	private RelativeLayout apply_enterprise_certification_layout;
	private RelativeLayout bound_bank_card_layout;
	private RelativeLayout update_password_layout;
	private LinearLayout personal_layout;
	private LinearLayout enterprise_layout;
	/**
	 * Registered against ctx in setEvent; getReceiver returns it, or null before then.
	 */
	public BroadcastReceiver receiver;
	public static final String ACTION_UPDATE = "update_set";
	public BroadcastReceiver getReceiver() {
		return receiver;
	}

	@Override
	protected int initLayout() {
		return R.layout.set_up;
	}

	@Override
	protected void initViews(View view) {
		enterprise_layout = (LinearLayout) view.findViewById(R.id.enterprise_layout);
		personal_layout = (LinearLayout) view.findViewById(R.id.personal_layout);
		about_layout = (RelativeLayout) view.findViewById(R.id.about_layout);
		eliminate_cache_layout = (RelativeLayout) view.findViewById(R.id.eliminate_cache_layout);
		apply_enterprise_certification_layout = (RelativeLayout) view.findViewById(R.id.apply_enterprise_certification_layout);
		add_sub_account_layout = (RelativeLayout) view.findViewById(R.id.add_sub_account_layout);
		// JobnewApplication.user and its parent_id must be set before the view is built, since
		// equals is called on the value; any parent_id other than "0" hides the sub-account row.
		if (!JobnewApplication.user.getParent_id().equals("0")) {
			// 非主账户则隐藏添加子账户
			add_sub_account_layout.setVisibility(View.GONE);
		}
		personally_identifying_layout = (RelativeLayout) view.findViewById(R.id.personally_identifying_layout);
		phone_verification_layout = (RelativeLayout) view.findViewById(R.id.phone_verification_layout);
		bound_bank_card_layout = (RelativeLayout) view.findViewById(R.id.bound_bank_card_layout);
		exit_current_account = (RelativeLayout) view.findViewById(R.id.exit_current_account);
		update_password_layout = (RelativeLayout) view.findViewById(R.id.update_password_layout);

		// Three cases: account and user_id both set shows the password row; only account set hides
		// phone binding; no account shows phone binding. For example, an account with an empty
		// user_id takes the second case, and the password row keeps its layout visibility.
		if (!TextUtils.isEmpty(JobnewApplication.user.getAccount()) && !TextUtils.isEmpty(JobnewApplication.user.getUser_id())) {
			update_password_layout.setVisibility(View.VISIBLE);
		} else if (!TextUtils.isEmpty(JobnewApplication.user.getAccount())) {
			phone_verification_layout.setVisibility(View.GONE);
		} else {
			phone_verification_layout.setVisibility(View.VISIBLE);
		}
		// Status 2 shows the personal block and 4 the enterprise block; any other status leaves
		// both as the layout sets them.
		if (JobnewApplication.user.getStatus() == 2) {
			personal_layout.setVisibility(View.VISIBLE);
		} else if (JobnewApplication.user.getStatus() == 4) {
			enterprise_layout.setVisibility(View.VISIBLE);
		}
		
	}

	@Override
	protected void setEvent() {
		about_layout.setOnClickListener(clickListener);
		eliminate_cache_layout.setOnClickListener(clickListener);
		apply_enterprise_certification_layout.setOnClickListener(clickListener);
		personally_identifying_layout.setOnClickListener(clickListener);
		add_sub_account_layout.setOnClickListener(clickListener);
		phone_verification_layout.setOnClickListener(clickListener);
		bound_bank_card_layout.setOnClickListener(clickListener);
		exit_current_account.setOnClickListener(clickListener);
		update_password_layout.setOnClickListener(clickListener);
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Any broadcast with this action hides the row; its extras are not read.
				phone_verification_layout.setVisibility(View.GONE);
			}
		};
		ctx.registerReceiver(receiver, new IntentFilter(
				ACTION_UPDATE));
	}

	@Override
	protected void process() {

	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Cases that only show a toast or clear the cache leave intent null, so nothing is
			// started after the switch.
			Intent intent = null;
			switch (v.getId()) {
			case R.id.personally_identifying_layout:
				// 个人认证
				intent = new Intent(ctx, AuthenticationActivity.class);
				intent.putExtra("tag", 3);
				intent.putExtra("explain", "");
				break;
			case R.id.apply_enterprise_certification_layout:
				// 申请企业认证
				intent = new Intent(ctx, AuthenticationActivity.class);
				intent.putExtra("tag", 3);
				intent.putExtra("explain", "");
				break;
			case R.id.add_sub_account_layout:
				// 添加子账号
				if (JobnewApplication.user.getParent_id().equals("0")) {
					if (!TextUtils.isEmpty(JobnewApplication.user.getAccount())) {
						intent = new Intent(ctx, SubAccountManagmentActivity.class);
					} else {
						Toast.makeText(ctx, "请绑定手机号！", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(ctx, "子账号没有添加账号的权限哟！", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.bound_bank_card_layout:
				// 绑定银行卡
				intent = new Intent(ctx, BoundBankCardActivity.class);
				break;

			case R.id.update_password_layout:
				// 修改密码
				intent = new Intent(ctx, ChangePasswordActivity.class);
				break;
			case R.id.phone_verification_layout:
				// 手机绑定
				intent = new Intent(ctx, PhoneVerificationActivity.class);
				break;
			case R.id.eliminate_cache_layout:
				// 清除缓存
				CacheUtils.getInstance().clear();
				Toast.makeText(ctx, "清除缓存成功", Toast.LENGTH_SHORT).show();
				break;
			case R.id.about_layout:
				// 关于
				intent = new Intent(ctx, AboutActivity.class);
				break;
			case R.id.exit_current_account:
				// Logout order: end the analytics profile, remove the saved user, set isFirst to
				// false, finish the host activity, and then start the login/register screen after
				// the switch.
				MobclickAgent.onProfileSignOff();
				// 退出当前账号
				preferenceUitl.remove("user");
				preferenceUitl.set("isFirst", false);
				intent = new Intent(ctx, SelectLoginRegisterActivity.class);
				getActivity().finish();
				break;
			default:
				break;
			}
			if (intent != null) {
				startActivity(intent);
			}
		}
	};

	/**
	 * 单例Fragment
	 */
	public static SetUpFragment getInstance() {
		// Creates the shared instance on the first call and returns the same object until
		// release() sets the field back to null.
		if (fragment == null)
			fragment = new SetUpFragment();
		return fragment;
	}

	public static void release() {
		fragment = null;
	}

}
