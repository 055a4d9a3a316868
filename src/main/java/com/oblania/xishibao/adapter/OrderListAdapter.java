/*
 * Renders a list of orders as rows, each showing the receiver name, the order date, the total
 * price, the item count and a nested list of the order's items. Up to four action buttons are
 * shown per row. The constructor's initOrder chooses the outer branch, which sets the consignee
 * label and the buyer-reminder and review flags. Its index chooses the inner branch, which sets
 * the button texts and click handlers. A handler first stores the tapped row's ids in shared
 * fields, then opens either the shared content dialog or the shipping-choice sheet. The dialog's
 * OK listener switches on the numeric action code it was opened with and forwards the stored ids
 * and the typed input to the OnOrderButtonListener set through setListener.
 */
package com.oblania.xishibao.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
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
import com.oblania.bean.OrderBean;
import com.oblania.constant.Constant;
import com.oblania.parser.SingleDataResponse;
import com.oblania.utils.OnOrderButtonListener;
import com.oblania.view.CustomContentDialog;
import com.oblania.widget.ExpandableHeightListView;
import com.oblania.xishibao.AddArbitrationOrderActivity;
import com.oblania.xishibao.R;
import com.oblania.xishibao.ReleaseLogisticsActivity;
import com.oblania.xishibao.ReleasePicActivity;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * BaseAdapter whose rows change with the order status index and the order type initOrder given at
 * construction. The action callbacks go to whatever OnOrderButtonListener was set last.
 */
public class OrderListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	/**
	 * Body of the shared content dialog and its child views, all re-inflated on every getView
	 * call. Click handlers read these fields when they run, not when they are created. So each
	 * handler configures and shows the body built by the latest getView call, whichever row that
	 * call was for.
	 */
	private View view;
	private TextView dialogTitle, dialogContent;
	private EditText fill_edit, extended_time;
	private RadioGroup evaluation_layout;

	private RelativeLayout tiem_layout;
	private RadioButton praise_btn, comments_btn, bad_btn;
	private Context context;
	private OnOrderButtonListener listener;
	/**
	 * Replaced by a new dialog on every getView call. Like the body fields, a handler uses
	 * whichever instance is current when it is clicked.
	 */
	CustomContentDialog mydialog;
	/**
	 * Holds the bond request while it is running and is cleared in onTaskDone. getBond starts no
	 * new request while this is non-null.
	 */
	private NetworkTask networkTask;

	public void setListener(OnOrderButtonListener listener) {
		this.listener = listener;
	}

	/**
	 * indexEvaluation is the score of the radio button checked last, and evaluationLevel is a copy
	 * of it that is sent with a review. Both start at 0, the same value as the bad rating.
	 */
	private int indexEvaluation, evaluationLevel;

	private OrderCommodityAdapter commodityAdapter;

	/**
	 * Forwarded as an extra to both shipping activities. Only the modify-shipment handlers set it,
	 * and they set it to 1 before opening the sheet.
	 */
	private int editOrder = 0;
	
	public static final String one="2";
	public static final String three="1";
	public static final String four="17";

	/**
	 * Order status. The inner switch in getView matches it against the cases 1 to 4 and 7 to 9.
	 * Any other value leaves the buttons with their texts and listeners from the layout or from an
	 * earlier binding.
	 */
	private int index = 0;

	/**
	 * Order type. The outer switch in getView handles 1 and 2. Any other value skips all button
	 * setup, but the header, total and item list are still bound.
	 */
	private int initOrder = 0;

	/**
	 * 
	 * @param context
	 * @param index
	 *            订单状态索引
	 * @param initOrder
	 *            订单类型
	 */
	public OrderListAdapter(Context context, int index, int initOrder) {
		// Both values are fixed for the adapter's lifetime and apply to every row. A list that
		// mixes statuses or types needs separate adapters. The context is kept for inflating rows,
		// starting activities and showing toasts.
		this.index = index;
		this.initOrder = initOrder;
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Backing list that callers fill directly. The adapter never copies it, so callers must call
	 * notifyDataSetChanged after changing it.
	 */
	public List<OrderBean> data = new ArrayList<OrderBean>();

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
		// The position is used as the id, so ids are not stable when items are inserted or
		// removed.
		return position;
	}

	/**
	 * Context passed from a row's click handler to the dialog listener and to showReleaseDialog.
	 * Handlers write these just before opening a dialog, so at OK time they describe the last row
	 * whose button was tapped. bond is set only by a successful getBond response.
	 */
	private String orderId, empUserId, bond;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// The order for this position. Every click handler below captures it as a final local,
		// unlike the dialog fields.
		final OrderBean orderBean = data.get(position);

		// A new dialog and a freshly inflated body are created for each row bound, before the row
		// itself is prepared.
		mydialog = new CustomContentDialog(context);
		view = mInflater.inflate(R.layout.dialog_connent, parent, false);

		dialogTitle = (TextView) view.findViewById(R.id.title);
		dialogContent = (TextView) view.findViewById(R.id.conent);
		fill_edit = (EditText) view.findViewById(R.id.fill_edit);
		extended_time = (EditText) view.findViewById(R.id.extended_time);
		evaluation_layout = (RadioGroup) view.findViewById(R.id.evaluation_layout);
		tiem_layout = (RelativeLayout) view.findViewById(R.id.tiem_layout);
		praise_btn = (RadioButton) view.findViewById(R.id.praise_btn);
		comments_btn = (RadioButton) view.findViewById(R.id.comments_btn);
		bad_btn = (RadioButton) view.findViewById(R.id.bad_btn);
		// All three rating buttons share one listener, which records the score of whichever button
		// becomes checked.
		praise_btn.setOnCheckedChangeListener(checkedChangeListener);
		comments_btn.setOnCheckedChangeListener(checkedChangeListener);
		bad_btn.setOnCheckedChangeListener(checkedChangeListener);

		final ViewHolder holder;
		// Standard holder pattern. Child views are looked up only when a new row is inflated, and
		// a recycled row keeps its holder in the view tag. Texts, visibilities and listeners set
		// below also remain on a recycled row unless a later binding overwrites them.
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.order_list_item, parent, false);
			holder = new ViewHolder();
			// 收货人名称
			holder.name_text = (TextView) convertView.findViewById(R.id.name_text);
			// 时间
			holder.date_text = (TextView) convertView.findViewById(R.id.date_text);
			// 总价格
			holder.total_text = (TextView) convertView.findViewById(R.id.total_text);
			// 商品列表
			holder.commodityListView = (ExpandableHeightListView) convertView
					.findViewById(R.id.commodity_details_listview);
			holder.commodityListView.setExpanded(true);

			holder.consignee = (TextView) convertView.findViewById(R.id.consignee);

			holder.total_number_text = (TextView) convertView.findViewById(R.id.total_number_text);

			holder.compulsory_cancellation_button = (Button) convertView
					.findViewById(R.id.compulsory_cancellation_button);

			holder.one_button = (Button) convertView.findViewById(R.id.one_button);

			holder.two_button = (Button) convertView.findViewById(R.id.two_button);

			holder.three_button = (Button) convertView.findViewById(R.id.three_button);

			// The holder is stored in the tag so the else branch can get it back without calling
			// findViewById again.
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 设置数据
		if (!TextUtils.isEmpty(orderBean.getReceive_username())) {
			holder.name_text.setText(orderBean.getReceive_username());
		}

		if (!TextUtils.isEmpty(orderBean.getOrder_time())) {

			try {
				// Parsing and re-formatting with the same pattern keeps only the date part.
				// parse(String) reads just the leading date fields and ignores any trailing time
				// text, and format then writes out only the date.
				Date date = new SimpleDateFormat("yyyy-MM-dd").parse(orderBean.getOrder_time());
				String nowTime = new SimpleDateFormat("yyyy-MM-dd").format(date);
				holder.date_text.setText(nowTime);
			} catch (ParseException e) {
				// When parsing fails, the exception is only printed and date_text keeps whatever
				// it showed before.
				e.printStackTrace();
			}

		}

		// Two font spans: the label "总额￥" in grey, then the price from getAllprice in red, joined
		// without a space.
		holder.total_text.setText(Html.fromHtml("<font size=\"3\" color=\"grey\">总额￥</font>"
				+ "<font size=\"3\" color=\"red\">"+orderBean.getAllprice()+"</font>"));

		// For example, a produce number of 3 gives "共3件商品".
		holder.total_number_text.setText("共" + orderBean.getProduce_num() + "件商品");

		// The initOrder 1 and 2 branches share most of their status cases. They differ in the
		// reminder method_type ("1" or "2"), in the review orderType, and in initOrder 2's
		// deposit-refund button for statuses 7 and 8.
		switch (initOrder) {
		case 1:
			holder.consignee.setText("收货人：");
			// Status 1 offers cancel (dialog code 1) and confirm sale (code 2). Each button's
			// dialog layout is set up right before the dialog is shown.
			switch (index) {

			case 1:
				holder.one_button.setText("联系买家");
				holder.two_button.setText("取消");
				holder.three_button.setText("确认");
				// 取消订单
				holder.two_button.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogTitle.setVisibility(View.VISIBLE);
						dialogTitle.setText("取消交易");
						dialogContent.setVisibility(View.GONE);
						fill_edit.setVisibility(View.VISIBLE);
						fill_edit.setHint("请输入你取消的原因");
						// Stores the order id for dialogActionListener, which receives only the
						// view, the code and the dialog, and reads the id from this field.
						orderId = orderBean.getOrder_id();
						// 点击弹框
						mydialog.show(view, dialogActionListener, 1);

					}

				});
				// 确认订单
				holder.three_button.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogTitle.setText("确认出售？");
						dialogTitle.setVisibility(View.VISIBLE);
						dialogContent.setVisibility(View.VISIBLE);
						dialogContent.setText("确认后，买家付款你将不能取消该订单");
						fill_edit.setVisibility(View.GONE);
						orderId = orderBean.getOrder_id();
						// 点击弹框
						mydialog.show(view, dialogActionListener, 2);

					}

				});

				break;

			case 2:
				holder.one_button.setText("联系买家");
				holder.two_button.setText("取消");
				holder.three_button.setText("催款");
				// 取消订单
				holder.two_button.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogTitle.setVisibility(View.VISIBLE);
						dialogTitle.setText("取消交易");
						dialogTitle.setVisibility(View.VISIBLE);
						dialogContent.setVisibility(View.GONE);
						fill_edit.setVisibility(View.VISIBLE);
						fill_edit.setHint("请输入你取消的原因");
						orderId = orderBean.getOrder_id();

						// 点击弹框
						mydialog.show(view, dialogActionListener, 1);

					}

				});

				// 催款
				holder.three_button.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogTitle.setText("确认催款？");
						dialogTitle.setVisibility(View.VISIBLE);
						dialogContent.setText("给买家发送付款提醒");
						dialogContent.setVisibility(View.VISIBLE);
						fill_edit.setVisibility(View.GONE);
						orderId = orderBean.getOrder_id();
						empUserId = orderBean.getEmp_user_id();
						// Sent as the third argument of onReminderMoney when code 4 is confirmed.
						// It is "1" for initOrder 1 and "2" for initOrder 2.
						method_type = "1";
						// 点击弹框
						mydialog.show(view, dialogActionListener, 4);

					}

				});

				break;
			case 3:

				// Statuses 3 and 4 show the force-cancel button. No other branch hides it again,
				// so its visibility stays with the recycled row.
				holder.compulsory_cancellation_button.setVisibility(View.VISIBLE);
				holder.compulsory_cancellation_button.setText("强制取消");
				holder.one_button.setText("联系买家");
				holder.two_button.setText("延长时间");
				holder.three_button.setText("发货");

				// 延长时间
				holder.two_button.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						tiem_layout.setVisibility(View.VISIBLE);
						// Limits the hours field to three characters. The OK handler then accepts
						// only values from 1 to 11.
						extended_time.setFilters(new InputFilter[] { new InputFilter.LengthFilter(3) });
						dialogContent.setText("可延长1至11个小时，需要雇主确认！");
						dialogContent.setVisibility(View.VISIBLE);
						dialogTitle.setVisibility(View.GONE);
						evaluation_layout.setVisibility(View.GONE);
						fill_edit.setVisibility(View.VISIBLE);
						fill_edit.setHint("输入延长发货时间的原因！");
						orderId = orderBean.getOrder_id();
						empUserId = orderBean.getEmp_user_id();
						// 点击弹框
						mydialog.show(view, dialogActionListener, 5);

					}

				});

				// 强制取消
				holder.compulsory_cancellation_button.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						orderId = orderBean.getOrder_id();
						empUserId = orderBean.getEmp_user_id();
						// The forced-cancel dialog opens only after the bond has been fetched. It
						// opens inside the callback, which runs only when the server answers with
						// code 100 and data. Otherwise a toast is shown and no dialog appears.
						getBond(new Runnable() {

							@Override
							public void run() {
								// If the server returns an empty price, the click does nothing
								// more. The dialog is not shown and no message appears.
								if (!TextUtils.isEmpty(bond)) {
									tiem_layout.setVisibility(View.GONE);
									dialogContent.setText("当前取消交易会被扣除" + bond + "元保证金，请谨慎操作！");
									dialogContent.setTextColor(Color.RED);
									dialogContent.setVisibility(View.VISIBLE);
									dialogTitle.setVisibility(View.VISIBLE);
									dialogTitle.setText("取消交易");
									evaluation_layout.setVisibility(View.GONE);
									fill_edit.setVisibility(View.VISIBLE);
									fill_edit.setHint("输入取消的原因！");
									mydialog.show(view, dialogActionListener, 6);
								}
							}
						});
					}

				});

				// 发货
				holder.three_button.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						orderId = orderBean.getOrder_id();
						empUserId = orderBean.getEmp_user_id();
						// The ids are stored first because showReleaseDialog reads orderId and
						// empUserId when its options are tapped.
						showReleaseDialog();
					}

				});

				break;
			case 4:
				holder.compulsory_cancellation_button.setVisibility(View.VISIBLE);
				holder.compulsory_cancellation_button.setText("强制取消");
				holder.one_button.setText("联系买家");
				holder.two_button.setVisibility(View.GONE);
				holder.three_button.setText("修改发货");

				// 修改发货
				holder.three_button.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Marks the shipment as an edit for the activity opened from the sheet.
						// The fresh-shipment handlers leave the field as it is.
						editOrder = 1;
						orderId = orderBean.getOrder_id();
						empUserId = orderBean.getEmp_user_id();
						showReleaseDialog();
					}

				});
				// 强制取消
				holder.compulsory_cancellation_button.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						orderId = orderBean.getOrder_id();
						empUserId = orderBean.getEmp_user_id();
						getBond(new Runnable() {

							@Override
							public void run() {
								if (!TextUtils.isEmpty(bond)) {
									tiem_layout.setVisibility(View.GONE);
									dialogContent.setText("当前取消交易会被扣除" + bond + "元保证金，请谨慎操作！");
									dialogContent.setTextColor(Color.RED);
									dialogContent.setVisibility(View.VISIBLE);
									dialogTitle.setVisibility(View.VISIBLE);
									dialogTitle.setText("取消交易");
									evaluation_layout.setVisibility(View.GONE);
									fill_edit.setVisibility(View.VISIBLE);
									fill_edit.setHint("输入取消的原因！");
									mydialog.show(view, dialogActionListener, 6);
								}
							}
						});
					}

				});

				break;
			case 7:
				holder.one_button.setText("联系买家");
				holder.two_button.setText("删除");
				holder.three_button.setText("评价");

				// 评价
				holder.three_button.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogTitle.setVisibility(View.GONE);
						dialogContent.setVisibility(View.GONE);
						evaluation_layout.setVisibility(View.VISIBLE);
						fill_edit.setVisibility(View.VISIBLE);
						fill_edit.setHint("写点什么吧,评论很重要！");
						orderId = orderBean.getOrder_id();
						empUserId = orderBean.getEmp_user_id();
						// Sent as the last argument of onEvaluation. It is "1" in the initOrder 1
						// branch and "2" in the initOrder 2 branch.
						orderType = "1";
						// 点击评论弹框
						mydialog.show(view, dialogActionListener, 10);

					}

				});

				// 删除
				holder.two_button.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						System.out.println("pos=============================" + position);
						dialogTitle.setText("确认删除？");
						dialogTitle.setVisibility(View.VISIBLE);
						dialogContent.setText("删除后你将看不到该订单！");
						dialogContent.setVisibility(View.VISIBLE);
						evaluation_layout.setVisibility(View.GONE);
						fill_edit.setVisibility(View.GONE);
						orderId = orderBean.getOrder_id();
						empUserId = orderBean.getEmp_user_id();
						// 点击弹框
						mydialog.show(view, dialogActionListener, 9);

					}

				});

				break;
			case 8:
				holder.one_button.setText("联系买家");
				// Status 8 under initOrder 1 leaves only the contact button, which is wired after
				// the switch for every row.
				holder.two_button.setVisibility(View.GONE);
				holder.three_button.setVisibility(View.GONE);

				break;
			case 9:
				holder.one_button.setText("联系买家");
				holder.two_button.setText("拒绝");
				holder.three_button.setText("确认退款");

				// 拒绝
				holder.two_button.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// 跳转
						Intent intent = new Intent(context, AddArbitrationOrderActivity.class);
						// Rejecting a refund does not use the dialog. It opens the arbitration
						// screen with the order id, the buyer id and a fixed type of 1.
						intent.putExtra("orderId", orderBean.getOrder_id());
						intent.putExtra("empUserId", orderBean.getEmp_user_id());
						intent.putExtra("type", 1);
						context.startActivity(intent);

					}

				});
				// 确认退款
				holder.three_button.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						dialogTitle.setText("确认退款？");
						dialogTitle.setVisibility(View.VISIBLE);
						dialogContent.setVisibility(View.VISIBLE);
						dialogContent.setText("买家会收到全部退款,如未收到退货请取消");
						fill_edit.setVisibility(View.GONE);
						orderId = orderBean.getOrder_id();
						// 点击弹框
						mydialog.show(view, dialogActionListener, 3);

					}

				});

				break;

			default:
				break;
			}
			break;

		case 2:

			holder.consignee.setText("收货人：");
			switch (index) {

			case 1:
				holder.one_button.setText("联系买家");
				holder.two_button.setText("取消");
				holder.three_button.setText("确认");
				// 取消订单
				holder.two_button.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogTitle.setVisibility(View.VISIBLE);
						dialogTitle.setText("取消交易");
						dialogContent.setVisibility(View.GONE);
						fill_edit.setVisibility(View.VISIBLE);
						fill_edit.setHint("请输入你取消的原因");
						orderId = orderBean.getOrder_id();
						// 点击弹框
						mydialog.show(view, dialogActionListener, 1);

					}

				});
				// 确认订单
				holder.three_button.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogTitle.setText("确认出售？");
						dialogTitle.setVisibility(View.VISIBLE);
						dialogContent.setVisibility(View.VISIBLE);
						dialogContent.setText("确认后，买家付款你将不能取消该订单");
						fill_edit.setVisibility(View.GONE);
						orderId = orderBean.getOrder_id();
						// 点击弹框
						mydialog.show(view, dialogActionListener, 2);

					}

				});

				break;

			case 2:
				holder.one_button.setText("联系买家");
				holder.two_button.setText("取消");
				holder.three_button.setText("催款");
				// 取消订单
				holder.two_button.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogTitle.setVisibility(View.VISIBLE);
						dialogTitle.setText("取消交易");
						dialogTitle.setVisibility(View.VISIBLE);
						dialogContent.setVisibility(View.GONE);
						fill_edit.setVisibility(View.VISIBLE);
						fill_edit.setHint("请输入你取消的原因");
						orderId = orderBean.getOrder_id();

						// 点击弹框
						mydialog.show(view, dialogActionListener, 1);

					}

				});

				// 催款
				holder.three_button.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogTitle.setText("确认催款？");
						dialogTitle.setVisibility(View.VISIBLE);
						dialogContent.setText("给买家发送付款提醒");
						dialogContent.setVisibility(View.VISIBLE);
						fill_edit.setVisibility(View.GONE);
						orderId = orderBean.getOrder_id();
						empUserId = orderBean.getEmp_user_id();
						// Same reminder flow as in the initOrder 1 branch, but it marks the
						// request with method type "2".
						method_type = "2";
						// 点击弹框
						mydialog.show(view, dialogActionListener, 4);

					}

				});

				break;
			case 3:

				holder.compulsory_cancellation_button.setVisibility(View.VISIBLE);
				holder.compulsory_cancellation_button.setText("强制取消");
				holder.one_button.setText("联系买家");
				holder.two_button.setText("延长时间");
				holder.three_button.setText("发货");

				// 发货
				holder.three_button.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						orderId = orderBean.getOrder_id();
						empUserId = orderBean.getEmp_user_id();
						// 填写物流弹框
						showReleaseDialog();
					}

				});

				// 延长时间
				holder.two_button.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						tiem_layout.setVisibility(View.VISIBLE);
						extended_time.setFilters(new InputFilter[] { new InputFilter.LengthFilter(3) });
						dialogContent.setText("可延长1至11个小时，需要雇主确认！");
						dialogContent.setVisibility(View.VISIBLE);
						dialogTitle.setVisibility(View.GONE);
						evaluation_layout.setVisibility(View.GONE);
						fill_edit.setVisibility(View.VISIBLE);
						fill_edit.setHint("输入延长发货时间的原因！");
						orderId = orderBean.getOrder_id();
						empUserId = orderBean.getEmp_user_id();
						// 点击弹框
						mydialog.show(view, dialogActionListener, 5);

					}

				});

				// 强制取消
				holder.compulsory_cancellation_button.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						orderId = orderBean.getOrder_id();
						empUserId = orderBean.getEmp_user_id();
						getBond(new Runnable() {

							@Override
							public void run() {
								if (!TextUtils.isEmpty(bond)) {
									tiem_layout.setVisibility(View.GONE);
									dialogContent.setText("当前取消交易会被扣除" + bond + "元保证金，请谨慎操作！");
									dialogContent.setTextColor(Color.RED);
									dialogContent.setVisibility(View.VISIBLE);
									dialogTitle.setVisibility(View.VISIBLE);
									dialogTitle.setText("取消交易");
									evaluation_layout.setVisibility(View.GONE);
									fill_edit.setVisibility(View.VISIBLE);
									fill_edit.setHint("输入取消的原因！");
									mydialog.show(view, dialogActionListener, 6);
								}
							}
						});
					}

				});

				break;
			case 4:
				holder.compulsory_cancellation_button.setVisibility(View.VISIBLE);
				holder.compulsory_cancellation_button.setText("强制取消");
				holder.one_button.setText("联系买家");
				holder.two_button.setVisibility(View.GONE);
				holder.three_button.setText("修改发货");

				// 修改发货
				holder.three_button.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						editOrder = 1;
						orderId = orderBean.getOrder_id();
						empUserId = orderBean.getEmp_user_id();
						showReleaseDialog();
					}

				});

				// 强制取消
				holder.compulsory_cancellation_button.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						orderId = orderBean.getOrder_id();
						empUserId = orderBean.getEmp_user_id();
						getBond(new Runnable() {

							@Override
							public void run() {
								if (!TextUtils.isEmpty(bond)) {
									tiem_layout.setVisibility(View.GONE);
									dialogContent.setText("当前取消交易会被扣除" + bond + "元保证金，请谨慎操作！");
									dialogContent.setTextColor(Color.RED);
									dialogContent.setVisibility(View.VISIBLE);
									dialogTitle.setVisibility(View.VISIBLE);
									dialogTitle.setText("取消交易");
									evaluation_layout.setVisibility(View.GONE);
									fill_edit.setVisibility(View.VISIBLE);
									fill_edit.setHint("输入取消的原因！");
									mydialog.show(view, dialogActionListener, 6);
								}
							}
						});
					}

				});

				break;
			case 7:
				holder.one_button.setText("联系买家");
				// Both fields are checked with isEmpty first so that equals is never called on
				// null. The deposit button appears only when is_return is "0" and the deposit
				// request is "apply". In every other case it is hidden.
				if (!TextUtils.isEmpty(orderBean.getIs_return())
						&& !TextUtils.isEmpty(orderBean.getApply_return_deposit())) {
					if (orderBean.getIs_return().equals("0") && orderBean.getApply_return_deposit().equals("apply")) {
						holder.two_button.setVisibility(View.VISIBLE);
						holder.two_button.setText("退押金");
					} else {
						holder.two_button.setVisibility(View.GONE);
					}
				} else {
					holder.two_button.setVisibility(View.GONE);
				}

				holder.three_button.setText("评价");

				// 评价
				holder.three_button.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogTitle.setVisibility(View.GONE);
						dialogContent.setVisibility(View.GONE);
						evaluation_layout.setVisibility(View.VISIBLE);
						fill_edit.setVisibility(View.VISIBLE);
						// the deposit dialog shares fill_edit: text input again, without its price
						fill_edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
						fill_edit.setText("");
						fill_edit.setHint("写点什么吧,评论很重要！");
						orderId = orderBean.getOrder_id();
						empUserId = orderBean.getEmp_user_id();
						orderType = "2";
						// 点击评论弹框
						mydialog.show(view, dialogActionListener, 10);

					}

				});

				// 退押金
				holder.two_button.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogTitle.setText("确认退押金？");
						dialogTitle.setVisibility(View.VISIBLE);
						evaluation_layout.setVisibility(View.GONE);
						dialogContent.setVisibility(View.VISIBLE);
						fill_edit.setVisibility(View.VISIBLE);
						// DigitsKeyListener(false, true) accepts unsigned decimal numbers, such as
						// 12.5 but not -3, in the shared field. The review handler puts plain text
						// input back before reusing the field.
						fill_edit.setKeyListener(new DigitsKeyListener(false, true));
						// A known return price is filled in as editable text. Otherwise the field
						// only shows a hint, and OK then rejects it while it is still empty.
						if (!TextUtils.isEmpty(orderBean.getReturnPrice())) {
							fill_edit.setText(orderBean.getReturnPrice());
						} else {
							fill_edit.setHint("输入需要退换的押金!");
						}
						orderId = orderBean.getOrder_id();
						empUserId = orderBean.getEmp_user_id();
						// 点击弹框
						mydialog.show(view, dialogActionListener, 11);

					}

				});

				break;
			case 8:
				holder.one_button.setText("联系买家");
				holder.two_button.setText("删除");
				if (!TextUtils.isEmpty(orderBean.getIs_return())
						&& !TextUtils.isEmpty(orderBean.getApply_return_deposit())) {
					if (orderBean.getIs_return().equals("0") && orderBean.getApply_return_deposit().equals("apply")) {
						// Under status 8 the deposit action uses the third button, because the
						// second is the delete button.
						holder.three_button.setVisibility(View.VISIBLE);
						holder.three_button.setText("退押金");
					} else {
						holder.three_button.setVisibility(View.GONE);
					}
				} else {
					holder.three_button.setVisibility(View.GONE);
				}

				// 删除
				holder.two_button.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogTitle.setText("确认删除？");
						dialogTitle.setVisibility(View.VISIBLE);
						dialogContent.setText("删除后你将看不到该订单！");
						evaluation_layout.setVisibility(View.GONE);
						dialogContent.setVisibility(View.VISIBLE);
						fill_edit.setVisibility(View.GONE);
						orderId = orderBean.getOrder_id();
						empUserId = orderBean.getEmp_user_id();
						// 点击弹框
						mydialog.show(view, dialogActionListener, 9);

					}

				});

				// 退押金
				holder.three_button.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogTitle.setText("确认退押金？");
						dialogTitle.setVisibility(View.VISIBLE);
						evaluation_layout.setVisibility(View.GONE);
						dialogContent.setVisibility(View.VISIBLE);
						fill_edit.setVisibility(View.VISIBLE);
						fill_edit.setKeyListener(new DigitsKeyListener(false, true));
						if (!TextUtils.isEmpty(orderBean.getReturnPrice())) {
							fill_edit.setText(orderBean.getReturnPrice());
						} else {
							fill_edit.setHint("输入需要退换的押金!");
						}
						orderId = orderBean.getOrder_id();
						empUserId = orderBean.getEmp_user_id();
						// 点击弹框
						mydialog.show(view, dialogActionListener, 11);

					}

				});

				break;
			case 9:
				holder.one_button.setText("联系买家");
				holder.two_button.setText("拒绝");
				holder.three_button.setText("确认退款");

				// 拒绝
				holder.two_button.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// 跳转
						Intent intent = new Intent(context, AddArbitrationOrderActivity.class);
						intent.putExtra("orderId", orderBean.getOrder_id());
						intent.putExtra("empUserId", orderBean.getEmp_user_id());
						intent.putExtra("type", 1);
						context.startActivity(intent);

					}

				});

				// 确认退款
				holder.three_button.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						dialogTitle.setText("确认退款？");
						dialogTitle.setVisibility(View.VISIBLE);
						dialogContent.setVisibility(View.VISIBLE);
						dialogContent.setText("买家会收到全部退款,如未收到退货请取消");
						fill_edit.setVisibility(View.GONE);
						orderId = orderBean.getOrder_id();
						// 点击弹框
						mydialog.show(view, dialogActionListener, 3);

					}

				});

				break;

			default:
				break;
			}

			break;

		default:
			break;
		}

		// 商品列表
		commodityAdapter = new OrderCommodityAdapter(context, index, initOrder);
		holder.commodityListView.setAdapter(commodityAdapter);

		// The nested item list is disabled and set not clickable, so its rows take no taps of
		// their own.
		holder.commodityListView.setEnabled(false);
		holder.commodityListView.setClickable(false);

		// The item list is refreshed from the order's produce list on every bind.
		commodityAdapter.data.clear();
		commodityAdapter.data.addAll(orderBean.getProduceList());
		commodityAdapter.notifyDataSetChanged();

		// 联系买家
		holder.one_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Opens a private chat with the buyer's user id, with the receiver name as the
				// chat title.
				RongIM.getInstance().startPrivateChat(context, orderBean.getEmp_user_id(),
						orderBean.getReceive_username());
				// Sets the current user's id, name and avatar URI from the logged-in application
				// user. The avatar URI is the user's header path appended to a fixed image host.
				RongIM.getInstance().setCurrentUserInfo(new UserInfo(JobnewApplication.user.getUser_id(),
						JobnewApplication.user.getUser_name(),
						Uri.parse("http://images.example/" + JobnewApplication.user.getHeader_url())));// 设置当前的用户信息
				RongIM.getInstance().setMessageAttachedUserInfo(true);// 设置消息体中是否添加用户信息
			}
		});

		return convertView;

	}

	/**
	 * dialog点击监听
	 */
	private CustomContentDialog.OnDialogActionListener2 dialogActionListener = new CustomContentDialog.OnDialogActionListener2() {

		@Override
		public void onOkClick(View view, int what, Dialog ccd) {
			// The inputs are found in the view passed to the callback, which is the body that was
			// given to show, not in the adapter's fields.
			EditText edit = (EditText) view.findViewById(R.id.fill_edit);
			EditText extendedEdit = (EditText) view.findViewById(R.id.extended_time);
			TextView view1 = (TextView) view.findViewById(R.id.title);
			switch (what) {
			// 取消交易
			case 1:
				// The trimmed reason is required. When it is blank, a toast appears and the dialog
				// stays open so the user can type one.
				if (TextUtils.isEmpty(edit.getText().toString().trim())) {
					Toast.makeText(context, "请填写取消原因", Toast.LENGTH_SHORT).show();
				} else {
					ccd.dismiss();
					listener.onCancelOrder(edit.getText().toString().trim(), orderId);
				}
				break;
			// 确认出售
			case 2:
				ccd.dismiss();
				// Confirming a sale sends the fixed status string "2" with the stored order id.
				listener.onDetermineOrder("2", orderId);
				break;

			// 确认退款
			case 3:
				ccd.dismiss();
				listener.onConfirmationRefund(orderId);
				break;

			// 确认催款
			case 4:
				ccd.dismiss();
				// Sends the stored buyer id, order id and method type. These were set by the
				// reminder button just before the dialog opened.
				listener.onReminderMoney(empUserId, orderId, method_type);
				break;

			// 延长发货时间
			case 5:
				// The hours and the reason are checked in order, and each check breaks out with a
				// toast and leaves the dialog open.
				String time = extendedEdit.getText().toString().trim();
				int timeInt = 0;
				if (TextUtils.isEmpty(time)) {
					Toast.makeText(context, "请填写延长发货的时间！", Toast.LENGTH_SHORT).show();
					break;
				}
				if (!TextUtils.isEmpty(time)) {
					// parseInt reads up to three characters here because of the length filter set
					// when the dialog was opened.
					timeInt = Integer.parseInt(time);
					// Only 1 to 11 hours pass. For example, "0" and "12" both show the range
					// toast, while "5" goes on to the reason check.
					if (timeInt <= 0 || timeInt >= 12) {
						Toast.makeText(context, "可延长时间在1至11个小时,请仔细填写时间！", Toast.LENGTH_SHORT).show();
						break;
					}
				}
				// Only after a valid number of hours does an empty reason stop the request.
				if (TextUtils.isEmpty(edit.getText().toString().trim())) {
					Toast.makeText(context, "请填写延长发货时间的原因！", Toast.LENGTH_SHORT).show();
					break;
				}
				ccd.dismiss();
				listener.onExtendedTime(empUserId, orderId, edit.getText().toString().trim(), timeInt);
				break;

			// 强制取消
			case 6:
				if (TextUtils.isEmpty(edit.getText().toString().trim())) {
					Toast.makeText(context, "请填写取消原因", Toast.LENGTH_SHORT).show();
				} else {
					ccd.dismiss();
					// The current user id, the reason, the bond fetched by getBond, the order id
					// and the fixed flag "1" are passed on.
					listener.onCompulsoryCancelOrder(JobnewApplication.user.getUser_id(),
							edit.getText().toString().trim(), bond, orderId, "1");
				}
				break;

			// 删除订单
			case 9:
				ccd.dismiss();
				listener.onDelectOrder(orderId);
				break;

			// 评价
			case 10:
				System.out.println(evaluationLevel + "被选择");

				if (TextUtils.isEmpty(edit.getText().toString().trim())) {
					Toast.makeText(context, "请填写评论原因", Toast.LENGTH_SHORT).show();
				} else if (((RadioGroup) view.findViewById(R.id.evaluation_layout)).getCheckedRadioButtonId() == -1) {
					Toast.makeText(context, "请选择评价", Toast.LENGTH_SHORT).show();
				} else {
					ccd.dismiss();
					listener.onEvaluation(empUserId, edit.getText().toString().trim(), evaluationLevel + "", orderId,
							orderType);
				}
				break;

			// 退押金
			case 11:
				// The deposit amount is sent as the trimmed text of the field, unparsed. The
				// digits key listener already limits what can be typed.
				if (TextUtils.isEmpty(edit.getText().toString().trim())) {
					Toast.makeText(context, "请填退还押金数!", Toast.LENGTH_SHORT).show();
				} else {
					ccd.dismiss();
					listener.onReturnDeposit(orderId, edit.getText().toString().trim());
				}

				break;

			default:

				break;
			}

		}
	};

	/**
	 * @Description 评价
	 */
	private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Only the check event is handled. When another button in the group is checked, the
			// old button fires an uncheck event, and that event is ignored here.
			if (isChecked) {
				switch (buttonView.getId()) {
				case R.id.praise_btn:
					// The scores are 5 for praise, 3 for a middle rating and 0 for a bad rating.
					// The review is not sent while no button is checked.
					indexEvaluation = 5;
					break;
				case R.id.comments_btn:
					indexEvaluation = 3;
					break;
				case R.id.bad_btn:
					indexEvaluation = 0;
					break;
				}
				// evaluationLevel is the score sent as a string to onEvaluation.
				evaluationLevel = indexEvaluation;
			}
		}
	};

	// 获得保证金
	private void getBond(final Runnable then) {
		// Without a network, only a toast is shown and the callback never runs.
		if (CommonUtils.isNetworkAvailable(context)) {
			// While a request is already running, further calls are dropped and their callbacks
			// never run. After onTaskDone clears the field, a new request can start.
			if (this.networkTask == null) {
				// Posts the request with the order id that the click handler stored just before
				// this call.
				networkTask = NetworkTask.create(Constant.Url.BASE_URL).appendBody("type", "73").appendBody("order_type", "1")
						.appendBody("order_id", orderId);
				System.out.println("orderId=" + orderId);
				// POST异步
				networkTask.doPost2(new NetworkTaskListener() {
					@Override
					public void onTaskSuccess(NetworkTask task, String result) {
						SingleDataResponse<BondBean> rs = SingleDataResponse.parse(result, BondBean.class);
						// Code 100 is the only result that counts as success. Any other code shows
						// the server message as a toast.
						if (rs.code == 100) {
							if (rs.data != null) {
								bond = rs.data.getPrice();
								System.out.println("bond=" + rs.data.getPrice());
								// The bond field is assigned before the callback runs, so the
								// callback can read it when it builds the dialog text.
								then.run();
							} else {
								Toast.makeText(context, "没有数据", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(context, rs.message, Toast.LENGTH_SHORT).show();
						}
					}
	
					@Override
					public void onTaskReady(NetworkTask task) {
					}
	
					@Override
					public void onTaskError(NetworkTask task, String error) {
						Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
	
					}
	
					@Override
					public void onTaskDone(NetworkTask task) {
						// Runs after a success or an error and releases the guard, so the next
						// force-cancel tap can fetch again.
						networkTask = null;
	
					}
	
					@Override
					public void onTaskCanceled(NetworkTask task) {
	
					}
	
				});
			}

		} else {
			// Offline message.
			Toast.makeText(context, "无网络连接", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 发货方式选择弹框
	 */
	private void showReleaseDialog() {
		// Bottom sheet with three options: upload a photo, enter a tracking number, or cancel.
		// Each option dismisses the dialog.
		final android.app.AlertDialog dialog = new AlertDialog.Builder(context).create();

		// The dialog's own sheet layout is reused, with the option labels rewritten below.
		View view = View.inflate(context, R.layout.select_photo_window, null);

		// 上传照片
		TextView tv_take_photo = (TextView) view.findViewById(R.id.tv_take_photo);
		tv_take_photo.setText("上传照片");
		// 填写物流单号
		TextView tv_select_photo = (TextView) view.findViewById(R.id.tv_select_photo);
		tv_select_photo.setText("填写物流单号");

		// 取消按钮
		TextView tv_window_cancel = (TextView) view.findViewById(R.id.tv_window_cancel);

		// 上传照片
		tv_take_photo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ReleasePicActivity.class);
				intent.putExtra("order_id", orderId);
				// The photo screen receives the order id and the edit flag, but no buyer id.
				intent.putExtra("editOrder", editOrder);

				context.startActivity(intent);

				dialog.dismiss();
			}
		});

		// 填写物流
		tv_select_photo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(context, ReleaseLogisticsActivity.class);

				intent.putExtra("editOrder", editOrder);
				intent.putExtra("order_id", orderId);
				// The tracking-number screen also receives the buyer id stored by the shipping
				// button.
				intent.putExtra("emp_user_id", empUserId);

				context.startActivity(intent);
				dialog.dismiss();
			}
		});

		// 取消按钮
		tv_window_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// Back and outside touches do not close the sheet. Only its three options dismiss it.
		dialog.setCancelable(false);
		dialog.show();

		// The content is set after show, because an AlertDialog installs its own layout when it is
		// first shown. Content set before show would be replaced by that layout.
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		// Places the sheet at the bottom of the screen and uses the platform's input-method slide
		// animation.
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(android.R.style.Animation_InputMethod);
	}

	/**
	 * Review order type sent with onEvaluation. It keeps its default "-1" until a review button in
	 * either branch sets it.
	 */
	private String orderType = "-1";
	/**
	 * Reminder method type sent with onReminderMoney. It is set to "1" or "2" by the reminder
	 * buttons.
	 */
	private String method_type = "0";

	/**
	 * Holds the child views of one order row so that getView can skip repeated lookups when a row
	 * is recycled.
	 */
	class ViewHolder {

		// 收货人名称
		public TextView name_text;

		public TextView theme_title;

		public TextView sort_title;

		public RelativeLayout task_type_layout;

		// 时间 文本信息
		public TextView date_text;

		// 总价格
		public TextView total_text;

		// 商品列表
		public ExpandableHeightListView commodityListView;

		// 收货人标签
		public TextView consignee;

		// 共几个商品 文本信息
		public TextView total_number_text;

		public ImageView pictur_img;

		public TextView order_deposit_text;

		// 强制取消按钮
		public Button compulsory_cancellation_button;

		// 第一 按钮
		public Button one_button;

		// 第二 按钮
		public Button two_button;

		// 第三 按钮
		public Button three_button;

	}

}
