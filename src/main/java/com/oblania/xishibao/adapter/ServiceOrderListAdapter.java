/*
 * Binds a list of service orders to list rows and, depending on the tab number given to the
 * constructor, labels each row's buttons and wires them to confirmation dialogs, chat or other
 * screens. A button click records the row's order id and employer id in adapter fields, fills the
 * shared dialog view and shows it with an action code. When OK is pressed, dialogActionListener
 * reads those fields and the dialog's inputs, checks them, dismisses the dialog and forwards to
 * the OnOrderButtonListener, so setListener must be called before any dialog can be confirmed.
 * Forced cancellation first fetches the order's bond through getBond and opens its dialog only
 * from that request's success callback.
 */
package com.oblania.xishibao.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.bryant.utils.CommonUtils;
import com.oblania.app.JobnewApplication;
import com.oblania.bean.BondBean;
import com.oblania.bean.ServiceOrderBean;
import com.oblania.constant.Constant;
import com.oblania.parser.SingleDataResponse;
import com.oblania.utils.ImageLoderUtil;
import com.oblania.utils.OnOrderButtonListener;
import com.oblania.view.CustomContentDialog;
import com.oblania.xishibao.AddArbitrationOrderActivity;
import com.oblania.xishibao.R;
import com.oblania.xishibao.ServiceOrederDetailsActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ServiceOrderListAdapter extends BaseAdapter {
	/**
	 * Defaults to 0 until a radio button in the evaluation group is checked.
	 */
	private int evaluationLevel;		//当前被选中的评价
	/**
	 * Picks the button set in getView's switch (1, 5, 7, 8, 9, 15, 16 or 25) and is also passed to
	 * the detail screen as "index"; any other value leaves the buttons as inflated.
	 */
	private int index = 0;				//订单列表的下标
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * Callers fill this public list directly; getCount, getItem and getView read it without
	 * copying, so a position must be below its size.
	 */
	public List<ServiceOrderBean> data = new ArrayList<ServiceOrderBean>();
	private OnOrderButtonListener listener;
	/**
	 * Sent with every evaluation; nothing in this class changes it from "3".
	 */
	private String orderType = "3";	//订单类型
	public final static String two = "18";
	public final static String three ="3";
	public final static String one = "2";
	/**
	 * Written by a click handler just before its dialog opens, then read on OK.
	 */
	private String empUserId;							//雇主id
	/**
	 * Written by each click handler before its dialog or request, then read on OK and by getBond
	 * when it builds its request.
	 */
	private String orderId;								//订单id
	private RadioGroup evaluation_layout;
	/**
	 * Replaced on every getView call, together with dialogView and the widget fields below.
	 */
	CustomContentDialog mydialog;
	private EditText fill_edit;
	private EditText extended_time;
	private RadioButton praise_btn;
	private RadioButton comments_btn;
	private RadioButton bad_btn;
	private TextView dialogTitle,dialogContent;
	private View dialogView;
	/**
	 * Sent with the payment reminder; the tab-15 reminder button sets it to "3" before opening its
	 * dialog.
	 */
	private String method_type = "0";		//催款类型
	private RelativeLayout tiem_layout;
	 /**
	  * onOkClick calls this listener with no null check, so it has to be set before any dialog is
	  * confirmed.
	  */
	 public void setListener(OnOrderButtonListener listener) {
			this.listener = listener;
		}
	/**
	 * The action code passed to mydialog.show selects the case here: 1 cancel, 2 confirm sale, 3
	 * refund, 4 reminder, 5 extend time, 6 forced cancel, 7 set out, 8 service done, 9 delete, 10
	 * evaluate.
	 */
	private CustomContentDialog.OnDialogActionListener2 dialogActionListener = new CustomContentDialog.OnDialogActionListener2() {

		@Override
		public void onOkClick(View view,int what , Dialog ccd) {
			EditText edit = (EditText) view.findViewById(R.id.fill_edit);
			EditText extended_time = (EditText) view.findViewById(R.id.extended_time);
			TextView title = (TextView) view.findViewById(R.id.title);
			switch(what){
			case 1://取消交易
				// A blank or whitespace-only reason shows a toast and leaves the dialog open; only
				// a non-blank reason dismisses it and reaches the listener.
				if(TextUtils.isEmpty(edit.getText().toString().trim())){
					Toast.makeText(context,"请填写取消原因",Toast.LENGTH_SHORT).show();
				}else{
					ccd.dismiss();
					listener.onCancelOrder(edit.getText().toString().trim(), orderId);
				}
				break;
			case 2://确认出售
				ccd.dismiss();
				listener.onConfirmOrder(orderId);
				break;
			case 3://确认退款
				ccd.dismiss();
				listener.onConfirmationRefund(orderId);
				break;
			case 4://催款
				ccd.dismiss();
				listener.onReminderMoney(empUserId,orderId,method_type);
				break;
			case 5://延长发货时间
				int time=0;
				// The time is checked before the reason, so an empty or out-of-range time is
				// reported first.
				String timeStr=extended_time.getText().toString().trim();
				if(TextUtils.isEmpty(timeStr)){
					Toast.makeText(context,"请填写延长发货的时间！",Toast.LENGTH_SHORT).show();
				}else if(!TextUtils.isEmpty(timeStr)){
				    time=Integer.parseInt(timeStr);
					// Accepted range is 30 to 719 minutes: "45" passes, while "29" and "720" show
					// the toast. The three-digit input filter set in getView caps typed values at
					// 999.
					if (time<30||time>=720) {
						Toast.makeText(context,"可延长时间在30至720分钟,请仔细填写时间！",Toast.LENGTH_SHORT).show();
						// Leaves the switch with the dialog still showing, so the user can correct
						// the time.
						break;
					}
					if(TextUtils.isEmpty(edit.getText().toString().trim())){
						Toast.makeText(context,"请填写延长发货时间的原因！",Toast.LENGTH_SHORT).show();
					}else{					
					ccd.dismiss();
					listener.onExtendedTime(empUserId,orderId,edit.getText().toString().trim(),time);
					}
				}
				break;
			case 6://强制取消
				if(TextUtils.isEmpty(edit.getText().toString().trim())){
					Toast.makeText(context,"请填写取消原因",Toast.LENGTH_SHORT).show();
				}else{
					ccd.dismiss();
					// Passes the current user's id, the reason, the bond fetched by getBond, the
					// order id and a fixed "3".
					listener.onCompulsoryCancelOrder(JobnewApplication.user.getUser_id(), edit.getText().toString().trim(), bond, orderId, "3");
				}
				
				break;
			case 7://确认出发
				ccd.dismiss();
				listener.onStarting(orderId);
				break;
			case 8://服务完成
				ccd.dismiss();
				listener.onServiceCompletion(empUserId,orderId);
				break;
			case 9://删除订单
				ccd.dismiss();
				listener.onDelectOrder(orderId);
				break;
			case 10://评价
				System.out.println(evaluationLevel+"被选择");
				if(TextUtils.isEmpty(edit.getText().toString().trim())){
					Toast.makeText(context,"请填写评论原因",Toast.LENGTH_SHORT).show();
				}else if(((RadioGroup) view.findViewById(R.id.evaluation_layout)).getCheckedRadioButtonId() == -1){
					Toast.makeText(context,"请选择评价",Toast.LENGTH_SHORT).show();
				}else{
					ccd.dismiss();
					// The rating is sent as the decimal string of evaluationLevel.
					listener.onEvaluation(empUserId, edit.getText().toString().trim(), evaluationLevel+"", orderId, orderType);
				}
				break;
			}
		}
	};
	/**
	 * The index stays fixed for the adapter's life and selects one tab's buttons for every row.
	 */
	public ServiceOrderListAdapter(Context context,int index) {
		this.index = index;
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Final so that each click listener created below captures this row's order.
		final ServiceOrderBean bean = data.get(position);
		 // A new dialog and content view are built on every call and stored in fields; handlers
		 // created below use whatever these fields hold when they are clicked.
		 mydialog = new CustomContentDialog(context);
		 dialogView = mInflater.inflate(R.layout.dialog_connent, parent, false);
		 dialogTitle = (TextView) dialogView.findViewById(R.id.title);
		 dialogContent = (TextView) dialogView.findViewById(R.id.conent);
		 fill_edit = (EditText) dialogView.findViewById(R.id.fill_edit);
		 extended_time = (EditText) dialogView.findViewById(R.id.extended_time);
		 evaluation_layout=(RadioGroup) dialogView.findViewById(R.id.evaluation_layout);
		 tiem_layout=(RelativeLayout) dialogView.findViewById(R.id.tiem_layout);
		 praise_btn=(RadioButton) dialogView.findViewById(R.id.praise_btn);
		 comments_btn=(RadioButton) dialogView.findViewById(R.id.comments_btn);
		 bad_btn=(RadioButton) dialogView.findViewById(R.id.bad_btn);
		 // The rating sent with an evaluation: 5 praise, 3 middle, 0 bad.
		 evaluation_layout.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				evaluationLevel = checkedId == R.id.praise_btn ? 5 : checkedId == R.id.comments_btn ? 3 : 0;
			}
		 });
		 ViewHolder holder;
		// Rows are recycled: a new row is inflated and its widgets are cached in a ViewHolder tag,
		// while a reused row fetches that tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.service_order_list_item, parent, false);
			holder = new ViewHolder();
			holder.name_text = (TextView) convertView.findViewById(R.id.name_text);
			holder.date_text = (TextView) convertView.findViewById(R.id.date_text);
			holder.total_text = (TextView) convertView.findViewById(R.id.total_text);
			holder.pictur_img = (ImageView) convertView.findViewById(R.id.pictur_img);
			holder.theme_title = (TextView) convertView.findViewById(R.id.theme_title);
			holder.total_number_text = (TextView) convertView.findViewById(R.id.total_number_text);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.number = (TextView) convertView.findViewById(R.id.number);
			holder.compulsory_cancellation_button = (Button) convertView.findViewById(R.id.compulsory_cancellation_button);
			holder.one_button = (Button) convertView.findViewById(R.id.one_button);
			holder.two_button = (Button) convertView.findViewById(R.id.two_button);
			holder.three_button = (Button) convertView.findViewById(R.id.three_button);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only non-empty values are written, so an empty field keeps whatever text the row view
		// already has.
		if (!TextUtils.isEmpty(bean.getUser_name())) {
			holder.name_text.setText(bean.getUser_name());
		}
		if (!TextUtils.isEmpty(bean.getCreate_time())) {
			try {
				// parse reads only a leading year-month-day, so a value with a trailing time shows
				// just the date part; text that cannot be parsed is logged and left unshown.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd"); 
				Date endTime = formatter.parse(bean.getCreate_time()); 
				SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd");
				String nowTime = formatter1.format(endTime);
				holder.date_text.setText(nowTime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// An empty header path shows the bundled default image; otherwise the path is appended to
		// a fixed base address and loaded asynchronously.
		if (TextUtils.isEmpty(bean.getHeader_url())) {
			holder.pictur_img.setImageResource(R.drawable.default_img);
		} else {
			ImageLoader.getInstance().displayImage("http://images.example/"+bean.getHeader_url(), holder.pictur_img, ImageLoderUtil.getInstance().getoptions());
		}
		if (!TextUtils.isEmpty(bean.getBz())) {
			holder.theme_title.setText(bean.getBz());
		}
		if (!TextUtils.isEmpty(bean.getPrice())) {
			holder.price.setText("￥" + bean.getPrice());
		}
		
		// An empty quantity shows "0" in both the row count and the summary line.
		if (!TextUtils.isEmpty(bean.getServer_num())) {
			holder.number.setText("X" + bean.getServer_num());
			holder.total_number_text.setText("共" + bean.getServer_num() + "件商品");
		} else {
			holder.number.setText("0");
			holder.total_number_text.setText("共" + "0件商品");
		}
		// Total is unit price times quantity: a price of "12.5" with quantity "3" gives 37.5. It
		// stays 0 if either value is empty.
		Float allPrice = 0f;
		if (!TextUtils.isEmpty(bean.getPrice()) && !TextUtils.isEmpty(bean.getServer_num())) {
			allPrice = Float.parseFloat(bean.getPrice()) * Integer.parseInt(bean.getServer_num());
		}
		// Grey label and red amount are written as two font spans and rendered through
		// Html.fromHtml.
		holder.total_text.setText(Html.fromHtml("<font size=\"3\" color=\"grey\">" + "总额￥</font>" + "<font size=\"3\" color=\"red\">" + allPrice + "</font>"));
		// Each tab number gets its own labels, visibility and click handlers; tabs not listed keep
		// the row's previous setup.
		switch(index) {
		case 1:
			holder.one_button.setText("联系买家");
			holder.two_button.setText("取消");
			holder.three_button.setText("确认");
			// Cancel asks for a reason (action 1); confirm warns that the order can no longer be
			// cancelled (action 2).
			holder.two_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					dialogTitle.setVisibility(View.VISIBLE);
					dialogTitle.setText("取消交易");
					dialogContent.setVisibility(View.GONE);
					fill_edit.setVisibility(View.VISIBLE);
					fill_edit.setHint("请输入你取消的原因");
					orderId = bean.getOrder_id();
					mydialog.show(dialogView, dialogActionListener, 1);
				}

			});
			holder.three_button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogTitle.setText("确认出售？");
					dialogTitle.setVisibility(View.VISIBLE);
					dialogContent.setVisibility(View.VISIBLE);
					dialogContent.setText("确认后，买家付款你将不能取消该订单");
					fill_edit.setVisibility(View.GONE);
					orderId = bean.getOrder_id();
					mydialog.show(dialogView, dialogActionListener, 2);
				}
			});
			break;
		// Tab 5 shows forced cancel and service completion and hides the middle button.
		case 5:
			holder.compulsory_cancellation_button.setVisibility(View.VISIBLE);
			holder.compulsory_cancellation_button.setText("强制取消");
			holder.one_button.setText("联系买家");
			holder.two_button.setVisibility(View.GONE);
			holder.three_button.setText("服务完成");
			// Stores the ids first because getBond reads orderId to build its request.
			holder.compulsory_cancellation_button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					orderId = bean.getOrder_id();
					empUserId = bean.getEmp_user_id();
					// getBond asks for this order's bond and opens the dialog when it arrives.
					getBond(new Runnable() {

						@Override
						public void run() {
							// The dialog opens only when a bond value arrived; its text is turned
							// red to mark the deduction.
							if(!TextUtils.isEmpty(bond)){
								tiem_layout.setVisibility(View.GONE);
								dialogContent.setText("当前取消交易会被扣除"+bond+"元保证金，请谨慎操作！");
								dialogContent.setTextColor(Color.RED);
								dialogContent.setVisibility(View.VISIBLE);
								dialogTitle.setVisibility(View.VISIBLE);
								dialogTitle.setText("取消交易");
								evaluation_layout.setVisibility(View.GONE);
								fill_edit.setVisibility(View.VISIBLE);
								fill_edit.setHint("输入取消的原因！");
								mydialog.show(dialogView, dialogActionListener, 6);
							}
						}
					});
				}
			});
			// Service completion notifies the employer and uses action 8 with the stored employer
			// id.
			holder.three_button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogTitle.setText("服务完成？");
					dialogTitle.setVisibility(View.VISIBLE);
					dialogContent.setVisibility(View.VISIBLE);
					dialogContent.setText("雇主会收到你完成服务的提醒！");
					fill_edit.setVisibility(View.GONE);
					orderId = bean.getOrder_id();
					empUserId = bean.getEmp_user_id();
					mydialog.show(dialogView, dialogActionListener, 8);
				}
			});
			break;
		case 7:
			holder.one_button.setText("联系买家");
			holder.two_button.setText("删除");
			holder.three_button.setText("评价");
			// Evaluation hides the title and content and shows the rating group with a reason box
			// (action 10).
			holder.three_button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogTitle.setVisibility(View.GONE);
					dialogContent.setVisibility(View.GONE);
					evaluation_layout.setVisibility(View.VISIBLE);
					fill_edit.setVisibility(View.VISIBLE);
					fill_edit.setHint("写点什么吧,评论很重要！");
					orderId = bean.getOrder_id();
					empUserId = bean.getEmp_user_id();
					mydialog.show(dialogView, dialogActionListener, 10);
				}
			});
			// Delete confirms with a warning and sends action 9 with the order id.
			holder.two_button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogTitle.setText("确认删除？");
					dialogTitle.setVisibility(View.VISIBLE);
					dialogContent.setText("删除后你将看不到该订单！");
					dialogContent.setVisibility(View.VISIBLE);
					fill_edit.setVisibility(View.GONE);
					orderId = bean.getOrder_id();
					empUserId = bean.getEmp_user_id();
					mydialog.show(dialogView, dialogActionListener, 9);
				}
			});
			break;
		// Tab 8 keeps only a contact button, which opens a chat with the employer.
		case 8:
			holder.one_button.setVisibility(View.GONE);
			holder.two_button.setVisibility(View.GONE);
			holder.three_button.setText("联系买家");
			holder.three_button.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// Opens a private chat whose target is the employer id, then sets the
					// logged-in user's id, name and avatar and asks for that info to be attached
					// to messages.
					RongIM.getInstance().startPrivateChat(context, bean.getEmp_user_id(), bean.getUser_name());
					RongIM.getInstance().setCurrentUserInfo(new UserInfo(JobnewApplication.user.getUser_id(),JobnewApplication.user.getUser_name(),Uri.parse("http://images.example/"+JobnewApplication.user.getHeader_url())));
					RongIM.getInstance().setMessageAttachedUserInfo(true);

				}
			});
			break;
		case 9:
			holder.one_button.setText("联系买家");
			holder.two_button.setText("拒绝");
			holder.three_button.setText("确认退款");
			
			// Reject does not use the dialog; it opens the arbitration screen with the order id,
			// the employer id and type 2.
			holder.two_button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					orderId = bean.getOrder_id();
					empUserId = bean.getEmp_user_id();
					Intent intent = new Intent(context, AddArbitrationOrderActivity.class);
					intent.putExtra("orderId", orderId);
					intent.putExtra("empUserId", empUserId);
					intent.putExtra("type", 2);
					context.startActivity(intent);					
				}
			});
			// Confirm refund warns that the buyer gets the full amount and uses action 3.
			holder.three_button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogTitle.setText("确认退款？");
					dialogTitle.setVisibility(View.VISIBLE);
					dialogContent.setVisibility(View.VISIBLE);
					dialogContent.setText("买家会收到全部退款,如未收到退货请取消");
					fill_edit.setVisibility(View.GONE);
					orderId = bean.getOrder_id();
					empUserId = bean.getEmp_user_id();
					mydialog.show(dialogView, dialogActionListener, 3);
				}
			});
			break;
		case 15:
			holder.one_button.setText("联系买家");
			holder.two_button.setText("取消");
			holder.three_button.setText("催款");
			// Cancel works like tab 1's, asking for a reason under action 1.
			holder.two_button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogTitle.setVisibility(View.VISIBLE);
					dialogTitle.setText("取消交易");
					dialogTitle.setVisibility(View.VISIBLE);
					dialogContent.setVisibility(View.GONE);
					fill_edit.setVisibility(View.VISIBLE);
					fill_edit.setHint("请输入你取消的原因");
					orderId = bean.getOrder_id();
					mydialog.show(dialogView, dialogActionListener, 1);
				}
			});
			holder.three_button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Set before showing, so the reminder sent on OK carries "3".
					method_type = "3";
					dialogTitle.setText("确认催款？");
					dialogTitle.setVisibility(View.VISIBLE);
					dialogContent.setText("给买家发送付款提醒");
					dialogContent.setVisibility(View.VISIBLE);
					fill_edit.setVisibility(View.GONE);
					orderId = bean.getOrder_id();
					empUserId = bean.getEmp_user_id();
					mydialog.show(dialogView,dialogActionListener,4);
				}
			});
			break;
		case 16:
			holder.compulsory_cancellation_button.setVisibility(View.VISIBLE);
			holder.compulsory_cancellation_button.setText("强制取消");
			holder.one_button.setText("联系买家");
			holder.two_button.setText("延长时间");
			// "1" marks an order whose worker has already set out; its button is disabled with a
			// matching label.
			if("1".equals(bean.getIs_setout())){
				holder.three_button.setText("已出发");
				holder.three_button.setEnabled(false);
			}else{
				holder.three_button.setText("出发");
				// 复用的条目可能之前被禁用
				holder.three_button.setEnabled(true);
			}
			// Extend time shows the minutes row and a reason box and uses action 5.
			holder.two_button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					tiem_layout.setVisibility(View.VISIBLE);
					// Allows at most three characters in the minutes box.
					extended_time.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
					dialogContent.setText("可延长30至720分钟，需要雇主确认！");
					dialogContent.setVisibility(View.VISIBLE);
					dialogTitle.setVisibility(View.GONE);
					evaluation_layout.setVisibility(View.GONE);
					fill_edit.setVisibility(View.VISIBLE);
					fill_edit.setHint("输入延长发货时间的原因！");
					orderId = bean.getOrder_id();
					empUserId = bean.getEmp_user_id();
					mydialog.show(dialogView, dialogActionListener, 5);
				}
			});
			// Same bond-first forced cancel as tab 5, opened from getBond's callback with action
			// 6.
			holder.compulsory_cancellation_button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					orderId = bean.getOrder_id();
					empUserId = bean.getEmp_user_id();
					getBond(new Runnable() {

						@Override
						public void run() {
							if(!TextUtils.isEmpty(bond)){
								tiem_layout.setVisibility(View.GONE);
								dialogContent.setText("当前取消交易会被扣除"+bond+"元保证金，请谨慎操作！");
								dialogContent.setTextColor(Color.RED);
								dialogContent.setVisibility(View.VISIBLE);
								dialogTitle.setVisibility(View.VISIBLE);
								dialogTitle.setText("取消交易");
								evaluation_layout.setVisibility(View.GONE);
								fill_edit.setVisibility(View.VISIBLE);
								fill_edit.setHint("输入取消的原因！");
								mydialog.show(dialogView, dialogActionListener, 6);
							}
						}
					});
				}
			});
			// Set out notifies the employer and uses action 7.
			holder.three_button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogTitle.setText("确认出发？");
					dialogTitle.setVisibility(View.VISIBLE);
					dialogContent.setText("雇主会收到你出发的提醒");
					dialogContent.setVisibility(View.VISIBLE);
					fill_edit.setVisibility(View.GONE);
					orderId = bean.getOrder_id();
					empUserId = bean.getEmp_user_id();
					mydialog.show(dialogView, dialogActionListener, 7);
				}
			});
			break;
		// Tab 25 matches tab 8: only a contact button that opens a chat.
		case 25:
			holder.one_button.setVisibility(View.GONE);
			holder.two_button.setVisibility(View.GONE);
			holder.three_button.setText("联系买家");
			holder.three_button.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					
					RongIM.getInstance().startPrivateChat(context, bean.getEmp_user_id(), bean.getUser_name());
					RongIM.getInstance().setCurrentUserInfo(new UserInfo(JobnewApplication.user.getUser_id(),JobnewApplication.user.getUser_name(),Uri.parse("http://images.example/"+JobnewApplication.user.getHeader_url())));
					RongIM.getInstance().setMessageAttachedUserInfo(true);
				}
			});
			break;
		
		}
		// Tapping the row opens the detail screen with the tab index and this order's id.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("服务bean"+bean);
				Intent intent = new Intent(context, ServiceOrederDetailsActivity.class);
				intent.putExtra("index", index);
				intent.putExtra("order_id", bean.getOrder_id());
				context.startActivity(intent);
			}
		});
		// Set for every tab, including tabs 8 and 25 where this button is hidden.
		holder.one_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				RongIM.getInstance().startPrivateChat(context, bean.getEmp_user_id(), bean.getUser_name());
				RongIM.getInstance().setCurrentUserInfo(new UserInfo(JobnewApplication.user.getUser_id(),JobnewApplication.user.getUser_name(),Uri.parse("http://images.example/"+JobnewApplication.user.getHeader_url())));
				RongIM.getInstance().setMessageAttachedUserInfo(true);
			}
		});
		return convertView;
	}
	/**
	 * Non-null while a bond request is running; getBond starts no new request while it is set, and
	 * onTaskDone clears it.
	 */
	private NetworkTask networkTask;
	private String serverTime;
	/**
	 * Holds the price from the latest successful bond response; the forced-cancel dialog shows it
	 * and case 6 sends it.
	 */
	private String bond;
	/**
	 * 获取保证金
	 */
	private void getBond(final Runnable then) {
		if(!CommonUtils.isNetworkAvailable(context)){
			Toast.makeText(context,"无网络连接",Toast.LENGTH_SHORT).show();
		}else{
			if(networkTask == null) {
			   networkTask = NetworkTask.create(Constant.Url.BASE_URL).appendBody("type", "73").appendBody("order_type", "1").appendBody("order_id", orderId);
			   System.out.println("orderId="+orderId);
			   networkTask.doPost2(new NetworkTaskListener() {
				   
				@Override
				public void onTaskReady(NetworkTask task) {
				}

				@Override
				public void onTaskDone(NetworkTask task) {
					// Clearing the task here lets the next forced-cancel click start a new
					// request.
					networkTask = null;
				}
				
				@Override
				public void onTaskError(NetworkTask task, String error) {
					// The error text is shown as is, and then runs nothing.
					Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onTaskSuccess(NetworkTask task, String result) {
					 SingleDataResponse<BondBean> rs = SingleDataResponse.parse(result,BondBean.class);
					 System.out.println("保证金"+rs+"ddddddddd="+(rs.data != null ? rs.data.getPrice() : null));
					 // Code 100 is treated as success; any other code shows the server's message
					 // instead.
					 if(rs.code==100){
						 if(rs.data!=null){									 
							  // Shown in the dialog that then opens and sent with the cancel. On a
							  // code other than 100, or missing data, no dialog opens.
							  bond = rs.data.getPrice();
							  System.out.println("bond="+rs.data.getPrice());
							  then.run();
						}else{
							Toast.makeText(context, "没有数据" ,Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(context, rs.message,Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onTaskCanceled(NetworkTask task) {

				}
			});
			}
		}
		
	}
	
	
	/**
	 * Caches one row's widgets in the row's tag so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder {
		TextView name_text;
		TextView date_text;
		TextView total_text;
		ImageView pictur_img;
		TextView theme_title;
		TextView total_number_text;
		TextView price;
		TextView number;
		Button compulsory_cancellation_button;
		Button one_button;
		Button two_button;
		Button three_button;
	}

}
