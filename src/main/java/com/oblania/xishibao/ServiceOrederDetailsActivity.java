/*
 * Shows one service order from the service provider's side and lets the provider act on it
 * according to its status. process loads the order with request type 11, and initData fills the
 * views. The intent's "index" extra then chooses which buttons appear and what each one does.
 * Every action button sets up the one shared dialog view and shows it with an action code, and
 * dialogActionListener maps that code to a request method. Most request methods use the
 * networkTask field as a busy flag; on success many of them log a deal entry through getTime, send
 * two update broadcasts and finish the activity.
 */
package com.oblania.xishibao;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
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
import com.oblania.bean.ServerTimeBean;
import com.oblania.bean.ServiceOrderDetailBean;
import com.oblania.constant.Constant;
import com.oblania.parser.SingleDataResponse;
import com.oblania.utils.ImageLoderUtil;
import com.oblania.view.CustomContentDialog;
import com.oblania.view.CustomProgressDialog;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;
import com.oblania.widget.ExpandableHeightListView;
import com.oblania.xishibao.adapter.InformationTrackingAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The activity fills in the four BaseActivity hooks (initLayout, initViews, setEvent, process).
 * All state lives in instance fields that the anonymous listeners below read when they run, not
 * when they are created.
 */
public class ServiceOrederDetailsActivity extends BaseActivity{

    public static final String one = "2";
    public static final String three = "3";
    public static final String two = "18";
    private TopBar topBar;
    /**
     * 强制取消
     */
    private Button service_order_cancellation_button;
    /**
     * 订单操作按钮
     */
    private Button order_state_select_one, order_state_select_two ,order_state_select_three;
    /**
     * Root of the detail content. It is hidden when the detail request returns no data or a code
     * other than 100, so the page then shows nothing but the top bar and the toast.
     */
    private LinearLayout service_order_details_layout;
    /**
     * Shows the order amount with a yuan sign prefix. When the price is empty it keeps whatever
     * text the layout gives it.
     */
    private TextView allprice;//订单金额
    private TextView receiving_address;//地址
    private TextView order_tracking_title;
    private TextView consignee;//雇用人
    private TextView shop_name;//店铺名称
    private EditText fill_edit;//填写框
    private EditText extended_time;//延长的时间
    /**
     * Created once in initViews and reused. Only the detail request shows it (in onTaskReady) and
     * dismisses it (on success or error); the action requests never touch it.
     */
    private CustomProgressDialog progressDialog = null;
    private boolean firstLoad = true;
    /**交易日志列表*/
    private ExpandableHeightListView listView;
    private InformationTrackingAdapter adapter;
    private LayoutInflater inflater;
    /**订单状态*/
    private TextView order_text;
    /**
     * 填写留言
     */
    private TextView bz;
    /**
     * Sent unchanged as order_type with every evaluation request. Nothing in this class reassigns
     * it.
     */
    private String orderType = "3";
    /**对话框*/
    CustomContentDialog mydialog;
    /**
     * Holds the dialog body used by every action code. The fields dialogTitle through bad_btn all
     * point into this one view, so changes made by one action carry over to the next.
     */
    private View dialogView;
    private TextView dialogTitle,dialogContent;
    /**
     * Set only by a successful getBond response. The force-cancel dialog reads it for its warning
     * text, and action code 6 sends it as the price, so it must be fetched before that dialog
     * opens.
     */
    private String bond;
    /**
     * Status selector taken from the intent. A missing extra gives 0, which falls to the default
     * branch: no status buttons are wired, and only the contact button and the customer links
     * work.
     */
    private int index;
    /**
     * Comes from the "order_id" extra and is sent with every request. A missing extra leaves it
     * null, and the requests are still built with it.
     */
    private String orderId;
    /**我的评价*/
	private RadioGroup evaluation_layout;
    private RadioButton praise_btn;
    private RadioButton comments_btn;
    private RadioButton bad_btn;
    /**
     * Starts at 0, the same value the listener gives the bad rating. Action code 10 therefore
     * checks the group's checked id before sending, so an untouched group cannot pass as a bad
     * rating.
     */
    private int evaluationLevel;
    /**
     * Last server time read by getTime. Only the current call uses it; nothing else reads the
     * field.
     */
    private String serverTime;//得到当前的时间
    private RelativeLayout tiem_layout;
    /**标题*/
    TextView theme_title;
    /**任务名*/
    TextView name;
    /**任务类型*/
    TextView type;
    /**图片*/
    ImageView pictur_img;
    /**
     * Employer id copied from the loaded order. Until initData runs it is null, so the actions
     * that read it (reminder, extension, completion, evaluation, arbitration) depend on the detail
     * load having finished first.
     */
    private String empUserId;
    /**
     * Reminder kind sent by action code 4. It is "0" until the status-15 reminder button sets it
     * to "3", and it stays "3" for the rest of the activity's life.
     */
    private String method_type = "0";
    @Override
    protected int initLayout() {
        // Layout resource that BaseActivity inflates for this screen.
        return R.layout.service_order_details;
    }

    @Override
    protected void initViews() {
        topBar = (TopBar) findViewById(R.id.order_details_tbr);
        service_order_cancellation_button = (Button) findViewById(R.id.service_order_cancellation_button);
        order_state_select_one = (Button) findViewById(R.id.order_state_select_one);
        order_state_select_two = (Button) findViewById(R.id.order_state_select_two);
        order_state_select_three = (Button) findViewById(R.id.order_state_select_three);
        service_order_details_layout = (LinearLayout) findViewById(R.id.service_order_details_layout);
        allprice = (TextView) findViewById(R.id.allprice);
        receiving_address = (TextView) findViewById(R.id.receiving_address);
        consignee = (TextView) findViewById(R.id.consignee);
        bz = (TextView) findViewById(R.id.bz);
        shop_name = (TextView) findViewById(R.id.shop_name);
        // The null check keeps one progress dialog for the whole activity even if initViews runs
        // again.
        if(progressDialog == null){
            progressDialog = CustomProgressDialog.createDialog(ctx);
        }
        order_text = (TextView) findViewById(R.id.order_text);
        inflater = LayoutInflater.from(this);
        order_tracking_title = (TextView) findViewById(R.id.order_tracking_title);
        listView = (ExpandableHeightListView) findViewById(R.id.ptr_order_tracking_list);
        listView.setExpanded(true);
        // Reads the status selector before process runs, so initData's switch sees the value
        // passed by the caller.
        index = getIntent().getIntExtra("index", 0);
        orderId = getIntent().getStringExtra("order_id");
        // One dialog instance for every action. The third argument to show is the action code that
        // reaches onOkClick as what.
        mydialog = new CustomContentDialog(ctx);
        // The dialog body is inflated once and reused by every action. Each click handler must set
        // the visibility of dialogTitle, dialogContent, fill_edit, tiem_layout and evaluation_layout
        // itself, because whatever the previous dialog left stays in place.
        dialogView = inflater.inflate(R.layout.dialog_connent,null,false);
        dialogTitle  =(TextView) dialogView.findViewById(R.id.title);
        dialogContent  =(TextView) dialogView.findViewById(R.id.conent);
        fill_edit = (EditText) dialogView.findViewById(R.id.fill_edit);
        extended_time = (EditText) dialogView.findViewById(R.id.extended_time);
        evaluation_layout = (RadioGroup) dialogView.findViewById(R.id.evaluation_layout);
        tiem_layout = (RelativeLayout) dialogView.findViewById(R.id.tiem_layout);
        praise_btn = (RadioButton) dialogView.findViewById(R.id.praise_btn);
        comments_btn = (RadioButton) dialogView.findViewById(R.id.comments_btn);
        bad_btn = (RadioButton) dialogView.findViewById(R.id.bad_btn);
        // The rating sent with an evaluation: 5 praise, 3 middle, 0 bad.
        evaluation_layout.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                evaluationLevel = checkedId == R.id.praise_btn ? 5 : checkedId == R.id.comments_btn ? 3 : 0;
            }
        });
        pictur_img = (ImageView) findViewById(R.id.pictur_img);
        theme_title = (TextView) findViewById(R.id.theme_title);
        name = (TextView) findViewById(R.id.name);
        type = (TextView) findViewById(R.id.type);
    }

    
    @Override
    protected void setEvent() {
        topBar.setTopBarClickListener(new TopBarClickListener() {
            @Override
            public void rightBtnClick() {
            }
            
            @Override
            public void leftBtnClick() {
                ServiceOrederDetailsActivity.this.finish();
            }
        });
    }
    @Override
    protected void process() {
        // Loading the order is the only start-up work. Everything else is wired in initData once
        // the response arrives.
        doGetOrder();
    }

    /**
     * 获取订单详情
     */
    private NetworkTask orderTask;
    /**
     * Without a network connection it only shows a toast, and the page keeps the layout's default
     * content. A non-null orderTask means a load is in flight, so a second call sends nothing.
     */
    private void doGetOrder(){
        if (!CommonUtils.isNetworkAvailable(ctx)) {
            Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
        } else{
            if (orderTask == null) {
                // The body carries request type 11, the order id and order_type "2". The same
                // builder object is then used for the post.
                orderTask = NetworkTask.create(Constant.Url.BASE_URL).appendBody("type", "11").appendBody("order_id", orderId).appendBody("order_type","2");
        	//订单详情参数orderId
            	System.out.println("服务订单详情参数orderId"+orderId);
                orderTask.doPost2(new NetworkTaskListener() {
                    @Override
                    public void onTaskSuccess(NetworkTask task, String result) {
                        // The spinner is dismissed before the response is read, so it closes on
                        // every success callback whatever the result code.
                        progressDialog.dismiss();
                        SingleDataResponse<ServiceOrderDetailBean> rs = SingleDataResponse.parse(result, ServiceOrderDetailBean.class);
            	//订单详情内容
            	System.out.println("rs=============="+"订单详情内容-------------"+rs);
                        // Code 100 is the success code that every handler in this class checks.
                        // Any other code hides the details and shows the server's message instead.
                        if (rs.code == 100) {
                            if (rs.data != null) {
                                initData(rs.data);
                            }else{
                                // Success without a data object is treated like a failure: the
                                // details are hidden and a fixed "no data" toast is shown.
                                service_order_details_layout.setVisibility(View.GONE);
                                Toast.makeText(ctx, "没有数据", Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            service_order_details_layout.setVisibility(View.GONE);
                            Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onTaskReady(NetworkTask task) {
                        // Only this request shows the progress dialog. It appears when the task
                        // reports it is ready and stays until success or error.
                        progressDialog.show();
                    }

                    @Override
                    public void onTaskError(NetworkTask task, String error) {
                        progressDialog.dismiss();
                        Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onTaskDone(NetworkTask task) {
                        // Clearing the task once it is done lets a later doGetOrder call send a
                        // new request.
                        orderTask = null;
                    }

                    @Override
                    public void onTaskCanceled(NetworkTask task) {
                    }
                });
            }
        }
    }
    
    /**
     * Fills the screen from the loaded order and attaches all click listeners. The listeners
     * capture data, so the contact and customer-page actions use the ids from this load.
     */
    private void initData(final ServiceOrderDetailBean data) {
    	// Saved first because every action listener reads this field when clicked, not when it is
    	// created.
    	empUserId = data.getEmp_user_id();
        order_tracking_title.setText("交易日志");
        if (!TextUtils.isEmpty(data.getPrice())) {
            allprice.setText("订单金额 ￥"+data.getPrice());
        }else{
            // An empty price leaves the layout's text in place and makes the view visible.
            allprice.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(data.getReceive_username())) {
            consignee.setText("雇用人："+ data.getReceive_username());
        }else{
            consignee.setText("雇用人：暂无数据");
        }
        // An empty address leaves the layout's default text; there is no fallback text as there is
        // for the hirer name.
        if (!TextUtils.isEmpty(data.getAddress())) {
            receiving_address.setText("地址："+ data.getAddress());
        }
        /**
         * 留言
         */
        if (!TextUtils.isEmpty(data.getBz())) {
           bz.setText(data.getBz());
        }
        if (!TextUtils.isEmpty(data.getShop_name())) {
            shop_name.setText(data.getShop_name());
        }else{
            shop_name.setText("无店铺名称");
        }
        // With no picture path the default drawable is shown. Otherwise the path is added to the
        // fixed image host prefix and loaded with the shared display options from ImageLoderUtil.
        if (TextUtils.isEmpty(data.getPicture_url())) {
            pictur_img.setImageResource(R.drawable.default_img);
        }else{
            ImageLoader.getInstance().displayImage("http://img.example/" + data.getPicture_url(), pictur_img, ImageLoderUtil.getInstance().getoptions());
        }
        if(!TextUtils.isEmpty(data.getUser_name())){
        	theme_title.setText(data.getUser_name());
        }
        if(!TextUtils.isEmpty(data.getTitle())){
        	name.setText("任务名："+ data.getTitle());
        }
        if (!TextUtils.isEmpty(data.getService_name())) {
			type.setText("任务类型："+ data.getService_name());
		}
        // The deal log shows only when the list is non-empty. Each call to initData builds a new
        // adapter and hands it the order's list.
        if (data.getDealList() != null && data.getDealList().size() != 0) {
            adapter = new InformationTrackingAdapter<>(ctx, listView);
            listView.setAdapter(adapter);
            adapter.setAdapterData(data.getDealList());
            adapter.notifyDataSetChanged();
        }
        // The status decides the labels, visibility and listeners of the status buttons. Buttons a
        // case does not touch keep the layout's state, and the third button gets its contact
        // listener after the switch for every status.
        switch (index) {
            // Status 1: the first button opens the cancel dialog (code 1), and the second opens
            // the sale confirmation (code 2).
            case 1://待确认
                order_text.setText("待确认");
                order_state_select_one.setText("取消");
                order_state_select_two.setText("确认");
                order_state_select_three.setText("联系买家");
                order_state_select_one.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The cancel dialog shows the title and the reason box and hides the
                        // explanatory text. It leaves the time row and the rating group as they
                        // are.
                        dialogTitle.setVisibility(View.VISIBLE);
                        dialogTitle.setText("取消交易");
                        dialogContent.setVisibility(View.GONE);
                        fill_edit.setVisibility(View.VISIBLE);
                        fill_edit.setHint("请输入你取消的原因");
                        mydialog.show(dialogView,dialogActionListener,1);
                    }
                });

                order_state_select_two.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The confirmation has no input field, so code 2 goes straight to
                        // confirmOrder without any validation.
                        dialogTitle.setText("确认出售？");
                        dialogTitle.setVisibility(View.VISIBLE);
                        dialogContent.setVisibility(View.VISIBLE);
                        dialogContent.setText("确认后，买家付款你将不能取消该订单");
                        fill_edit.setVisibility(View.GONE);
                        mydialog.show(dialogView,dialogActionListener,2);
                    }
                });
                break;
            // Status 5: the force-cancel button appears, the first button is removed, and the
            // second reports the service as finished (code 8).
            case 5://已到位
                order_text.setText("已到位");
                service_order_cancellation_button.setVisibility(View.VISIBLE);
                service_order_cancellation_button.setText("强制取消");
                order_state_select_one.setVisibility(View.GONE);
                order_state_select_two.setText("服务完成");
                order_state_select_three.setText("联系买家");

                // The force-cancel dialog can only open after a fresh bond fetch, because its text
                // and the later request both use the bond field.
                service_order_cancellation_button.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // getBond asks for this order's bond and opens the dialog when it arrives.
                        getBond(new Runnable() {

                            @Override
                            public void run() {
                                // An empty bond in the response means no dialog opens, so the
                                // click appears to do nothing.
                                if (!TextUtils.isEmpty(bond)) {
                                    tiem_layout.setVisibility(View.GONE);
                                    dialogContent.setText("当前取消交易会被扣除"+ bond+"元保证金，请谨慎操作！");
                                    // The red colour stays on the shared dialogContent view, so later
                                    // dialogs that reuse it in this activity also show red text.
                                    dialogContent.setTextColor(Color.RED);
                                    dialogContent.setVisibility(View.VISIBLE);
                                    dialogTitle.setVisibility(View.VISIBLE);
                                    dialogTitle.setText("取消交易");
                                    // The rating group and the time row are hidden here, because
                                    // an earlier evaluation or extension dialog may have left them
                                    // showing.
                                    evaluation_layout.setVisibility(View.GONE);
                                    fill_edit.setVisibility(View.VISIBLE);
                                    fill_edit.setHint("输入取消的原因！");
                                    mydialog.show(dialogView,dialogActionListener,6);
                                }
                            }
                        });
                    }
                });

                order_state_select_two.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Code 8 sends the completion request with the employer id saved at load
                        // time.
                        dialogTitle.setText("服务完成？");
                        dialogTitle.setVisibility(View.VISIBLE);
                        dialogContent.setVisibility(View.VISIBLE);
                        dialogContent.setText("雇主会收到你完成服务的提醒！");
                        fill_edit.setVisibility(View.GONE);
                        mydialog.show(dialogView,dialogActionListener,8);
                    }
                });
                break;
            // Status 7: the first button deletes the order (code 9), and the second opens the
            // rating dialog (code 10).
            case 7://待评价
                order_text.setText("待评价");
                order_state_select_one.setText("删除");
                order_state_select_two.setText("评价");
                order_state_select_three.setText("联系买家");

                order_state_select_two.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The rating dialog hides both the title and the text and shows the rating
                        // group and the comment box. The group keeps whatever choice was made in
                        // an earlier opening.
                        dialogTitle.setVisibility(View.GONE);
                        dialogContent.setVisibility(View.GONE);
                        evaluation_layout.setVisibility(View.VISIBLE);
                        fill_edit.setVisibility(View.VISIBLE);
                        fill_edit.setHint("写点什么吧,评论很重要！");
                        mydialog.show(dialogView,dialogActionListener,10);
                    }
                });
                order_state_select_one.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The delete confirmation hides the rating group, since it may still be
                        // showing from the evaluation dialog on the same screen.
                        dialogTitle.setText("确认删除？");
                        dialogTitle.setVisibility(View.VISIBLE);
                        dialogContent.setText("删除后你将看不到该订单！");
                        dialogContent.setVisibility(View.VISIBLE);
                        evaluation_layout.setVisibility(View.GONE);
                        fill_edit.setVisibility(View.GONE);
                        mydialog.show(dialogView,dialogActionListener,9);
                    }
                });
                break;
            // Status 8: both status buttons are hidden, so only the contact button is left.
            case 8://已完成

                order_text.setText("已完成");
                order_state_select_one.setVisibility(View.GONE);
                order_state_select_two.setVisibility(View.GONE);
                order_state_select_three.setText("联系买家");

                break;
            // Status 9: refusing opens the arbitration screen instead of a dialog, and confirming
            // the refund uses code 3.
            case 9://售后
	                order_text.setText("售后");
	                order_state_select_one.setText("拒绝");
	                order_state_select_two.setText("确认退款");
	                order_state_select_three.setText("联系买家");
	
	                
	                order_state_select_one.setOnClickListener(new OnClickListener() {
	                	 
	                    @Override
	                    public void onClick(View v) {
	                        // The arbitration screen gets the order id, the employer id and an int
	                        // type of 2. The employer id is read when the button is clicked.
	                        Intent  intent = new Intent(ServiceOrederDetailsActivity.this, AddArbitrationOrderActivity.class);
	                        intent.putExtra("orderId", orderId);
	                        intent.putExtra("empUserId", empUserId);
	                        intent.putExtra("type", 2);
	                        startActivity(intent);
	                    }
	                });
	                order_state_select_two.setOnClickListener(new OnClickListener() {
	
	                    @Override
	                    public void onClick(View v) {
	                        // Code 3 calls confirmationRefund, which on success also sends the
	                        // "17" status change.
	                        dialogTitle.setText("确认退款？");
	                        dialogTitle.setVisibility(View.VISIBLE);
	                        dialogContent.setVisibility(View.VISIBLE);
	                        dialogContent.setText("买家会收到全部退款,如未收到退货请取消");
	                        fill_edit.setVisibility(View.GONE);
	                        mydialog.show(dialogView,dialogActionListener,3);
	                    }
	                });
                break;
            // Status 15: the first button cancels (code 1) and the second sends a payment reminder
            // (code 4).
            case 15://待付款
                order_text.setText("待付款");
                order_state_select_one.setText("取消");
                order_state_select_two.setText("催款");
                order_state_select_three.setText("联系买家");
                order_state_select_one.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The same cancel dialog as in status 1. Code 1 needs a non-empty reason
                        // before anything is sent.
                        dialogTitle.setVisibility(View.VISIBLE);
                        dialogTitle.setText("取消交易");
                        dialogTitle.setVisibility(View.VISIBLE);
                        dialogContent.setVisibility(View.GONE);
                        fill_edit.setVisibility(View.VISIBLE);
                        fill_edit.setHint("请输入你取消的原因");
                        mydialog.show(dialogView,dialogActionListener,1);
                    }
                });

                order_state_select_two.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    	// Set before the dialog opens so that code 4 reads "3" when the user
                    	// confirms. Closing the dialog without confirming still leaves the field
                    	// at "3".
                    	method_type = "3";
                        dialogTitle.setText("确认催款？");
                        dialogTitle.setVisibility(View.VISIBLE);
                        dialogContent.setText("给买家发送付款提醒");
                        dialogContent.setVisibility(View.VISIBLE);
                        fill_edit.setVisibility(View.GONE);
                        mydialog.show(dialogView,dialogActionListener,4);
                    }
                });
                break;
            // Status 16: the first button asks for more time (code 5), the second marks departure
            // (code 7), and force cancel is shown as in status 5.
            case 16://待出发
                order_text.setText("待出发");
                order_state_select_one.setText("延长时间");
                order_state_select_two.setText("出发");
                // Only the exact string "1" counts as already departed; that disables the button
                // with its departed label. Any other value leaves it enabled with the departure
                // label.
                if (data.getIs_setout().equals("1")) {
                    order_state_select_two.setText("已出发");
                    order_state_select_two.setEnabled(false);
                }else{
                    order_state_select_two.setText("出发");
                }
                order_state_select_three.setText("联系买家");
                service_order_cancellation_button.setVisibility(View.VISIBLE);
                service_order_cancellation_button.setText("强制取消");

                order_state_select_one.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The extension dialog is the only one that shows the minutes row, and it
                        // hides the title. The minutes and the reason are both checked in code 5.
                        tiem_layout.setVisibility(View.VISIBLE);
                        // The filter array is replaced on each click, so the limit stays at three
                        // characters, and values up to 999 can be typed before the range check.
                        extended_time.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
                        dialogContent.setText("可延长30至720分钟，需要雇主确认！");
                        dialogContent.setVisibility(View.VISIBLE);
                        dialogTitle.setVisibility(View.GONE);
                        evaluation_layout.setVisibility(View.GONE);
                        fill_edit.setVisibility(View.VISIBLE);
                        fill_edit.setHint("输入延长发货时间的原因！");
                        mydialog.show(dialogView,dialogActionListener,5);
                    }
                });
                service_order_cancellation_button.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Same pattern as the other force-cancel button: the dialog opens when
                        // this order's bond arrives.
                        getBond(new Runnable() {

                            @Override
                            public void run() {
                                // Same bond check as in status 5. Without a bond value the click
                                // shows nothing.
                                if (!TextUtils.isEmpty(bond)) {
                                    tiem_layout.setVisibility(View.GONE);
                                    dialogContent.setText("当前取消交易会被扣除"+ bond+"元保证金，请谨慎操作！");
                                    dialogContent.setTextColor(Color.RED);
                                    dialogContent.setVisibility(View.VISIBLE);
                                    dialogTitle.setVisibility(View.VISIBLE);
                                    dialogTitle.setText("取消交易");
                                    evaluation_layout.setVisibility(View.GONE);
                                    fill_edit.setVisibility(View.VISIBLE);
                                    fill_edit.setHint("输入取消的原因！");
                                    mydialog.show(dialogView,dialogActionListener,6);
                                }
                            }
                        });
                    }
                });

                order_state_select_two.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Code 7 calls starting, which does not write a deal log entry.
                        dialogTitle.setText("确认出发？");
                        dialogTitle.setVisibility(View.VISIBLE);
                        dialogContent.setText("雇主会收到你出发的提醒");
                        dialogContent.setVisibility(View.VISIBLE);
                        fill_edit.setVisibility(View.GONE);
                        mydialog.show(dialogView,dialogActionListener,7);
                    }
                });
                break;
            // Status 25: both status buttons are hidden, so only the contact button is left.
            case 25://待结算
                order_text.setText("待结算");
                order_state_select_one.setVisibility(View.GONE);
                order_state_select_two.setVisibility(View.GONE);
                order_state_select_three.setText("联系买家");

                break;
            // Any other status, including the default 0, changes none of the status buttons.
            default:
                break;
        }
        
        // The customer's picture and name open the customer's page.
        OnClickListener customer = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the customer page with the employer id captured from this load, not the
                // field, so a later reload does not affect listeners already attached.
                startActivity(new Intent(ctx, CustomerHomePageActivity.class).putExtra("emp_user_id", data.getEmp_user_id()));
            }
        };
        pictur_img.setOnClickListener(customer);
        theme_title.setOnClickListener(customer);

        // Attached for every status, after the switch, so the contact button always works once the
        // order has loaded.
        order_state_select_three.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty hirer name is replaced with a fixed placeholder title for the chat
                // screen.
                String title = data.getReceive_username();
                if(TextUtils.isEmpty(title)){
                    title = "名字为空";
                }
                // The private chat is opened with the employer id as the target. The current
                // user's info is set after the call, from the logged-in user held in
                // JobnewApplication.
                RongIM.getInstance().startPrivateChat(ctx, data.getEmp_user_id(), title);

                // The avatar URI joins the same image host prefix with the user's header path, so
                // a relative header path becomes a full image address.
                RongIM.getInstance().setCurrentUserInfo(new UserInfo(JobnewApplication.user.getUser_id(),
                        JobnewApplication.user.getUser_name(), Uri.parse("http://img.example/" + JobnewApplication.user.getHeader_url())));
                // Asks the chat library to attach the current user's info to outgoing messages.
                RongIM.getInstance().setMessageAttachedUserInfo(true);
            }
        });
    }
    
    /**
     * 点击对话框的监听事件
     */
    private CustomContentDialog.OnDialogActionListener2 dialogActionListener = new CustomContentDialog.OnDialogActionListener2() {
        @Override
        public void onOkClick(View view, int what,Dialog ccd) {
            // Views are looked up again through the passed view, which is the shared dialogView.
            // So edit and extendedEdit are the same objects as fill_edit and extended_time.
            EditText edit = (EditText) view.findViewById(R.id.fill_edit);
            EditText extendedEdit = (EditText) view.findViewById(R.id.extended_time);
            TextView title = (TextView) view.findViewById(R.id.title);
            // Codes 1 to 10 come from the show calls in initData. Each case decides whether to
            // dismiss, and a failed check returns without dismissing so the user can correct the
            // input.
            switch (what) {
			case 1://取消交易
			    // A reason that is empty after trimming keeps the dialog open with a toast. The
			    // trimmed text is what is sent.
			    if (TextUtils.isEmpty(edit.getText().toString().trim())) {
					Toast.makeText(ctx, "请填写取消原因", Toast.LENGTH_SHORT).show();
			}else {
				// The dialog is dismissed before the request starts. If the network is down or
				// another request is in flight, the action is then dropped without reopening the
				// dialog.
				ccd.dismiss();
				cancelOrder(edit.getText().toString().trim(), orderId);
		 }
			    break;
            case 2://确认出售
              ccd.dismiss();	
              confirmOrder(orderId);
             break;
        case 3://确认退款
              ccd.dismiss();	
              confirmationRefund(orderId);
			    break; 
        case 4://催款 	
		      ccd.dismiss();
		      // Passes the current method_type field, which is "3" when the status-15 reminder
		      // button opened this dialog.
		      reminderMoney(empUserId, orderId, method_type);
				break;
	    case 5://确认延长时间
					    	
					// Checks the minutes, then the range, then the reason. For example "45" with a
					// reason is sent as 45, "20" fails the range, "720" also fails because the
					// upper test is greater-or-equal, and "719" passes.
					int e_time = 0;
					if (TextUtils.isEmpty(extendedEdit.getText().toString().trim())) {
						Toast.makeText(ctx, "请填写延长发货的时间！", Toast.LENGTH_SHORT).show();
			    	}else if(!TextUtils.isEmpty(extendedEdit.getText().toString().trim())){
		                 // The text is parsed as a plain decimal int after trimming, so " 60 "
		                 // becomes 60.
		                 e_time = Integer.parseInt(extendedEdit.getText().toString().trim());
		                 if (e_time < 30 || e_time >=720) {
				        Toast.makeText(ctx, "可延长时间在30至720分钟,请仔细填写时间！", Toast.LENGTH_SHORT).show();
			           }else if(TextUtils.isEmpty(edit.getText().toString().trim())) {
				       Toast.makeText(ctx, "请填写延长发货时间的原因！", Toast.LENGTH_SHORT).show();
			           }else {
					       ccd.dismiss();
					       // Sends the trimmed reason and the checked minutes. extendedTime
					       // URL-encodes the reason itself.
					       extendedTime(empUserId, orderId,edit.getText().toString().trim(),e_time);
				          }
		             }
				
				break;
	   case 6://强制取消
		    // A force cancel needs a reason. Without one the dialog stays open, and the bond shown
		    // in the warning is kept for the retry.
		    if (TextUtils.isEmpty(edit.getText().toString().trim())) {
			 Toast.makeText(ctx, "请填写取消原因", Toast.LENGTH_SHORT).show();
	    }else{
		     ccd.dismiss();
		     // The user id comes from the logged-in user, the price is the bond fetched for this
		     // dialog, and the order type is the literal "3".
		     compulsoryCancelOrder(JobnewApplication.user.getUser_id(),edit.getText().toString().trim(),bond,orderId,"3");
	         } 
	
		   break;
	   case 7://出发
	        ccd.dismiss();
            // Departure needs no input, so confirming always dismisses and sends.
            starting(orderId);
		
		   break;
	   case 8://服务完成
		    ccd.dismiss();
		    // The employer id sent is the one saved when the order loaded.
		    serviceCompletion(empUserId,orderId);
		break;
	
	   case 9://删除订单
		    ccd.dismiss();
		    // Delete needs no input. delectOrder finishes the screen on success.
		    delectOrder(orderId);
		break;

	case 10://评价
        		// Checks the comment first and the rating second. The level is sent as the value
        		// the radio listener last stored.
        		System.out.println(evaluationLevel+"被选择");
				/**评价原因*/
			    if (TextUtils.isEmpty(edit.getText().toString().trim())) {
					Toast.makeText(ctx, "请填写评论原因", Toast.LENGTH_SHORT).show();
                }else if (evaluation_layout.getCheckedRadioButtonId() == -1) {
					Toast.makeText(ctx, "请选择评价", Toast.LENGTH_SHORT).show();
                }else{
                	ccd.dismiss();
                	// level is sent as the decimal text of evaluationLevel, and order_type as the
                	// orderType field.
                	evaluation(empUserId,edit.getText().toString().trim(),evaluationLevel+"",orderId,orderType);
                }
			    
			break;
	case 11://仲裁
            	if (TextUtils.isEmpty(edit.getText().toString().trim())) {
					Toast.makeText(ctx, "请填写仲裁的内容", Toast.LENGTH_SHORT).show();
				}else{
					ccd.dismiss();
				}
			break;
	}
      
    }
};
    /**
     * 确定接单
     */
    private NetworkTask changedNetworkTask,networkTask,timeTask;
    /**
     * Request type 108 on changedNetworkTask. On success it broadcasts "update_order_number" and
     * "service_details_update_order" and finishes the screen, without writing a deal log entry.
     */
    private void confirmOrder(final String orderId){
        if (!CommonUtils.isNetworkAvailable(ctx)) {
            Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
        } else {
            if (changedNetworkTask == null) {
                changedNetworkTask = NetworkTask.create(Constant.Url.BASE_URL).appendBody("type", "108").appendBody("order_id", orderId);
            	System.out.println("order_id"+orderId);
                changedNetworkTask.doPost2(new NetworkTaskListener() {

                    @Override
                    public void onTaskSuccess(NetworkTask task, String result) {
                        // A result that is not code 100 shows the server message and keeps the
                        // screen open.
                        Response rs = Response.parse(result);
                        if (rs.code == 100) {
                            Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
                            Intent update_order_number = new Intent("update_order_number");
            			    // Both broadcasts are sent before finish, so listeners elsewhere in
            			    // the app can refresh their order lists and counts.
            			    ctx.sendBroadcast(update_order_number);
            			    Intent update_order = new Intent("service_details_update_order");
                        	ctx.sendBroadcast(update_order);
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
                        Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onTaskDone(NetworkTask task) {
                        // Reset when done so that confirmOrder and determineOrder can run again.
                        changedNetworkTask = null;
                    }

                    @Override
                    public void onTaskCanceled(NetworkTask task) {
                    }
                });
            }
        }
    }
  
	/**
     * 获取保证金
     */
    private void getBond(final Runnable then){

	        // Fetches the bond and runs then only when the code is 100 and data is present. If
	        // networkTask is busy with another request, nothing is sent and no dialog appears.
	        if (!CommonUtils.isNetworkAvailable(ctx)) {
	            Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
	        } else {
	            if (networkTask == null) {
	                // Request type 73 with order_type "1" and the order id from the field, not a
	                // parameter.
	                networkTask = NetworkTask.create(Constant.Url.BASE_URL).appendBody("type", "73").appendBody("order_type", "1").appendBody("order_id", orderId);
	            System.out.println("orderId="+orderId);
	                networkTask.doPost2(new NetworkTaskListener() {
	                    @Override
	                    public void onTaskSuccess(NetworkTask task, String result) {
	                        SingleDataResponse<BondBean> rs = SingleDataResponse.parse(result, BondBean.class);
	            		System.out.println("保证金"+rs+"ddddddddd="+(rs.data != null ? rs.data.getPrice() : null));
                        if (rs.code == 100) {
                            if (rs.data != null) {
                            	// The field is written before then runs, so the runnable's empty
                            	// check and its message text see this response's price.
                            	bond = rs.data.getPrice();
                            	System.out.println("bond="+rs.data.getPrice());
                            	then.run();
                            }else{
                                Toast.makeText(ctx, "没有数据", Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
                        }
	                    }

	                    @Override
	                    public void onTaskReady(NetworkTask task) {
	                    }

	                    @Override
	                    public void onTaskError(NetworkTask task, String error) {
	                        Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
	                    }

	                    @Override
	                    public void onTaskDone(NetworkTask task) {
	                        // Clearing the shared task here also re-enables every other request
	                        // gated on networkTask.
	                        networkTask = null;
	                    }

	                    @Override
	                    public void onTaskCanceled(NetworkTask task) {
	                    }
	                });
	            }
	        }
	    }
	
    
    /**
     * 确认退款
     */
    private void confirmationRefund(final String orderId){
		    
		    // Request type 82 on networkTask. On success it writes a log entry and then sends
		    // status "17", and the screen stays open.
		    if (!CommonUtils.isNetworkAvailable(ctx)) {
		        Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
		    } else{
		        if (networkTask == null) {
		            // Refund confirmation. On success the order status is set to "17".
		            networkTask = NetworkTask.create(Constant.Url.BASE_URL).appendBody("type", "82").appendBody("order_id",orderId);
		            networkTask.doPost2(new NetworkTaskListener() {

		                @Override
		                public void onTaskSuccess(NetworkTask task, String result) {
		                    Response rs = Response.parse(result);
		                    if (rs.code == 100) {
		                    	// getTime runs on timeTask, so it does not wait for networkTask to
		                    	// be cleared. Its own log write, however, does need networkTask.
		                    	getTime(orderId,"服务商确认退款！");
		                        Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
		                       // getTime has its own task, so the status "17" is sent as well.
		                       determineOrder("17", orderId);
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
		                    Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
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
    }
	
	/**
	 *  出发	
	 */
	private void starting(final String orderId){

	             // Request type 109 with the order id. On success it sends both update broadcasts
	             // and finishes, without writing a deal log entry.
	             if (!CommonUtils.isNetworkAvailable(ctx)) {
	                  Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
	              } else{
	                  if (networkTask == null) {
	                      networkTask = NetworkTask.create(Constant.Url.BASE_URL).appendBody("type", "109").appendBody("order_id",orderId);
	                      networkTask.doPost2(new NetworkTaskListener() {

	                          @Override
	                          public void onTaskSuccess(NetworkTask task, String result) {
	                              Response rs = Response.parse(result);
	                              if (rs.code == 100) {
	                                  Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
	                                  Intent update_order_number = new Intent("update_order_number");
					                  ctx.sendBroadcast(update_order_number);
					                  Intent update_order = new Intent("service_details_update_order");
	                        	      ctx.sendBroadcast(update_order);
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
	                              Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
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
	    }
	
	/**
     * 服务完成
     */
    private void serviceCompletion(final String empUserId,final String orderId){

	             // Request type 80 with the employer id and order id. On success it logs,
	             // broadcasts and finishes.
	             if (!CommonUtils.isNetworkAvailable(ctx)) {
		              Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
		          } else{
		              if (networkTask == null) {
		                  networkTask = NetworkTask.create(Constant.Url.BASE_URL).appendBody("type", "80").appendBody("emp_user_id", empUserId)
		                		  .appendBody("order_id",orderId);
		                  networkTask.doPost2(new NetworkTaskListener() {

		                      @Override
		                      public void onTaskSuccess(NetworkTask task, String result) {
		                          Response rs = Response.parse(result);
		                          if (rs.code == 100) {
		                        	  // The server time is requested before the toast and the
		                        	  // finish, so the log entry may be written after this screen
		                        	  // has closed.
		                        	  getTime(orderId, "服务商确认服务完成！");
		                        	  Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
		                        	  Intent update_order_number = new Intent("update_order_number");
					                  ctx.sendBroadcast(update_order_number);
					                  Intent update_order = new Intent("service_details_update_order");
	                        	      ctx.sendBroadcast(update_order);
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
		                          Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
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
    }
	
	/**
     * 评价
     */
    private void evaluation(final String empUserId,String contentString,String level,final String orderId,String orderType){

	             // Request type 77 with the employer id, the comment, the logged-in user as
	             // ser_user_id, the level text and the order type. The comment is appended as the
	             // raw trimmed text.
	             if (!CommonUtils.isNetworkAvailable(ctx)) {
		              Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
		          }else {
		              if (networkTask == null) {
		                  networkTask = NetworkTask.create(Constant.Url.BASE_URL).appendBody("type", "77").appendBody("emp_user_id", empUserId).appendBody("content", contentString).
		                  appendBody("ser_user_id",JobnewApplication.user.getUser_id()).appendBody("level", level)
		                  .appendBody("order_id", orderId).appendBody("order_type", orderType);
		                  networkTask.doPost2(new NetworkTaskListener() {

		                      @Override
		                      public void onTaskSuccess(NetworkTask task, String result) {
		                          Response rs = Response.parse(result);
		                          if (rs.code == 100) {
		                        	  // After a successful evaluation it logs and finishes, but
		                        	  // sends no update broadcasts.
		                        	  getTime(orderId, "服务商评价了雇主！");
		                              Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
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
		                          Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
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
    }
    
	/**
     * 删除订单
     */
    private void delectOrder(final String orderId){

	             // Request type 10 with order_type "2" and user_type "1". On success it broadcasts
	             // and finishes, with no log entry.
	             if (!CommonUtils.isNetworkAvailable(ctx)) {
		              Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
		          } else{
		              if (networkTask == null) {
		                  networkTask = NetworkTask.create(Constant.Url.BASE_URL).appendBody("type", "10").appendBody("order_type","2")
		                  .appendBody("order_id", orderId).appendBody("user_type", "1");
		                  networkTask.doPost2(new NetworkTaskListener() {

		                      @Override
		                      public void onTaskSuccess(NetworkTask task, String result) {
		                          Response rs = Response.parse(result);
		                          if (rs.code == 100) {
		                              Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
		                              Intent update_order_number = new Intent("update_order_number");
					                  ctx.sendBroadcast(update_order_number);
					                  Intent update_order = new Intent("service_details_update_order");
	                        	      ctx.sendBroadcast(update_order);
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
		                          Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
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
    }
	
	/**
     * 强制取消
     */
    private void compulsoryCancelOrder(String userid,String reason,String price,final String orderId,String ordertype){

	             // Request type 74. The reason is URL-encoded before it is added as content, while
	             // the other fields are appended as given.
	             if (!CommonUtils.isNetworkAvailable(ctx)) {
		              Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
		          } else {
		              if (networkTask == null) {
		                  networkTask = NetworkTask.create(Constant.Url.BASE_URL).appendBody("type","74").appendBody("user_id",userid)
		                  .appendBody("price", price).appendBody("order_type", ordertype)
		                  .appendBody("order_id", orderId);
		                  try {
							// UTF-8 is a charset every Java platform must support, so the catch
							// branch is not reached in practice. If it were, the request would go
							// out without content.
							String content = URLEncoder.encode(reason, "UTF-8");
							 networkTask.appendBody("content", content);
						} catch (UnsupportedEncodingException e2) {
							e2.printStackTrace();
						}
		                  networkTask.doPost2(new NetworkTaskListener() {

		                      @Override
		                      public void onTaskSuccess(NetworkTask task, String result) {
		                          Response rs = Response.parse(result);
		                          if (rs.code == 100) {
		                        	  // On success the log entry is requested before the
		                        	  // broadcasts and finish.
		                        	  getTime(orderId, "服务商强制取消订单！");
		                              Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
		                              Intent update_order_number = new Intent("update_order_number");
					                  ctx.sendBroadcast(update_order_number);
					                  Intent update_order = new Intent("service_details_update_order");
	                        	      ctx.sendBroadcast(update_order);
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
		                          Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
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
	    }
    /**
     * 取消交易
     */
    private void cancelOrder(final String messageString,final String orderId){

	             // Request type 68 with order_type "2", user_type "2", the order id and the
	             // logged-in user id. The reason goes in as URL-encoded content.
	             if (!CommonUtils.isNetworkAvailable(ctx)) {
		              Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
		          } else {
		              if (networkTask == null) {
		                  networkTask = NetworkTask.create(Constant.Url.BASE_URL).appendBody("type","68").appendBody("order_type","2")
		                  .appendBody("user_type","2").appendBody("order_id", orderId).appendBody("user_id",JobnewApplication.user.getUser_id());
		                  try {
		                      String str = URLEncoder.encode(messageString, "UTF-8");
		                      networkTask.appendBody("content", str);
		                  } catch (UnsupportedEncodingException e1) {
		                      e1.printStackTrace();
		                  }
		                  networkTask.doPost2(new NetworkTaskListener() {

		                      @Override
		                      public void onTaskSuccess(NetworkTask task, String result) {
		                          Response rs = Response.parse(result);
		                          if (rs.code == 100) {
		                              // The server message is shown first, then the log entry is
		                              // requested, then the broadcasts are sent and the screen
		                              // closes.
		                              Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
		                              getTime(orderId,"服务商取消订单！");
		                              Intent update_order_number = new Intent("update_order_number");
					                  ctx.sendBroadcast(update_order_number);
					                  Intent update_order = new Intent("service_details_update_order");
	                        	      ctx.sendBroadcast(update_order);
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
		                          Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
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

    }
    /**
     * 确定订单
     */
    private void determineOrder(final String orderStatus, final String orderId){

	             // The only request sent to BASE_URL_CUSTOM instead of BASE_URL. It uses request
	             // type 37 with the given order status and order id.
	             if (!CommonUtils.isNetworkAvailable(ctx)) {
		              Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
		          } else {
		              // determineOrder and confirmOrder both guard on changedNetworkTask. A call made while
		              // the other request is pending sends nothing.
		              if (changedNetworkTask == null) {
		                  changedNetworkTask = NetworkTask.create(Constant.Url.BASE_URL_CUSTOM).appendBody("type", "37").appendBody("order_status", orderStatus)
		                  .appendBody("order_id", orderId);
		                  changedNetworkTask.doPost2(new NetworkTaskListener() {

		                      @Override
		                      public void onTaskSuccess(NetworkTask task, String result) {
		                          Response rs = Response.parse(result);
		                          if (rs.code == 100) {
		                              Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
		                              // On success it writes another log entry and finishes. After
		                              // a refund, the refund handler has already requested one log
		                              // entry, so a second getTime call may be dropped while
		                              // timeTask is still busy.
		                              getTime(orderId,"服务商确认订单！");
		                              Intent update_order_number = new Intent("update_order_number");
					                  ctx.sendBroadcast(update_order_number);
					                  Intent update_order = new Intent("service_details_update_order");
	                        	      ctx.sendBroadcast(update_order);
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
		                          Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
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

    }
    
    /**
     * 服务商请求延长交易时间（minute）
     */
    private void extendedTime(final String empUserId,final String orderId,String contentString,int time){

	            // Request type 76. The minutes value is already checked by action code 5, and the
	            // reason is URL-encoded as content.
	            if (!CommonUtils.isNetworkAvailable(ctx)) {
	                Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
	            } else {
	                if (networkTask == null) {
	                    networkTask = NetworkTask.create(Constant.Url.BASE_URL).appendBody("type", "76").appendBody("emp_user_id", empUserId)
	                    .appendBody("order_id", orderId).appendBody("minute", time+"");
	                    try {
							String content = URLEncoder.encode(contentString, "UTF-8");
							 networkTask.appendBody("content", content);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
	                    networkTask.doPost2(new NetworkTaskListener() {

	                        @Override
	                        public void onTaskSuccess(NetworkTask task, String result) {
	                            Response rs = Response.parse(result);
	                            if (rs.code == 100) {
	                            	// Logs, shows the message and finishes, with no update
	                            	// broadcasts.
	                            	getTime(orderId, "服务商请求延长时间！");
	                                Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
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
	                            Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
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
	    }
    
    
    /**
     * 交易日志
     */
    private void tradingJourna(final String orderId,final String content){

	             // Request type 95 that adds one deal log entry. Success only prints the message;
	             // failure shows it as a toast.
	             if (!CommonUtils.isNetworkAvailable(ctx)) {
		              Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
		          } else{
		              if (networkTask == null) {
		                  // The content is appended as passed. getTime hands it in already
		                  // URL-encoded.
		                  networkTask = NetworkTask.create(Constant.Url.BASE_URL).appendBody("type", "95").appendBody("order_id", orderId).appendBody("content", content);
		                  networkTask.doPost2(new NetworkTaskListener() {

		                      @Override
		                      public void onTaskSuccess(NetworkTask task, String result) {
		                          Response rs = Response.parse(result);
		                          if (rs.code == 100) {
		                              System.out.println("添加日志记录"+rs.message);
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
		                          Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
		                      }

		                      @Override
		                      public void onTaskDone(NetworkTask task) {
		                          // This method is gated on networkTask like the action requests.
		                          // The log entry is sent only if the action's own task has been
		                          // cleared by the time the server time arrives.
		                          networkTask = null;
		                      }

		                      @Override
		                      public void onTaskCanceled(NetworkTask task) {
		                      }
		                  });
		              }
		          }
    }
    
    /**
     * Fetches the server time, then writes a deal log entry whose text is that time followed by
     * logText. No entry is written when the response has no data or an empty time.
     */
    private void getTime(final String orderId,final String logText){

	             // Runs on its own timeTask, so it can start while an action request still holds
	             // networkTask. A second call while a time request is pending sends nothing.
	             if (!CommonUtils.isNetworkAvailable(ctx)) {
		              Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
		          } else{
		              if (timeTask == null) {
		                  // The body has only request type 100 and no order id. The order id and
		                  // text stay in the listener's captured parameters.
		                  timeTask = NetworkTask.create(Constant.Url.BASE_URL).appendBody("type", "100");
		                  timeTask.doPost2(new NetworkTaskListener() {

		                      @Override
		                      public void onTaskSuccess(NetworkTask task, String result) {
		                    	  SingleDataResponse<ServerTimeBean> rs = SingleDataResponse.parse(result, ServerTimeBean.class);
		                          if (rs.code == 100) {
		                        	  if (rs.data != null) {
		                        	  // Kept in the field, but the log text below is built only
		                        	  // from this response's value.
		                        	  serverTime = rs.data.getCurrent_time();
		                        	  System.out.println("time="+rs.data.getCurrent_time());
		                        	  if (!TextUtils.isEmpty(serverTime)) {
		                        		  try {
											// The time and the log text are joined without a
											// separator and form-encoded with UTF-8. A space
											// becomes "+", and each non-ASCII character becomes
											// %XX escapes of its UTF-8 bytes.
											String content = URLEncoder.encode(serverTime+logText, "UTF-8");
											tradingJourna(orderId, content);
										} catch (UnsupportedEncodingException e) {
											e.printStackTrace();
										}
		                        	  }
		                        	  }else{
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
		                          Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
		                      }

		                      @Override
		                      public void onTaskDone(NetworkTask task) {
		                          // Cleared when done, so the next action's log request can fetch
		                          // the time again.
		                          timeTask = null;
		                      }

		                      @Override
		                      public void onTaskCanceled(NetworkTask task) {
		                      }
		                  });
		              }
		          }
    }
    
    /**
     * 提醒付款
     * @param empUserId          雇主id
     * @param order_id             订单id
     * @param method_type        提醒类型
     */
    private void reminderMoney(final String empUserId,final String order_id,final String method_type){
          // Request type 70 with the employer id, reminder kind and order id. On success it shows
          // the message and finishes, with no log entry or broadcasts.
          if (!CommonUtils.isNetworkAvailable(ctx)) {
              Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
          } else {
              if (networkTask == null) {
                  // The method_type parameter hides the field of the same name, so the value sent
                  // is the one the caller passed.
                  networkTask = NetworkTask.create(Constant.Url.BASE_URL).appendBody("type", "70").appendBody("emp_user_id", empUserId)
                  .appendBody("method_type", method_type).appendBody("order_id",order_id);
                  networkTask.doPost2(new NetworkTaskListener() {

                      @Override
                      public void onTaskSuccess(NetworkTask task, String result) {
                          Response rs = Response.parse(result);
                          if (rs.code == 100) {
                              Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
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
                          Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
                      }

                      @Override
                      public void onTaskDone(NetworkTask task) {
                          // Clearing the shared task lets later requests that use networkTask be
                          // sent.
                          networkTask = null;
                          
                      }

                      @Override
                      public void onTaskCanceled(NetworkTask task) {
                      }
                  });
              }
    }
  }

	
}
