/*
 * Shows one commodity order's details and runs the actions its current state allows. process
 * builds the product adapter and posts the detail request. initData then fills the text views and,
 * from the initOrder and index extras, labels and binds the three action buttons and the
 * forced-cancel button. Most handlers reconfigure the one shared dialog body and show it with a
 * what code; dialogActionListener.onOkClick switches on that code, checks the input and calls one
 * request method. Those methods mostly share networkTask; five of them broadcast update intents
 * and finish on success, and an ACTION_FINISH broadcast also closes the screen.
 */
package com.oblania.xishibao;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bryant.app.BaseActivity;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.oblania.parser.Response;
import com.bryant.utils.CommonUtils;
import com.oblania.app.JobnewApplication;
import com.oblania.bean.BondBean;
import com.oblania.bean.DispatchingBean;
import com.oblania.bean.OrderDetailBean;
import com.oblania.bean.PictureBean;
import com.oblania.constant.Constant;
import com.oblania.parser.SingleDataResponse;
import com.oblania.parser.SpecialListDataResponse;
import com.oblania.pic.PhotoActivity;
import com.oblania.view.CustomContentDialog;
import com.oblania.view.CustomProgressDialog;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;
import com.oblania.widget.ExpandGridView;
import com.oblania.widget.ExpandableHeightListView;
import com.oblania.xishibao.adapter.InformationTrackingAdapter;
import com.oblania.xishibao.adapter.OrderDetailsInCommodityAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class CommodityOrederDetailsActivity extends BaseActivity {
	/**
	 * Created once in initViews. The detail request shows it from onTaskReady and dismisses it on
	 * success or error; the action requests never show it.
	 */
	private CustomProgressDialog progressDialog = null;
	private TopBar topBar;
	private Button order_cancellation_button;
	private Button order_state_select_one,order_state_select_two,order_state_select_three;
	private boolean firstLoad = true;
	private ExpandableHeightListView listView;
	/**
	 * Filled by getDispatchingList on a code 100 reply; onOkClick case 11 reads entry 0 or entry 1
	 * from it.
	 */
	private List<DispatchingBean> dispatchingList;
	private LinearLayout  order_details_layout,dispatching_grid,distribution_mode_layout;
	private TextView edit_receiving_address,allprice,freight_title,receiving_address,consignee,edit_distribution_mode,shop_name,distribution_name;
	/**
	 * orderId comes from the "order_id" extra and goes into every request; empUserId is copied
	 * from the loaded detail; bond holds the last price getBond received.
	 */
	private String orderId, empUserId,bond;
	/**
	 * initOrder and index come from extras that default to 0 and select the branch in initData.
	 * editOrder starts at 0, becomes 1 once the edit-shipment button is pressed, and is passed on
	 * to both shipping screens. orderDetail is never changed here and is always passed as 1.
	 */
	private int initOrder,index, evaluationLevel,editOrder = 0,orderDetail = 1;
	private InformationTrackingAdapter adapter;
	private TextView order_tracking_title,ed_freight,ed_consignee,bz;
	private OrderDetailsInCommodityAdapter commodityAdapter;
	private ExpandableHeightListView order_in_commodity_details_listview;
	/**
	 * orderType stays "-1" until a review button sets "1" or "2"; evaluation sends it as
	 * order_type. method_type stays "0" until a payment-reminder button sets "1" or "2"; what 4
	 * sends it.
	 */
	private String orderType = "-1",method_type="0";
	private LayoutInflater inflater;
	private TextView order_text,dialogTitle,dialogContent;
	private RelativeLayout tiem_layout;
	/**
	 * The one content dialog for every action. Each show call passes the shared view,
	 * dialogActionListener and a what code that decides what OK does.
	 */
	CustomContentDialog mydialog;
	/**
	 * fill_edit serves as the reason, review, consignee and deposit input in turn. extended_time
	 * holds the hours for what 5, and freight holds the new shipping fee for what 7.
	 */
	private EditText fill_edit,extended_time,freight;
	private View view;
	/**
	 * networkTask is shared by every action request. Each method starts a request only while the
	 * field is null, and onTaskDone clears it, so only one action runs at a time and a tap made
	 * during another request is dropped without a message. orderTask serves only the detail load
	 * and changedNetworkTask only determineOrder, so those two can overlap with the others.
	 */
	private NetworkTask networkTask,orderTask,changedNetworkTask;
	private RadioButton radioButton1,radioButton2;
	private RadioGroup evaluation_layout;
	private RadioButton praise_btn,comments_btn,bad_btn;//好评、中评、差评
	/**
	 * Written only by checkedChangeListener; case 11 of onOkClick reads it as the chosen delivery
	 * option.
	 */
	private int indexEvaluation;
	public BroadcastReceiver receiver;
	/**
	 * CONFIRMED_ORDER_STATUS is sent as order_status when the seller confirms a sale (what 2).
	 */
	public static final String CONFIRMED_ORDER_STATUS = "2";
	public static final String three = "1";
	/**
	 * The broadcast action that receiver listens for; any broadcast with it closes this screen.
	 */
	public static final String ACTION_FINISH = "finish_order";
	private ExpandGridView noScrollgridview;
	private GridAdapter gridAdapter;
	/**
	 * Relative image paths of the delivery photos. initData appends to it and nothing here clears
	 * it. GridAdapter reads it for each cell, and the tapped cell passes the whole list on to
	 * PhotoActivity.
	 */
	private ArrayList<String> images = new ArrayList<String>();

	/**
	 * Null until setEvent creates the receiver; onDestroy unregisters only when this is not null.
	 */
	public BroadcastReceiver getReceiver() {
		return receiver;
	}
	

	@Override
	protected int initLayout() {
		return R.layout.order_details;
	}

	@Override
	protected void initViews() {
		// All the screen's views are looked up here, and the intent extras are read here. process
		// reads index and initOrder, so it depends on these assignments having run first.
		topBar = (TopBar) findViewById(R.id.order_details_tbr);
		order_cancellation_button = (Button) findViewById(R.id.order_cancellation_button);
		order_state_select_one = (Button) findViewById(R.id.order_state_select_one);
		order_state_select_two = (Button) findViewById(R.id.order_state_select_two);
		order_state_select_three = (Button) findViewById(R.id.order_state_select_three);
		edit_receiving_address = (TextView) findViewById(R.id.edit_receiving_address);
		distribution_mode_layout = (LinearLayout) findViewById(R.id.distribution_mode_layout);
		order_details_layout = (LinearLayout) findViewById(R.id.order_details_layout);
		freight_title = (TextView) findViewById(R.id.freight_title);
		allprice = (TextView) findViewById(R.id.allprice);
		receiving_address = (TextView) findViewById(R.id.receiving_address);
		consignee =(TextView) findViewById(R.id.consignee);
		bz =(TextView) findViewById(R.id.bz);
		ed_freight = (TextView) findViewById(R.id.ed_freight);
		ed_consignee = (TextView) findViewById(R.id.ed_consignee);
		edit_distribution_mode = (TextView) findViewById(R.id.edit_distribution_mode);
		shop_name =(TextView) findViewById(R.id.shop_name);
		distribution_name =(TextView) findViewById(R.id.distribution_name);
		// The progress dialog is built only once, even if initViews runs again.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(ctx);
		}
		order_text = (TextView) findViewById(R.id.order_text);
		inflater = LayoutInflater.from(this);
		order_tracking_title = (TextView) findViewById(R.id.order_tracking_title);
		listView = (ExpandableHeightListView) findViewById(R.id.ptr_order_tracking_list);
		listView.setExpanded(true);
		order_in_commodity_details_listview = (ExpandableHeightListView) findViewById(R.id.order_in_commodity_details_listview);
		order_in_commodity_details_listview.setExpanded(true);
		// A missing "initOrder" or "index" extra gives 0, which no case in initData matches. A
		// missing "order_id" gives null, and that null is sent as the order id.
		initOrder = getIntent().getIntExtra("initOrder", 0);
		index = getIntent().getIntExtra("index", 0);
		orderId = getIntent().getStringExtra("order_id");
		mydialog = new CustomContentDialog(ctx);
		// This one inflated view is the body of every CustomContentDialog on this screen. Each
		// click handler sets the visibility and text of the children it needs before calling show.
		// Anything a handler leaves alone keeps whatever the previous dialog set, including the
		// red text colour given to dialogContent.
		view = inflater.inflate(R.layout.dialog_connent, null, false);
		// These children all belong to the shared dialog view rather than the activity layout, so
		// they are found through view, not through findViewById on the activity.
		dispatching_grid = (LinearLayout) view.findViewById(R.id.dispatching_grid);
		radioButton1 = (RadioButton) view.findViewById(R.id.radioButton1);
		radioButton2 = (RadioButton) view.findViewById(R.id.radioButton2);
		dialogTitle = (TextView) view.findViewById(R.id.title);
		dialogContent = (TextView) view.findViewById(R.id.conent);
		fill_edit = (EditText) view.findViewById(R.id.fill_edit);
		extended_time = (EditText) view.findViewById(R.id.extended_time);
		freight = (EditText) view.findViewById(R.id.freight);
		evaluation_layout = (RadioGroup) view.findViewById(R.id.evaluation_layout);
		tiem_layout = (RelativeLayout) view.findViewById(R.id.tiem_layout);
		praise_btn = (RadioButton) view.findViewById(R.id.praise_btn);
		comments_btn = (RadioButton) view.findViewById(R.id.comments_btn);
		bad_btn = (RadioButton) view.findViewById(R.id.bad_btn);
		
		// 9宫格
		noScrollgridview = (ExpandGridView) findViewById(R.id.ptr_order_tracking_gridview);
		// A transparent selector stops the grid drawing a highlight behind a tapped photo.
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// The adapter reads images each time it is asked, so the grid stays empty until initData
		// adds paths and calls refreshGrid.
		gridAdapter = new GridAdapter();
		noScrollgridview.setAdapter(gridAdapter);
		
		// The rating buttons and the delivery buttons all report to the same listener, which
		// writes the same indexEvaluation field.
		praise_btn.setOnCheckedChangeListener(checkedChangeListener);
		comments_btn.setOnCheckedChangeListener(checkedChangeListener);
		bad_btn.setOnCheckedChangeListener(checkedChangeListener);
		radioButton1.setOnCheckedChangeListener(checkedChangeListener);
		radioButton2.setOnCheckedChangeListener(checkedChangeListener);
		
	}
	
	@Override
	protected void setEvent() {
		// Only the left button does anything: it closes the screen. The right button is empty.
		topBar.setTopBarClickListener(new TopBarClickListener() {
			@Override
			public void rightBtnClick() {
				
			}
			
			@Override
			public void leftBtnClick() {
				finish();
			}
		});
		
		// Any broadcast carrying ACTION_FINISH closes this screen. The receiver is registered on
		// ctx here and removed in onDestroy.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				finish();
			}
		};
		ctx.registerReceiver(receiver, new IntentFilter(ACTION_FINISH));
		// 点击查看大图
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Opens the photo viewer on the whole images list, with the tapped position passed
				// as "ID".
				Intent intent = new Intent(CommodityOrederDetailsActivity.this, PhotoActivity.class);
				intent.putStringArrayListExtra("images", images);
				intent.putExtra("ID", position);
				startActivity(intent);
			}
		});
		
	}
	//获取商品订单详情
	private void doGetOrder() {
		// With no network the request is skipped and only a toast is shown. The screen then keeps
		// its layout defaults until it is opened again.
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
		} else if (orderTask == null) {
			// Request type 11 with order_type "1" returns this order's detail. The reply is parsed
			// into OrderDetailBean.
			orderTask = NetworkTask.create(Constant.Url.BASE_URL)
					.appendBody("type", "11")
					.appendBody("order_id", orderId)
					.appendBody("order_type", "1");
			System.out.println("查询订单详情---" + orderId);
			orderTask.doPost2(new NetworkTaskListener() {
				public void onTaskSuccess(NetworkTask task, String result) {
					progressDialog.dismiss();
					SingleDataResponse<OrderDetailBean> rs = SingleDataResponse
							.parse(result, OrderDetailBean.class);
					System.out.println("rs==============订单详情内容-------------" + result);
					// Code 100 means success in every handler in this class. Any other code shows
					// the server's message instead.
					if (rs.code == 100) {
						if (rs.data != null) {
							initData( rs.data);
						} else {
							// An empty data object hides the whole details layout, just as an
							// error code does below.
							order_details_layout.setVisibility(View.GONE);
							Toast.makeText(ctx, "没有数据", Toast.LENGTH_SHORT).show();
						}
					} else {
						order_details_layout.setVisibility(View.GONE);
						Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onTaskReady(NetworkTask task) {
					
						progressDialog.show();
				}

				@Override
				public void onTaskError(NetworkTask task, String error) {
					
						progressDialog.dismiss();
						Toast.makeText(ctx,error, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onTaskDone(NetworkTask task) {
					// Clearing the task in onTaskDone allows another detail load to start.
					orderTask = null;
				}

				@Override
				public void onTaskCanceled(NetworkTask task) {
				}
			});
		}
	}
	/**
	 * Fills every section from one detail object, then chooses button labels and handlers by
	 * initOrder and index. Handlers are bound here, not in setEvent, because they need the loaded
	 * data and the order state.
	 */
	private void initData( final OrderDetailBean data) {
		// Kept in empUserId because the reminder, delay, review and arbitration requests all need
		// it later.
		empUserId = data.getEmp_user_id();//商家id
		order_tracking_title.setText("物流信息");
		// Both prices present gives the label that includes freight; for example fre_price "10"
		// and allprice "110" shows "订单金额 (含运费)￥110". Only allprice present gives the plain label.
		// An empty allprice leaves the text as the layout set it.
		if(!TextUtils.isEmpty(data.getFre_price())&&!TextUtils.isEmpty(data.getAllprice())){
			allprice.setText("订单金额 (含运费)￥"+data.getAllprice());
			
		}else if(TextUtils.isEmpty(data.getFre_price())&&!TextUtils.isEmpty(data.getAllprice()) ){
			
			allprice.setText("订单金额 ￥"+data.getAllprice());
		}
		// An empty freight price hides the freight line. updateFreight later sets its text but
		// does not make it visible again.
		if(!TextUtils.isEmpty(data.getFre_price())){
			freight_title.setText("运费："+data.getFre_price());
		}else{
			freight_title.setVisibility(View.GONE);
		}
		if(!TextUtils.isEmpty(data.getReceive_username()) ){
			consignee.setText("收货人："+data.getReceive_username());
		}
		if(!TextUtils.isEmpty(data.getReceive_address()) ){
			receiving_address.setText("收货地址："+data.getReceive_address());
		}	
		if(!TextUtils.isEmpty(data.getBz())){
			bz.setText(data.getBz());
		}
		// A missing shop name is replaced by a fixed placeholder rather than left blank.
		if(!TextUtils.isEmpty(data.getShop_name())){
			shop_name.setText(data.getShop_name());
		}else {
			shop_name.setText("无店铺名称");
		}
		if(!TextUtils.isEmpty(data.getDistribution_name())){
			distribution_name.setText(data.getDistribution_name());
		}

		// The outer switch takes initOrder 1 or 2 and the inner switch takes index 1 to 4, 7, 8 or
		// 9. Any other pair falls through to default, which leaves the buttons as the layout
		// defines them with no click handlers.
		switch (initOrder) {

		// In the initOrder 1 branch, the payment reminder sends method_type "1" and the review
		// sends order_type "1".
		case 1:
			switch (index) {
			// Index 1 (pending confirmation) is the only state that makes the freight edit link
			// visible, together with the consignee and delivery links.
			case 1:
				order_text.setText("待确认");
				ed_freight.setVisibility(View.VISIBLE); 
				ed_consignee.setVisibility(View.VISIBLE); 
				edit_distribution_mode.setVisibility(View.VISIBLE); 
				order_state_select_one.setText("取消");
				order_state_select_two.setText("确认");
				order_state_select_three.setText("联系买家");
				
				//取消交易
				order_state_select_one.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The delivery grid is hidden first because the shared view may still show
						// the options left there by a what 11 dialog.
						dispatching_grid.setVisibility(View.GONE);
						dialogTitle.setVisibility(View.VISIBLE);
						dialogTitle.setText("取消交易");
						dialogContent.setVisibility(View.GONE);
						fill_edit.setVisibility(View.VISIBLE);
						fill_edit.setHint("请输入你取消的原因");
						// What 1: OK needs a non-blank reason and then calls cancelOrder.
						mydialog.show(view, dialogActionListener, 1);
					}
				});
				//确认出售
				order_state_select_two.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dispatching_grid.setVisibility(View.GONE);
						dialogTitle.setText("确认出售？");
						dialogTitle.setVisibility(View.VISIBLE);
						dialogContent.setVisibility(View.VISIBLE);
						dialogContent.setText("确认后，买家付款你将不能取消该订单");
						fill_edit.setVisibility(View.GONE);
						// What 2: OK closes the dialog at once and calls determineOrder with
						// CONFIRMED_ORDER_STATUS.
						mydialog.show(view, dialogActionListener, 2);
					}
				});
				break;
				 
			// Index 2 (pending payment) offers cancel and a payment reminder.
			case 2:
				order_text.setText("待付款");
				ed_consignee.setVisibility(View.VISIBLE); 
				edit_distribution_mode.setVisibility(View.VISIBLE);
				order_state_select_one.setText("取消");
				order_state_select_two.setText("催款");
				order_state_select_three.setText("联系买家");
				//取消交易
				order_state_select_one.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dispatching_grid.setVisibility(View.GONE);
						dialogTitle.setVisibility(View.VISIBLE);
						dialogTitle.setText("取消交易");
						dialogTitle.setVisibility(View.VISIBLE);
						dialogContent.setVisibility(View.GONE);
						fill_edit.setVisibility(View.VISIBLE);
						fill_edit.setHint("请输入你取消的原因");					
						mydialog.show(view, dialogActionListener, 1);
					}
				});
				//催款
				order_state_select_two.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dispatching_grid.setVisibility(View.GONE);
						// Stored in the field rather than passed, because onOkClick case 4 reads
						// method_type when OK is pressed.
						method_type = "1";
						dialogTitle.setText("确认催款？");
						dialogTitle.setVisibility(View.VISIBLE);
						dialogContent.setText("给买家发送付款提醒");
						dialogContent.setVisibility(View.VISIBLE);
						fill_edit.setVisibility(View.GONE);
						// What 4: no input is needed; OK sends the reminder.
						mydialog.show(view, dialogActionListener, 4);
					}
				});
				break;
				
			// Index 3 (pending shipment) adds the forced-cancel button, which only this state and
			// index 4 make visible.
			case 3:
				order_text.setText("待发货");
				ed_consignee.setVisibility(View.VISIBLE); 
				edit_distribution_mode.setVisibility(View.VISIBLE);
				order_state_select_one.setText("延长时间");
				order_state_select_two.setText("发货");
				order_state_select_three.setText("联系买家");
				order_cancellation_button.setVisibility(View.VISIBLE);
				order_cancellation_button.setText("强制取消");
				//发货
				order_state_select_two.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Opens the bottom chooser between uploading photos and entering a
						// tracking number; editOrder is still 0 here unless edit-shipment was
						// pressed earlier.
						showReleaseDialog();
					}
				});
				//延长时间
				order_state_select_one.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dispatching_grid.setVisibility(View.GONE);
						// The hours row is shown only for this dialog. The forced-cancel and
						// delivery dialogs hide it again.
						tiem_layout.setVisibility(View.VISIBLE);
						// Caps the hours field at three characters; onOkClick case 5 then accepts
						// only 1 to 11.
						extended_time.setFilters(new InputFilter[] {new InputFilter.LengthFilter(3)}); // 限制录入长度
						dialogContent.setText("可延长1至11个小时，需要雇主确认！");
						dialogContent.setVisibility(TextView.VISIBLE);
						dialogTitle.setVisibility(View.GONE);
						evaluation_layout.setVisibility(View.GONE);
						fill_edit.setVisibility(View.VISIBLE);
						fill_edit.setHint("输入延长发货时间的原因！");
						// What 5: OK needs both the hours and a reason before extendedTime runs.
						mydialog.show(view, dialogActionListener, 5);
					}
				});
				//强制取消
				order_cancellation_button.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dispatching_grid.setVisibility(View.GONE);
						// getBond opens the dialog when this order's bond arrives.
						getBond(new Runnable() {

							@Override
							public void run() {
								if(!TextUtils.isEmpty(bond)){
									// Runs only once the bond has arrived; an empty price opens no
									// dialog at all.
									tiem_layout.setVisibility(View.GONE);
									dialogContent.setText("当前取消交易会被扣除"+bond+"元保证金，请谨慎操作！");
									dialogContent.setTextColor(Color.RED);
									dialogContent.setVisibility(TextView.VISIBLE);
									dialogTitle.setVisibility(View.VISIBLE);
									dialogTitle.setText("取消交易");
									evaluation_layout.setVisibility(View.GONE);
									fill_edit.setVisibility(View.VISIBLE);
									fill_edit.setHint("输入取消的原因！");
									// What 6: OK needs a reason and sends the bond shown in the
									// text as the price.
									mydialog.show(view, dialogActionListener, 6);
								}
							}
						});
					}
				});
				// This replaces the listener set on the same button above. Both open the same
				// shipping chooser.
				order_state_select_two.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showReleaseDialog();
						
					}
				});
				break;
				
			// Index 4 (awaiting receipt) hides the first button, so only edit-shipment, contact
			// and forced cancel remain.
			case 4:
				order_text.setText("待收货");
				order_state_select_one.setVisibility(View.GONE);
				order_state_select_two.setText("修改发货");
				order_state_select_three.setText("联系买家");
				order_cancellation_button.setVisibility(View.VISIBLE);
				order_cancellation_button.setText("强制取消");
				order_state_select_two.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Setting editOrder before opening the chooser tells the next screen that
						// this is an edit. The field stays 1 for the rest of this screen's life.
						editOrder = 1;
						showReleaseDialog();
					}
				});
				//强制取消
				order_cancellation_button.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						getBond(new Runnable() {

							@Override
							public void run() {
								if(!TextUtils.isEmpty(bond)){
									tiem_layout.setVisibility(View.GONE);
									dialogContent.setText("当前取消交易会被扣除"+bond+"元保证金，请谨慎操作！");
									dialogContent.setTextColor(Color.RED);
									dialogContent.setVisibility(TextView.VISIBLE);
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
				
			// Index 7 (awaiting review) in this branch offers delete and review.
			case 7:
				order_text.setText("待评论");
				order_state_select_one.setText("删除");
				order_state_select_two.setText("评价");
				order_state_select_three.setText("联系买家");
				//评价
				order_state_select_two.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialogTitle.setVisibility(View.GONE);
						dialogContent.setVisibility(View.GONE);
						evaluation_layout.setVisibility(View.VISIBLE);
						fill_edit.setVisibility(View.VISIBLE);
						fill_edit.setHint("写点什么吧,评论很重要！");
						// orderType is set before the dialog opens because case 10 of onOkClick
						// reads it only when OK is pressed.
						orderType = "1";
						// What 10: OK needs text and a checked rating, then sends the rating value
						// held in evaluationLevel.
						mydialog.show(view, dialogActionListener, 10);
					}
				});
				//删除
				order_state_select_one.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialogTitle.setText("确认删除？");
						dialogTitle.setVisibility(View.VISIBLE);
						evaluation_layout.setVisibility(View.GONE);
						dialogContent.setText("删除后你将看不到该订单！");
						dialogContent.setVisibility(View.VISIBLE);
						fill_edit.setVisibility(View.GONE);
						// What 9: OK closes the dialog at once and calls delectOrder; nothing is
						// typed.
						mydialog.show(view, dialogActionListener, 9);
					}
				});
				break;
			case 8:
				order_text.setText("已完成");
				// A completed order in this branch shows only the contact button.
				order_state_select_one.setVisibility(View.GONE);
				order_state_select_two.setVisibility(View.GONE);
				order_state_select_three.setText("联系买家");
				break;
			// Index 9 (after-sales) offers reject, which opens arbitration, and confirm refund.
			case 9:
				order_text.setText("售后");
				order_state_select_one.setText("拒绝");
				order_state_select_two.setText("确认退款");
				order_state_select_three.setText("联系买家");
				//拒绝
				order_state_select_one.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Rejecting sends no request from here. It opens the arbitration screen
						// with the order id, the empUserId from the detail, and type 1.
						Intent intent = new Intent(CommodityOrederDetailsActivity.this,
								AddArbitrationOrderActivity.class);
						intent.putExtra("orderId", orderId);
						intent.putExtra("empUserId", empUserId);
						intent.putExtra("type", 1);
						startActivity(intent);						
					}
				});
				//确认退款
				order_state_select_two.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialogTitle.setText("确认退款？");
						dialogTitle.setVisibility(View.VISIBLE);
						dialogContent.setVisibility(View.VISIBLE);
						dialogContent.setText("买家会收到全部退款,如未收到退货请取消");
						fill_edit.setVisibility(View.GONE);
						// What 3: OK closes the dialog at once and calls confirmationRefund.
						mydialog.show(view, dialogActionListener, 3);
					}
				});
				break;
				
			default:
				break;
			}
			break;
			
			
		// In the initOrder 2 branch the payment reminder sends method_type "2" and the review
		// sends order_type "2". Index 7 and 8 also offer a deposit return.
		case 2:
			switch (index) {
			case 1:
				order_text.setText("待确认");
				ed_freight.setVisibility(View.VISIBLE); 
				ed_consignee.setVisibility(View.VISIBLE); 
				edit_distribution_mode.setVisibility(View.VISIBLE); 
				order_state_select_one.setText("取消");
				order_state_select_two.setText("确认");
				order_state_select_three.setText("联系买家");
				//取消交易
				order_state_select_one.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dispatching_grid.setVisibility(View.GONE);
						dialogTitle.setVisibility(View.VISIBLE);
						dialogTitle.setText("取消交易");
						dialogContent.setVisibility(View.GONE);
						fill_edit.setVisibility(View.VISIBLE);
						fill_edit.setHint("请输入你取消的原因");
						mydialog.show(view, dialogActionListener, 1);
					}
				});
				//确认出售
				order_state_select_two.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dispatching_grid.setVisibility(View.GONE);
						dialogTitle.setText("确认出售？");
						dialogTitle.setVisibility(View.VISIBLE);
						dialogContent.setVisibility(View.VISIBLE);
						dialogContent.setText("确认后，买家付款你将不能取消该订单");
						fill_edit.setVisibility(View.GONE);
						mydialog.show(view, dialogActionListener, 2);
					}
				});
				break;
			case 2:
				order_text.setText("待付款");
				ed_consignee.setVisibility(View.VISIBLE); 
				edit_distribution_mode.setVisibility(View.VISIBLE);
				order_state_select_one.setText("取消");
				order_state_select_two.setText("催款");
				order_state_select_three.setText("联系买家");
				// The delivery grid is hidden while the buttons are set up, as well as in each
				// handler below.
				dispatching_grid.setVisibility(View.GONE);
				//取消交易
				order_state_select_one.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dispatching_grid.setVisibility(View.GONE);
						dialogTitle.setVisibility(View.VISIBLE);
						dialogTitle.setText("取消交易");
						dialogTitle.setVisibility(View.VISIBLE);
						dialogContent.setVisibility(View.GONE);
						fill_edit.setVisibility(View.VISIBLE);
						fill_edit.setHint("请输入你取消的原因");					
						mydialog.show(view, dialogActionListener, 1);
					}
				});
				//催款
				order_state_select_two.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dispatching_grid.setVisibility(View.GONE);
						// The same what 4 path as the first branch, but method_type is "2".
						method_type = "2";
						dialogTitle.setText("确认催款？");
						dialogTitle.setVisibility(View.VISIBLE);
						dialogContent.setText("给买家发送付款提醒");
						dialogContent.setVisibility(View.VISIBLE);
						fill_edit.setVisibility(View.GONE);
						mydialog.show(view, dialogActionListener, 4);
					}
				});
				break;
			case 3:
				order_text.setText("待发货");
				ed_consignee.setVisibility(View.VISIBLE); 
				edit_distribution_mode.setVisibility(View.VISIBLE);
				order_state_select_one.setText("延长时间");
				order_state_select_two.setText("发货");
				order_state_select_three.setText("联系买家");
				order_cancellation_button.setVisibility(View.VISIBLE);
				order_cancellation_button.setText("强制取消");
				dispatching_grid.setVisibility(View.GONE);
				//发货
				order_state_select_two.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showReleaseDialog();
					}
				});
				//延长时间
				order_state_select_one.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dispatching_grid.setVisibility(View.GONE);
						tiem_layout.setVisibility(View.VISIBLE);
						extended_time.setFilters(new InputFilter[] {new InputFilter.LengthFilter(3)}); // 限制录入长度
						dialogContent.setText("可延长1至11个小时，需要雇主确认！");
						dialogContent.setVisibility(TextView.VISIBLE);
						dialogTitle.setVisibility(View.GONE);
						evaluation_layout.setVisibility(View.GONE);
						fill_edit.setVisibility(View.VISIBLE);
						fill_edit.setHint("输入延长发货时间的原因！");
						mydialog.show(view, dialogActionListener, 5);
					}
				});
				//强制取消
				order_cancellation_button.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dispatching_grid.setVisibility(View.GONE);
						getBond(new Runnable() {

							@Override
							public void run() {
								if(!TextUtils.isEmpty(bond)){
									tiem_layout.setVisibility(View.GONE);
									dialogContent.setText("当前取消交易会被扣除"+bond+"元保证金，请谨慎操作！");
									dialogContent.setTextColor(Color.RED);
									dialogContent.setVisibility(TextView.VISIBLE);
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
				order_text.setText("待收货");
				order_state_select_one.setVisibility(View.GONE);
				order_state_select_two.setText("修改发货");
				order_state_select_three.setText("联系买家");
				order_cancellation_button.setVisibility(View.VISIBLE);
				order_cancellation_button.setText("强制取消");
				order_state_select_two.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						editOrder = 1;
						showReleaseDialog();
					}
				});
				//强制取消
				order_cancellation_button.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						getBond(new Runnable() {

							@Override
							public void run() {
								if(!TextUtils.isEmpty(bond)){
									tiem_layout.setVisibility(View.GONE);
									dialogContent.setText("当前取消交易会被扣除"+bond+"元保证金，请谨慎操作！");
									dialogContent.setTextColor(Color.RED);
									dialogContent.setVisibility(TextView.VISIBLE);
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
				// In this branch the review button clears the fill_edit text and resets its input
				// type, since the deposit dialog can leave digits-only input and an amount in the
				// field.
				order_text.setText("待评价");
				order_state_select_two.setText("评价");
				// The deposit button appears only when is_return is "0" and apply_return_deposit
				// is "apply". For example, is_return "1" or an empty apply_return_deposit hides
				// it.
				if(!TextUtils.isEmpty(data.getIs_return())&& !TextUtils.isEmpty(data.getApply_return_deposit())){
					if(data.getIs_return().equals("0")&&data.getApply_return_deposit().equals("apply")){
						order_state_select_one.setVisibility(View.VISIBLE);
						order_state_select_one.setText("退押金");
					}else {
						order_state_select_one.setVisibility(View.GONE);
					}
				}else{
					order_state_select_one.setVisibility(View.GONE);
				}
				
				order_state_select_three.setText("联系买家");
				//评价
				order_state_select_two.setOnClickListener(new OnClickListener() {
					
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
						orderType = "2";
						mydialog.show(view, dialogActionListener, 10);
					}
				});
				//退押金
				order_state_select_one.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialogTitle.setText("确认退押金?");
						dialogTitle.setVisibility(View.VISIBLE);
						evaluation_layout.setVisibility(View.GONE);
						dialogContent.setText("删除后你将看不到该订单！");
						dialogContent.setVisibility(View.VISIBLE);
						fill_edit.setVisibility(View.VISIBLE);
						// Digits plus a decimal point are accepted, with no sign. The key listener
						// stays on fill_edit for later dialogs that reuse it; the review sets text
						// input again.
						fill_edit.setKeyListener(new DigitsKeyListener(false, true)); // 不接受非数字建盘输入
						// A server-supplied return price fills the field; otherwise only the hint
						// is set, and any text left from an earlier dialog stays.
						if (!TextUtils.isEmpty(data.getReturnPrice())) {
							fill_edit.setText(data.getReturnPrice());
						}else {
							fill_edit.setHint("输入需要退换的押金!");
						}
						
						// What 12: OK needs a non-blank amount and then calls returnDeposit.
						mydialog.show(view, dialogActionListener, 12);
					}
				});
				break;
			// A completed order in this branch can always be deleted. The second button becomes
			// the deposit return under the same is_return and apply_return_deposit test as index
			// 7.
			case 8:
				order_text.setText("已完成");
				order_state_select_one.setText("删除");
				if(!TextUtils.isEmpty(data.getIs_return())&& !TextUtils.isEmpty(data.getApply_return_deposit())){
					if(data.getIs_return().equals("0")&&data.getApply_return_deposit().equals("apply")){
						order_state_select_two.setVisibility(View.VISIBLE);
						order_state_select_two.setText("退押金");
					}else {
						order_state_select_two.setVisibility(View.GONE);
					}
				}else {
					order_state_select_two.setVisibility(View.GONE);
				}
				order_state_select_three.setText("联系买家");
				//删除
				order_state_select_one.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialogTitle.setText("确认删除？");
						dialogTitle.setVisibility(View.VISIBLE);
						evaluation_layout.setVisibility(View.GONE);
						dialogContent.setText("删除后你将看不到该订单！");
						dialogContent.setVisibility(View.VISIBLE);
						fill_edit.setVisibility(View.GONE);
						mydialog.show(view, dialogActionListener, 9);
					}
				});
				//退押金
				order_state_select_two.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialogTitle.setText("确认退押金?");
						dialogTitle.setVisibility(View.VISIBLE);
						evaluation_layout.setVisibility(View.GONE);
						dialogContent.setText("删除后你将看不到该订单！");
						dialogContent.setVisibility(View.VISIBLE);
						fill_edit.setVisibility(View.VISIBLE);
						// Same digits-only listener as in the index 7 handler; it stays on
						// fill_edit afterwards.
						fill_edit.setKeyListener(new DigitsKeyListener(false, true)); // 不接受非数字建盘输入
						if (!TextUtils.isEmpty(data.getReturnPrice())) {
							fill_edit.setText(data.getReturnPrice());
						}else {
							fill_edit.setHint("输入需要退换的押金!");
						}
						mydialog.show(view, dialogActionListener, 12);
					}
				});
				break;
			case 9:
				order_text.setText("售后");
				order_state_select_one.setText("拒绝");
				order_state_select_two.setText("确认退款");
				order_state_select_three.setText("联系买家");
				//拒绝
				order_state_select_one.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(CommodityOrederDetailsActivity.this,
								AddArbitrationOrderActivity.class);
						intent.putExtra("orderId", orderId);
						intent.putExtra("empUserId", empUserId);
						intent.putExtra("type", 1);
						startActivity(intent);						
					}
				});
				//确认退款
				order_state_select_two.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialogTitle.setText("确认退款？");
						dialogTitle.setVisibility(View.VISIBLE);
						dialogContent.setVisibility(View.VISIBLE);
						dialogContent.setText("买家会收到全部退款,如未收到退货请取消");
						fill_edit.setVisibility(View.GONE);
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
		//修改运费
				ed_freight.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialogTitle.setVisibility(View.VISIBLE);
						dialogTitle.setText("修改运费");
						dialogContent.setVisibility(View.GONE);
						// What 7 reads the separate freight field, not fill_edit, so this dialog
						// shows one and hides the other.
						freight.setVisibility(View.VISIBLE);
						fill_edit.setVisibility(View.GONE);
						dispatching_grid.setVisibility(View.GONE);
						mydialog.show(view, dialogActionListener, 7);
					}
				});
				//修改收货人
				ed_consignee.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialogTitle.setVisibility(View.VISIBLE);
						dialogTitle.setText("修改收货人");
						dialogContent.setVisibility(View.GONE);
						freight.setVisibility(View.GONE);
						// What 8 reads fill_edit as the new consignee name.
						fill_edit.setVisibility(View.VISIBLE);
						dispatching_grid.setVisibility(View.GONE);
						fill_edit.setHint("收货人！");
						mydialog.show(view, dialogActionListener, 8);
					}
				});
				//修改配送方式
				edit_distribution_mode.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The grid is shown before the list arrives. getDispatchingList then opens
						// the what 11 dialog only if the list has entries.
						dispatching_grid.setVisibility(View.VISIBLE);
						getDispatchingList();	
					}
				});
				//联系买家
				order_state_select_three.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The chat target is the detail's emp_user_id and its display name is the
						// receiver name. The current user's info is set with an avatar URL built
						// from a fixed host plus the stored header path.
						RongIM.getInstance().startPrivateChat(ctx, data.getEmp_user_id(), data.getReceive_username());
						RongIM.getInstance().setCurrentUserInfo(new UserInfo(JobnewApplication.user.getUser_id(), 
								JobnewApplication.user.getUser_name(),Uri.parse("http://images.example/"+JobnewApplication.user.getHeader_url())));
						RongIM.getInstance().setMessageAttachedUserInfo(true);
					}
				});
				
				//9宫格照片
				if(data.getDeliverPictureList()!=null && data.getDeliverPictureList().size()!=0){
					for(PictureBean pb :data.getDeliverPictureList()){

						images.add(pb.getUrl());
						
					}
					
					refreshGrid();
				}
				
				//物流信息
				if(data.getLogistics()!=null &&data.getLogistics().size()!=0){		
					// The logistics adapter is made and attached only when the detail has tracking
					// entries; otherwise the list has no adapter.
					adapter = new InformationTrackingAdapter<>(ctx,listView);
					listView.setAdapter(adapter);
					adapter.setAdapterData(data.getLogistics());
					adapter.notifyDataSetChanged();
				}
				//商品详情
				if (data.getProduceList()!=null&&data.getProduceList().size()!=0) {
					// commodityAdapter exists by now because process creates it before doGetOrder
					// starts. Its data list is refilled in place and then notified.
					commodityAdapter.data.clear();
					commodityAdapter.data.addAll(data.getProduceList());
					commodityAdapter.notifyDataSetChanged();
				}
					
	}
	
	@Override
	protected void process() {
		// The product adapter takes index and initOrder, so it is built after initViews has read
		// them and before the detail request is sent.
		commodityAdapter = new OrderDetailsInCommodityAdapter(ctx, index, initOrder);
		order_in_commodity_details_listview.setAdapter(commodityAdapter);
		doGetOrder();
	}
	
	/**
	 * Request type 73 fetches the deposit for this order. It stores the price in bond for the
	 * forced-cancel text and request, then runs then (which opens the dialog); a missing data
	 * object shows a toast and leaves bond unchanged.
	 */
	private void getBond(final Runnable then) {
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
		} else if (networkTask == null) {
			networkTask = NetworkTask.create(Constant.Url.BASE_URL)
					.appendBody("type", "73")
					.appendBody("order_type", "1")
					.appendBody("order_id", orderId);
			System.out.println("orderId="+orderId);
			networkTask.doPost2(new NetworkTaskListener() {
				public void onTaskSuccess(NetworkTask task, String result) {
					SingleDataResponse<BondBean> rs = SingleDataResponse
							.parse(result, BondBean.class);
					System.out.println("保证金"+rs+"ddddddddd="+(rs.data != null ? rs.data.getPrice() : null));
					if (rs.code == 100) {
						if (rs.data != null) {
							bond= rs.data.getPrice();
							System.out.println("bond="+rs.data.getPrice());
							then.run();
						} else {
							Toast.makeText(ctx, "没有数据", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onTaskReady(NetworkTask task) {
				}

				@Override
				public void onTaskError(NetworkTask task, String error) {
						Toast.makeText(ctx,error, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onTaskDone(NetworkTask task) {
					networkTask = null;
				}

				@Override
				public void onTaskCanceled(NetworkTask task) {
				}
			});
		}
	}
	
	
	private CustomContentDialog.OnDialogActionListener2 dialogActionListener = new CustomContentDialog.OnDialogActionListener2() {
		@Override
		public void onOkClick(View view, int what, Dialog ccd) {
			// The view passed in is the same shared dialog view, so edit is the fill_edit field
			// itself.
			EditText edit = (EditText) view.findViewById(R.id.fill_edit);
			EditText extendedEdit = (EditText) view.findViewById(R.id.extended_time);
			TextView tv =(TextView) view.findViewById(R.id.title);
			switch (what) {
			case 1:// 取消交易
				// Input is trimmed, so a reason of only spaces counts as empty; the dialog then
				// stays open with a toast.
				if (TextUtils.isEmpty(edit.getText().toString().trim())) {
					Toast.makeText(ctx, "请填写取消原因", Toast.LENGTH_SHORT).show();
				} else {
					ccd.dismiss();
					cancelOrder( edit.getText().toString().trim(),orderId);
				}
				break;
				
			case 2: // 确认出售
				ccd.dismiss();
				determineOrder(CONFIRMED_ORDER_STATUS, orderId);
				break;
			case 3: // 退款
				ccd.dismiss();
				confirmationRefund(orderId);
				break;
			case 4: // 催款
				ccd.dismiss();
				reminderMoney( empUserId,orderId,method_type);
				break;
			case 5: // 延长发货
				// For example "5" passes the range check and then needs a reason; "0" or "12"
				// shows the range toast and leaves the dialog open. times reaches extendedTime as
				// the parsed number.
				String time = extendedEdit.getText().toString().trim();
				int times = 0;
				if (TextUtils.isEmpty(time)) {
					Toast.makeText(ctx, "请填写延长发货的时间！", Toast.LENGTH_SHORT).show();
				} else  {
					if (!TextUtils.isEmpty(time)) {
						times = Integer.parseInt(time);
						if (times > 0 && times <12) {
							
						}else {
							Toast.makeText(ctx, "可延长时间在1至11个小时,请仔细填写时间！", Toast.LENGTH_SHORT).show();
							break;
						}
					}
					
					if (TextUtils.isEmpty(edit.getText().toString().trim())) {
						Toast.makeText(ctx, "请填写延长发货时间的原因！", Toast.LENGTH_SHORT).show();
						break;
					}else {
						ccd.dismiss();
						extendedTime( empUserId,orderId,edit.getText().toString().trim(),times);
					}
					
				}
				break;
				
			case 6://强制取消
				if (TextUtils.isEmpty(edit.getText().toString().trim())) {
					Toast.makeText(ctx, "请填写取消原因", Toast.LENGTH_SHORT).show();
				} else {
					ccd.dismiss();
					// Sends the signed-in user id, the reason, the bond fetched just before the
					// dialog opened, the order id, and order type "1".
					compulsoryCancelOrder(JobnewApplication.user.getUser_id(),edit.getText().toString().trim(),bond,orderId,"1");
			
				}
			
				break;
				
			case 7://修改运费
				ccd.dismiss();
				// The freight value is read after the dialog is dismissed; an empty value gives a
				// toast and sends nothing.
				String freightStr =freight.getText().toString().trim();
				if (TextUtils.isEmpty(freightStr)) {
					Toast.makeText(ctx, "请填写运费！", Toast.LENGTH_SHORT).show();
				} else {
					updateFreight(freightStr,orderId);
				}
				break;
			case 8://修改收货人
				ccd.dismiss();
				String consigneeStr =fill_edit.getText().toString().trim();
				if (TextUtils.isEmpty(consigneeStr)) {
					Toast.makeText(ctx, "请填收货人！", Toast.LENGTH_SHORT).show();
				} else {
					updateConsignee(consigneeStr,orderId);
				}
				break;
			case 9: //删除订单

				ccd.dismiss();
				delectOrder(orderId);
				break;
			case 10: //评论
				System.out.println(evaluationLevel+"被选择");
				// Text is checked before the rating, so an empty review with no rating shows only
				// the text toast.
				if (TextUtils.isEmpty(edit.getText().toString().trim())) {
					Toast.makeText(ctx, "请填写评论原因", Toast.LENGTH_SHORT).show();
				} else if (evaluation_layout.getCheckedRadioButtonId() == -1) {
					Toast.makeText(ctx, "请选择评价", Toast.LENGTH_SHORT).show();
				} else {
					ccd.dismiss();
					// level is sent as "5", "3" or "0", from the checked rating.
					evaluation(empUserId,edit.getText().toString().trim(),evaluationLevel+"",orderId,orderType);
				}
				
				break;
			case 11: //获取配送方式的列表并修改
				ccd.dismiss();
				
				// Case 11 maps indexEvaluation 1 and 2 to list entries 0 and 1 and sends that
				// entry's id and name. A value left by a rating button (5, 3 or 0) ends in the
				// toast.
				if (indexEvaluation == 1) {
					System.out.println("更改配送方式1==="+dispatchingList.get(0).getDistribution_id());
					updateDispatching(orderId,dispatchingList.get(0).getDistribution_id(),dispatchingList.get(0).getDistribution_name());
				} else if (indexEvaluation == 2) {
					System.out.println("更改配送方式2==="+dispatchingList.get(1).getDistribution_id());
					updateDispatching(orderId,dispatchingList.get(1).getDistribution_id(),dispatchingList.get(1).getDistribution_name());
				} else {
					Toast.makeText(ctx, "请选择配送方式", Toast.LENGTH_SHORT).show();
				}
			
				break;
			case 12: //退押金
				// The amount is sent as typed, as a string; the digits-only listener set on
				// fill_edit limits what could be typed.
				if (TextUtils.isEmpty(edit.getText().toString().trim())) {
					Toast.makeText(ctx, "请填退还押金数!", Toast.LENGTH_SHORT).show();
				} else {
					ccd.dismiss();
				returnDeposit(orderId,edit.getText().toString().trim());
				}
				break;
			default:
				break;
			}

		}

		

	};
	
	
	/**
	 * 记录选中的评价等级或配送方式
	 */
	private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// indexEvaluation is shared by the rating buttons (5, 3, 0) and the two delivery radio
			// buttons (1, 2), so whichever was checked last wins. Only a check updates it; an
			// uncheck leaves the old value. evaluationLevel always mirrors it.
			if (isChecked) {
				// Maps each button id to its stored value; ids not listed leave indexEvaluation
				// unchanged.
				switch (buttonView.getId()) {
				case R.id.praise_btn: //好评
					indexEvaluation = 5;
					break;
				case R.id.comments_btn: //中评
					indexEvaluation = 3;
					break;
				case R.id.bad_btn:
					indexEvaluation = 0; //差评
					break;
				case R.id.radioButton1: 
					indexEvaluation = 1;
					break;
				case R.id.radioButton2: 
					indexEvaluation = 2;
					break;
				}
				evaluationLevel = indexEvaluation;
			}
		}
	};

	//点击发货选择的弹出框
	private void showReleaseDialog() {
		// Builds a fresh dialog on each call and reuses the photo-picker layout with new labels
		// for the two shipping options. Back and outside taps do not close it; only one of its
		// three rows does.
		final AlertDialog dialog = new AlertDialog.Builder(ctx).create();
		View view = View.inflate(ctx, R.layout.select_photo_window, null);
		TextView tv_take_photo = (TextView) view.findViewById(R.id.tv_take_photo);
		tv_take_photo.setText("上传照片");
		TextView tv_select_photo = (TextView) view.findViewById(R.id.tv_select_photo);
		tv_select_photo.setText("填写物流单号");
		TextView tv_window_cancel = (TextView) view.findViewById(R.id.tv_window_cancel);
		
		// 上传照片
		tv_take_photo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
					// The photo upload screen receives the order id, orderDetail and the current
					// editOrder flag.
					Intent intent = new Intent(ctx,ReleasePicActivity.class);
					intent.putExtra("order_id",orderId);
					intent.putExtra("orderDetail",orderDetail);
					intent.putExtra("editOrder",editOrder);
					
					startActivity( intent);
					
				dialog.dismiss();
				
			}
		});
		//填写物流单号
		tv_select_photo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
					// The tracking-number screen also receives empUserId from the loaded detail.
					Intent intent = new Intent(ctx,ReleaseLogisticsActivity.class);
					intent.putExtra("orderDetail",orderDetail);
					intent.putExtra("order_id",orderId);
					intent.putExtra("emp_user_id" ,empUserId);
                    intent.putExtra("editOrder",editOrder);
					
					startActivity( intent);
					dialog.dismiss();
					
			}
		});

		// 取消
		tv_window_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.setCancelable(false);
		dialog.show();

		// The custom view is set after show, and the window is then anchored to the bottom of the
		// screen with the input-method animation.
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(android.R.style.Animation_InputMethod); // 添加动画
	}


	//确认退款
	private void confirmationRefund(String orderId) {
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
		} else if (networkTask == null) {
			networkTask = NetworkTask.create(Constant.Url.BASE_URL)
					.appendBody("type", "85")
					.appendBody("order_id", orderId);
			networkTask.doPost2(new NetworkTaskListener() {
				public void onTaskSuccess(NetworkTask task, String result) {
					Response rs = Response.parse(result);
					if (rs.code == 100) {
						Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
					}
				}

				private void sendBroadcast(Intent intent) {
					
				}

				@Override
				public void onTaskReady(NetworkTask task) {
				}

				@Override
				public void onTaskError(NetworkTask task, String error) {
						Toast.makeText(ctx,error, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onTaskDone(NetworkTask task) {
					networkTask = null;
				}

				@Override
				public void onTaskCanceled(NetworkTask task) {
				}
			});
		}
	}
	//退还押金
	private void returnDeposit(String orderId,String price) {
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
		} else if (networkTask == null) {
			networkTask = NetworkTask.create(Constant.Url.BASE_URL)
					.appendBody("type", "115")
					.appendBody("order_id", orderId)
					.appendBody("price", price);
			networkTask.doPost2(new NetworkTaskListener() {
				public void onTaskSuccess(NetworkTask task, String result) {
					System.out.println("退还押金===="+result);
					Response rs = Response.parse(result);
					if (rs.code == 100) {
						
						Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
						Intent intent = new Intent("details_update_order");
						ctx.sendBroadcast(intent);
						finish();

					} else {
						Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onTaskReady(NetworkTask task) {
				}

				@Override
				public void onTaskError(NetworkTask task, String error) {
						Toast.makeText(ctx,error, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onTaskDone(NetworkTask task) {
					networkTask = null;
				}

				@Override
				public void onTaskCanceled(NetworkTask task) {
				}
			});
		}
	}
	//评价
	private void evaluation(String empUserId,String content, String level,String oid,String orderType) {

		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
		} else if (networkTask == null) {
			networkTask = NetworkTask.create(Constant.Url.BASE_URL)
					.appendBody("type", "77")
					.appendBody("emp_user_id", empUserId)
					.appendBody("content", content)
					.appendBody("ser_user_id",JobnewApplication.user.getUser_id())
					.appendBody("level", level)
					.appendBody("order_id",oid)// 订单id
					.appendBody("order_type", orderType)
					;
			networkTask.doPost2(new NetworkTaskListener() {
				public void onTaskSuccess(NetworkTask task, String result) {
					Response rs = Response.parse(result);
					if (rs.code == 100) {
						Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onTaskReady(NetworkTask task) {
				}

				@Override
				public void onTaskError(NetworkTask task, String error) {
						Toast.makeText(ctx,error, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onTaskDone(NetworkTask task) {
					networkTask = null;
				}

				@Override
				public void onTaskCanceled(NetworkTask task) {
				}
			});
		}
	}
	
	//删除订单
		private void delectOrder(String orderId) {

			if (!CommonUtils.isNetworkAvailable(ctx)) {
				Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
			} else if (networkTask == null) {
				networkTask = NetworkTask.create(Constant.Url.BASE_URL)
						.appendBody("type", "10")
						.appendBody("order_id", orderId)
						.appendBody("order_type", "1")//订单类型
						.appendBody("user_type", "1")//角色
				;
				networkTask.doPost2(new NetworkTaskListener() {
					public void onTaskSuccess(NetworkTask task, String result) {
						Response rs = Response.parse(result);
						if (rs.code == 100) {
							Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
							Intent intent = new Intent("update_order_number");
							ctx.sendBroadcast(intent);
							Intent intent1 = new Intent("details_update_order");
							ctx.sendBroadcast(intent1);
							finish();
						} else {
							Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onTaskReady(NetworkTask task) {
					}

					@Override
					public void onTaskError(NetworkTask task, String error) {
							Toast.makeText(ctx,error, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onTaskDone(NetworkTask task) {
						networkTask = null;
					}

					@Override
					public void onTaskCanceled(NetworkTask task) {
					}
				});
			}
		}
		
		/**
		 * 强制取消订单
		 */
		private void compulsoryCancelOrder(String userId, String content, String price,String orderId,String orderType) {
			if (!CommonUtils.isNetworkAvailable(ctx)) {
				Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
			} else if (networkTask == null) {
				networkTask = NetworkTask.create(Constant.Url.BASE_URL)
						.appendBody("type", "74")
						.appendBody("user_id", userId)
						.appendBody("price", price)// 保证金
					    .appendBody("order_type", orderType)
						.appendBody("order_id",orderId)//订单id
						;
				// Every Java platform supports UTF-8, so this catch does not run in practice; if
				// it did, the request would go out without content.
				try {
					String str = URLEncoder.encode(content, "UTF-8");
					networkTask.appendBody("content", str);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				networkTask.doPost2(new NetworkTaskListener() {
					public void onTaskSuccess(NetworkTask task, String result) {
						Response rs = Response.parse(result);
						if (rs.code == 100) {
							Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
							Intent intent = new Intent("update_order_number");
							ctx.sendBroadcast(intent);
							Intent intent1 = new Intent("details_update_order");
							ctx.sendBroadcast(intent1);
							finish();
						} else {
							Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onTaskReady(NetworkTask task) {
					}

					@Override
					public void onTaskError(NetworkTask task, String error) {
							Toast.makeText(ctx,error, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onTaskDone(NetworkTask task) {
						networkTask = null;
					}

					@Override
					public void onTaskCanceled(NetworkTask task) {
					}
				});
			}
		}
		
		// 延长发货
		private void extendedTime(String empUserId,String orderId,String content,int time) {
			if (!CommonUtils.isNetworkAvailable(ctx)) {
				Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
			} else if (networkTask == null) {
				networkTask = NetworkTask.create(Constant.Url.BASE_URL)
						.appendBody("type", "69")
						.appendBody("emp_user_id", empUserId)
						.appendBody("order_id", orderId)
						.appendBody("time", time+"")
						.appendBody("content", content)
					;
				networkTask.doPost2(new NetworkTaskListener() {
					public void onTaskSuccess(NetworkTask task, String result) {
						Response rs = Response.parse(result);
						if (rs.code == 100) {
							Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onTaskReady(NetworkTask task) {
					}

					@Override
					public void onTaskError(NetworkTask task, String error) {
							Toast.makeText(ctx,error, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onTaskDone(NetworkTask task) {
						networkTask = null;
					}

					@Override
					public void onTaskCanceled(NetworkTask task) {
					}
				});
			}
		}
		
		// 催款
		private void reminderMoney(String empUserId,String orderId,String method_type) {
			if (!CommonUtils.isNetworkAvailable(ctx)) {
				Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
			} else if (networkTask == null) {
				networkTask = NetworkTask.create(Constant.Url.BASE_URL)
						.appendBody("type", "70")
						.appendBody("emp_user_id", empUserId)
						.appendBody("method_type", method_type)
						.appendBody("order_id", orderId)
					;
				networkTask.doPost2(new NetworkTaskListener() {
					public void onTaskSuccess(NetworkTask task, String result) {
						Response rs = Response.parse(result);
						if (rs.code == 100) {
							Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onTaskReady(NetworkTask task) {
					}

					@Override
					public void onTaskError(NetworkTask task, String error) {
							Toast.makeText(ctx,error, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onTaskDone(NetworkTask task) {
						networkTask = null;
					}

					@Override
					public void onTaskCanceled(NetworkTask task) {
					}
				});
			}
		}
		
	//	修改订单信息
		private void determineOrder(String orderStatus,	String orderId) {
			if (!CommonUtils.isNetworkAvailable(ctx)) {
				Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
			} else if (changedNetworkTask == null) {
				changedNetworkTask = NetworkTask.create(Constant.Url.BASE_URL)
						.appendBody("type", "67")
						.appendBody("order_status", orderStatus)
						.appendBody("order_id", orderId);			
				changedNetworkTask.doPost2(new NetworkTaskListener() {
					public void onTaskSuccess(NetworkTask task, String result) {
						Response rs = Response.parse(result);
						if (rs.code == 100) {
							Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
							Intent intent = new Intent("update_order_number");
							ctx.sendBroadcast(intent);
							Intent intent1 = new Intent("details_update_order");
							ctx.sendBroadcast(intent1);
							finish();
						} else {
							Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onTaskReady(NetworkTask task) {
					}

					@Override
					public void onTaskError(NetworkTask task, String error) {
							Toast.makeText(ctx,error, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onTaskDone(NetworkTask task) {
						changedNetworkTask = null;
					}

					@Override
					public void onTaskCanceled(NetworkTask task) {
					}
				});
			}
		}
		
		//取消订单
		private void cancelOrder( String content,String orderId) {
			if (!CommonUtils.isNetworkAvailable(ctx)) {

				Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
			} else if (this.networkTask == null) {
				this.networkTask = NetworkTask.create(Constant.Url.BASE_URL)
						.appendBody("type", "68")
						.appendBody("order_type", "1")
						.appendBody("user_type", "1")
						.appendBody("order_id", orderId).appendBody("user_id",JobnewApplication.user.getUser_id());
				 
				try {
					String str = URLEncoder.encode(content, "UTF-8");
					networkTask.appendBody("content", str);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				networkTask.doPost2(new NetworkTaskListener() {
					public void onTaskSuccess(NetworkTask task, String result) {
						Response rs = Response.parse(result);
						if (rs.code == 100) {
							Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();

							System.out.println("取消成功的次数---------");
							Intent intent = new Intent("update_order_number");
							ctx.sendBroadcast(intent);
							Intent intent1 = new Intent("details_update_order");
							ctx.sendBroadcast(intent1);
							finish();
						} else {
							Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onTaskReady(NetworkTask task) {
					}

					@Override
					public void onTaskError(NetworkTask task, String error) {
							Toast.makeText(ctx,error, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onTaskDone(NetworkTask task) {
						networkTask = null;
					}

					@Override
					public void onTaskCanceled(NetworkTask task) {
					}
				});
			}
		}
		//修改运费
		private void  updateFreight(String freight,String orderId) {
			if (!CommonUtils.isNetworkAvailable(ctx)) {
				Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
			} else if (networkTask == null) {
				networkTask = NetworkTask.create(Constant.Url.BASE_URL)
						.appendBody("type", "55")
						.appendBody("order_id", orderId)
						.appendBody("price",freight)
				;		
				networkTask.doPost2(new NetworkTaskListener() {
					public void onTaskSuccess(NetworkTask task, String result) {
						Response rs = Response.parse(result);
						if (rs.code == 100) {
							Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
							freight_title.setText("运费："+freight);							
						} else {
							Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onTaskReady(NetworkTask task) {
					}

					@Override
					public void onTaskError(NetworkTask task, String error) {
							Toast.makeText(ctx,error, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onTaskDone(NetworkTask task) {
						networkTask = null;
					}

					@Override
					public void onTaskCanceled(NetworkTask task) {
					}
				});
			}
		}
		//修改收货人
		private void  updateConsignee(String consigneeStr,String orderId) {
			if (!CommonUtils.isNetworkAvailable(ctx)) {
				Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
			} else if (networkTask == null) {
				networkTask = NetworkTask.create(Constant.Url.BASE_URL)
						.appendBody("type", "89")
						.appendBody("order_id", orderId)
				;	
				try {
					String content = URLEncoder.encode(consigneeStr,"utf-8");
					networkTask.appendBody("user_name", content);
				} catch (UnsupportedEncodingException e3) {
					e3.printStackTrace();
				}
				try {
					String str = URLEncoder.encode(consigneeStr, "UTF-8");
					networkTask.appendBody("consignee", str);
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				networkTask.doPost2(new NetworkTaskListener() {
					public void onTaskSuccess(NetworkTask task, String result) {
						Response rs = Response.parse(result);
						if (rs.code == 100) {
							Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
							consignee.setText("收货人："+consigneeStr);							
						} else {
							Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onTaskReady(NetworkTask task) {
					}

					@Override
					public void onTaskError(NetworkTask task, String error) {
							Toast.makeText(ctx,error, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onTaskDone(NetworkTask task) {
						networkTask = null;
					}

					@Override
					public void onTaskCanceled(NetworkTask task) {
					}
				});
			}
		}
		//修改配送方式
		private void  updateDispatching(String orderId, String dispatchingStr,final String distributionName) {
			if (!CommonUtils.isNetworkAvailable(ctx)) {
				Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
			} else if (networkTask == null) {
				networkTask = NetworkTask.create(Constant.Url.BASE_URL)
						.appendBody("type", "58")
						.appendBody("order_id", orderId)
						.appendBody("distribution_id",dispatchingStr);			
				networkTask.doPost2(new NetworkTaskListener() {
					public void onTaskSuccess(NetworkTask task, String result) {
						Response rs = Response.parse(result);
						if (rs.code == 100) {
							Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
							distribution_name.setText(distributionName);							
						} else {
							Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onTaskReady(NetworkTask task) {
					}

					@Override
					public void onTaskError(NetworkTask task, String error) {
							Toast.makeText(ctx,error, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onTaskDone(NetworkTask task) {
						networkTask = null;
					}

					@Override
					public void onTaskCanceled(NetworkTask task) {
					}
				});
			}
		}
		//获取配送方式
		private void  getDispatchingList() {
			if (!CommonUtils.isNetworkAvailable(ctx)) {
				Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
			} else if (networkTask == null) {
				networkTask = NetworkTask.create(Constant.Url.BASE_URL)
						.appendBody("type", "57")
				;			
				networkTask.doPost2(new NetworkTaskListener() {
					public void onTaskSuccess(NetworkTask task, String result) {
						SpecialListDataResponse<DispatchingBean> rs = SpecialListDataResponse.parse(result, DispatchingBean.class);
						if (rs.code == 100) {
							Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
							dispatchingList= rs.data;
							initoDispatching(rs.data);
						} else {
							Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onTaskReady(NetworkTask task) {
					}

					@Override
					public void onTaskError(NetworkTask task, String error) {
							Toast.makeText(ctx,error, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onTaskDone(NetworkTask task) {
						networkTask = null;
					}

					@Override
					public void onTaskCanceled(NetworkTask task) {
					}
				});
			}
		}
		/**
		 * A null or empty list opens no dialog, and the grid stays visible from the click that
		 * started the request.
		 */
		private void initoDispatching( List<DispatchingBean> list) {
			if (list != null && list.size() != 0) {
				System.out.println("配送解析的集合"+list);
				tiem_layout.setVisibility(View.GONE);
				dialogTitle.setVisibility(View.VISIBLE);
				dialogTitle.setText("修改配送方式");
				dialogContent.setVisibility(View.GONE);
				dispatching_grid.setVisibility(View.VISIBLE);
				fill_edit.setVisibility(View.GONE);
				freight.setVisibility(View.GONE);
				// Only the first two entries are offered, matching the two radio buttons and the
				// two indexes that case 11 reads; a list of one hides the second button.
				radioButton1.setText(list.get(0).getDistribution_name());
				radioButton2.setVisibility(list.size() > 1 ? View.VISIBLE : View.GONE);
				if (list.size() > 1) {
					radioButton2.setText(list.get(1).getDistribution_name());
				}
				
				mydialog.show(view, dialogActionListener, 11);	
		
			}

		}
		// 图片gridView布局
		private void refreshGrid() {
			noScrollgridview.setAdapter(new GridAdapter());
		}
		
		@Override
		protected void onDestroy() {
			super.onDestroy();
			if(this!=null && getReceiver()!=null){
				unregisterReceiver(receiver);
			}
		}
		/**
		 * One cell per path in images; each cell's ImageView is kept in a ViewHolder tag so
		 * recycled views skip the lookup.
		 */
		public class GridAdapter extends BaseAdapter {

			@Override
			public int getCount() {
				return images.size();
			}

			@Override
			public Object getItem(int position) {
				return images.get(position);
			}

			@Override
			public long getItemId(int position) {
				// Every item reports id 0. Clicks use the position instead, so ids are not relied
				// on.
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder = null;
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.item_published_grida, parent, false);
					holder = new ViewHolder();
					holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				
				// Each stored path is appended to a fixed image host before the image loader
				// fetches it into the cell.
				ImageLoader.getInstance().displayImage("http://images.example/" + images.get(position), holder.image);

				return convertView;
			}

			public class ViewHolder {
				public ImageView image;
			}
		}

}
