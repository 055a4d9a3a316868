/*
 * Shows a user's "mine" page in one container, as one of two pages chosen from a shop-setup status
 * fetched from the server. initViews keeps the container and starts getShopSetContent. When that
 * request succeeds, initShopLayout either builds the shop dashboard (showloginUserShop) or builds
 * the setup checklist (showShopSetting), and each builder first empties the container. The
 * dashboard then starts three more requests: module visibility, shop info (cache first, then
 * network) and order counts. Each NetworkTask field is non-null only while its request is running,
 * so it also blocks duplicate calls. Broadcasts on the three ACTION_ strings re-run these
 * refreshes.
 */
package com.oblania.xishibao.fragment;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bryant.app.BaseFragment;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.bryant.utils.CommonUtils;
import com.bryant.utils.UIUtils;
import com.oblania.app.JobnewApplication;
import com.oblania.bean.LayoutIsVisiblBean;
import com.oblania.bean.OrderNumberBean;
import com.oblania.bean.OrderNumberListBean;
import com.oblania.bean.ShopSetBean;
import com.oblania.bean.ShopsBean;
import com.oblania.constant.Constant;
import com.oblania.parser.SingleDataResponse;
import com.oblania.widget.CircleImageView;
import com.oblania.xishibao.ArbitrationListActivity;
import com.oblania.xishibao.BalanceActicity;
import com.oblania.xishibao.CertificationActivity;
import com.oblania.xishibao.CommodityManagementActivity;
import com.oblania.xishibao.EmployerGuaranteeActivity;
import com.oblania.xishibao.MyServiceOrderActivity;
import com.oblania.xishibao.OrderListTabActivity;
import com.oblania.xishibao.PhoneVerificationActivity;
import com.oblania.xishibao.R;
import com.oblania.xishibao.ServiceManagementActivity;
import com.oblania.xishibao.SkillSettingActivity;
import com.oblania.xishibao.StoreActivity;
import com.oblania.xishibao.WorkManagementActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 我的页面（此Fragment含有三套布局，需要依据是否开店进行布局显示隐藏）
 *
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class MineFragment extends BaseFragment{
	/**
	 * Latest setup status from the shop-status request. It is null until the first successful
	 * response. initShopLayout, showShopSetting, the certification and open-shop clicks, and
	 * RefreshData all read it, so each needs it to be set.
	 */
	private ShopSetBean bean;
	/**
	 * Shared instance handed out by getInstance and cleared by release. It is static, so it stays
	 * alive beyond any one page.
	 */
	public static MineFragment fragment;
	
	/**
	 * Non-null only between doPost2 and onTaskDone. getShopSetContent does nothing while it is
	 * set, so at most one status request runs at a time.
	 */
	private NetworkTask networkTask;		//是否开店网络请求
	/**
	 * Same in-flight guard for the order-count request. It is reset in onTaskDone so that the next
	 * broadcast or refresh can send a new request.
	 */
	private NetworkTask orderTask;			//订单网络请求
	/**
	 * In-flight guard for the shop-info request. A dogetShops call made while it is set is
	 * dropped, along with that call's isNet choice.
	 */
	private NetworkTask shopsTask;			//查询店铺网络请求
	/**
	 * In-flight guard for the module-visibility request, cleared in its onTaskDone.
	 */
	private NetworkTask layoutVisibleTask;		//查询对应的模块显示
	/**
	 * Starts true and flips once, after the first cache-only shop load finishes. That flip
	 * triggers a single follow-up load from the network for this fragment instance.
	 */
	private boolean shopsfirstLoad = true; 	//是否第一次加载
	
	private boolean orderfirstLoad = true;
	/**
	 * Shop info from the last successful shop request, passed as the "shopsBean" serializable
	 * extra when the avatar or the go-to-store row is tapped. Before the first success it is null,
	 * and null is what goes into the bundle.
	 */
	private ShopsBean shopsBean;
	private LinearLayout goto_store_layout;  //进入店铺
	private CircleImageView avater;//商家头像
	private TextView shop_name;//店铺名称
	private RatingBar commodity_level;//店铺等级
	private LinearLayout layout_mine;
	private LinearLayout commodity_management_layout;	//商品管理
	private LinearLayout work_management_layout;		//作品管理
	private LinearLayout my_arbitration_layout;			//我的仲裁
	private LinearLayout service_management_layout;		//服务管理

	/**
	 * These three count beans are always assigned together from one order-count response.
	 * initOrderNumber reads all three.
	 */
	private OrderNumberBean serviceOrder;
	private OrderNumberBean produceSaleOrder;
	private OrderNumberBean produceRentOrder;

	//订单数量 ***为对应id  ***_number为对应的数字
	
	//购买
	private TextView buy_orders_confirmed_number;				//待确认订单数			
	private LinearLayout buy_orders_confirmed_layout;			//待确认订单
	private TextView buy_orders_wait_for_payment_number;		//待付款订单数
	private LinearLayout buy_orders_wait_for_payment_layout;	//待付款订单
	private TextView buy_orders_wait_for_delivery_number;		//待发货订单数
	private LinearLayout buy_orders_wait_for_delivery_layout;	//待发货订单
	private TextView buy_orders_wait_for_receive_number;		//待收货订单数
	private LinearLayout buy_orders_wait_for_receive_layout;	//待收货订单
	private TextView buy_orders_waiting_evaluation_number;		//待评价订单数
	private LinearLayout buy_orders_waiting_evaluation_layout;	//待评价订单
	private TextView buy_orders_completed_number;				//已完成订单数
	private LinearLayout buy_orders_completed_layout;			//已完成订单
	private TextView buy_orders_refund_or_after_sales_number;	//退款/售后订单数
	private LinearLayout buy_orders_refund_or_after_sales_layout;//退款/售后订单
    
	//租赁
	private TextView lease_order_confirmed_number;				//待确认订单数
	private LinearLayout lease_order_confirmed_layout;			//待确认订单
	private TextView lease_orders_wait_for_payment_number;		//待付款订单数
	private LinearLayout lease_orders_wait_for_payment_layout;	//待付款订单
	private TextView lease_orders_wait_for_delivery_number;		//待发货订单数
	private LinearLayout lease_orders_wait_for_delivery_layout;	//待发货订单
	private TextView lease_orders_waiting_to_return_number;		//待归还订单数
	private LinearLayout lease_orders_waiting_to_return_layout;	//待归还订单
	private TextView lease_orders_waiting_evaluation_number;	//待评价订单数
	private LinearLayout lease_orders_waiting_evaluation_layout;//待自评订单
	private TextView lease_orders_completed_number;				//已完成订单数
	private LinearLayout lease_orders_completed_layout;			//已完成订单
	private TextView lease_orders_refund_or_after_sales_number;	//归还/售后订单数
	private LinearLayout lease_orders_refund_or_after_sales_layout; //归还/售后订单

	//服务
	private TextView service_orders_confirmed_number;				//待确认订单数
	private LinearLayout service_orders_confirmed_layout;			//待确认订单
	private TextView service_orders_wait_for_payment_number;		//待付款订单数
	private LinearLayout service_orders_wait_for_payment_layout;	//待付款订单
	private TextView	service_orders_waiting_for_departure_number;	//待出发订单数
	private LinearLayout service_orders_waiting_for_departure_layout;	//待出发订单
	private TextView service_orders_already_in_place_number;		//已到位订单数
	private LinearLayout service_orders_already_in_place_layout;	//已到位订单
	private TextView service_orders_waiting_clearing_number;		//待清场订单数
	private LinearLayout service_orders_waiting_clearing_layout;	//待清场订单
	private TextView service_orders_waiting_evaluation_number;		//待评价订单数
	private LinearLayout service_orders_waiting_evaluation_layout;	//待评价订单
	private TextView service_orders_completed_number;				//已完成订单数
	private LinearLayout service_orders_completed_layout;			//已完成订单
	private TextView service_orders_refund_or_after_sales_number;	//退款/售后订单数
	private LinearLayout service_orders_refund_or_after_sales_layout;//退款/售后订单
	
	//余额
	private LinearLayout balance_layout;	//余额充值
	private TextView balanceText;			//显示金额
	
	//买手
	private LinearLayout buy_layout;	   //购买订单
	
	//租赁手
	private LinearLayout lease_layout;     //租赁订单
	
	//服务手
	private LinearLayout service_layout;   //服务订单
	
	/**
	 * Found on the dashboard page only; it stays null while the setup page is shown.
	 */
	private ScrollView shop_view;

	//技能设置
	private View skillSetBtn;
	
	//开店显示的控件
	private TextView shop_to_remind;	//提醒
	/**
	 * These four buttons get a click listener only while their step is still open. A finished step
	 * is greyed out and gets no listener.
	 */
	private Button phoneBtn;			//手机认证
	private Button certificationBtn;	//实名认证
	private Button employerGuaranteeBtn;//工作保证金
	private Button shopBtn;				//店铺资料
	private Button gotoShopBtn;			//进入开店
	/**
	 * Created in initViews and used by both page builders. It must exist before the first status
	 * response arrives.
	 */
	private LayoutInflater inflater = null;
	/**
	 * Root of the dashboard page. A fresh one is inflated on each showloginUserShop call, and
	 * every dashboard view field below is looked up inside it.
	 */
	private LinearLayout landLayout = null;
	/**
	 * Root of the setup page, re-inflated on each showShopSetting call.
	 */
	private LinearLayout shopSettingLayout = null;
	/**
	 * The container that holds the current page. Both builders call removeAllViews before addView,
	 * so it holds only one of the two pages at a time.
	 */
	private LinearLayout mian = null;
	
	/**
	 * Broadcast on this action makes the dashboard reload shop info from the network via
	 * updateShops(true, false).
	 */
	public static final String ACTION_UPDATE = "update_store";
	/**
	 * Broadcast on this action makes the dashboard fetch order counts again.
	 */
	public static final String ACTION_UPDATE_ORDER_NUMBER = "update_order_number";
	/**
	 * Broadcast on this action re-runs the shop-status request, which rebuilds whichever page the
	 * new status calls for.
	 */
	public static final String ACTION_UPDATE_LOGIN_SHOP = "update_login_shop";
	public BroadcastReceiver receiverLoginShop;
	public BroadcastReceiver receiverShop;
	public BroadcastReceiver receiver;
	
	/**
	 * Each getter returns the receiver currently registered on ctx. The two dashboard receivers
	 * are replaced on every dashboard build, so a value read earlier can go stale.
	 */
	public BroadcastReceiver getReceiverShop() {
		return receiverShop;
	}

	public BroadcastReceiver getReceiver() {
		return receiver;
	}

	public BroadcastReceiver getReceiverLoginShop() {
		return receiverLoginShop;
	}

	@Override
	protected int initLayout() {
		// Layout resource id handed to BaseFragment for this fragment's view.
		return R.layout.mine_fragment;
	}

	@Override
	protected void initViews(View view) {
		// The inflater is set up here, before getShopSetContent, because that request's success
		// path inflates one of the two pages.
		inflater = LayoutInflater.from(ctx);
		mian = (LinearLayout) view.findViewById(R.id.mainLayout);
		// Starts the status request as soon as the views exist. The page shown depends on its
		// answer.
		getShopSetContent();	
	}

	@Override
	protected void process() {

	}

	@Override
	protected void setEvent() {
	    //登陆后刷新界面
        receiverLoginShop = new BroadcastReceiver() 
        { 
            @Override 
            public void onReceive(Context context, Intent intent) 
            { 
            	System.out.println("进入刷新 商家登录后基本信息");
            	getShopSetContent();
            } 
        }; 
        ctx.registerReceiver(receiverLoginShop, 
        		new IntentFilter(ACTION_UPDATE_LOGIN_SHOP));  
         
		
	}

	/**
	 * 是否开店判断
	 */
	private void getShopSetContent() {
		if (networkTask == null) {
			// Request body is the type "94" and the logged-in user's user_id, posted with doPost2
			// to BASE_URL.
			networkTask = NetworkTask.create(Constant.Url.BASE_URL).appendBody("type", "94")
					.appendBody("user_id", JobnewApplication.user.user_id);
			networkTask.doPost2(new NetworkTaskListener() {

				@Override
				public void onTaskReady(NetworkTask task) {

				}

				@Override
				public void onTaskDone(NetworkTask task) {
					// Clearing the field here lets getShopSetContent send again later. This runs
					// when the task ends, whatever the outcome.
					networkTask = null;
				}

				@Override
				public void onTaskError(NetworkTask task, String error) {
					// On error the message is only printed and bean keeps its old value, so the
					// container keeps whatever page it had.
					System.out.println("error=================" + error);

				}

				@Override
				public void onTaskCanceled(NetworkTask task) {

				}

				@Override
				public void onTaskSuccess(NetworkTask task, String result) {
					SingleDataResponse<ShopSetBean> rs = SingleDataResponse
							.parse(result, ShopSetBean.class);
					// Code 100 is treated as success. Any other code shows the server's message in
					// a toast and leaves bean and the page unchanged.
					if (rs.code == 100) {
						System.out.println("商家登录后基本信息result================="
								+ rs.data);
						bean = rs.data;
						initShopLayout();
					} else {
						UIUtils.toast(ctx, rs.message, Toast.LENGTH_SHORT);
					}
				}
			});
		}
	}
	
	/**
	 * 开店与未开店的逻辑判断
	 */
	private void initShopLayout(){
		// The shop counts as open only when all four hold: bond joined, phone verified, name-auth
		// info status "2", and shop details complete. For example, phone and bond done with status
		// "1" shows the setup page, and a null info shows it too. The same test appears again in
		// the open-shop click and in RefreshData.
		if(bean.getIsnameauth().getInfo() != null){
        	if(bean.isIsbondauth()&& bean.isIsmobileauth() 
        			&& bean.getIsnameauth().getInfo().getStatus().equals("2") 
        			&& bean.isIsshopdetailauth()){
        		showloginUserShop();//显示已经开店的页面
        	}else{
        		System.out.println("未开店的页面");
        		//显示信息完善页面
        		showShopSetting();
        	}
        }else{
        	//显示信息完善页面
        	showShopSetting();
        }
	}
	
	/**
	 * 显示已经开店的页面
	 */
	private void showloginUserShop() {
		//我的店铺页
		landLayout = (LinearLayout) inflater.inflate(R.layout.my_shop,null).findViewById(R.id.lineayLand);
		// The page is inflated with no parent, and its lineayLand child becomes the page. Every
		// findViewById below searches only inside that child, so each id used here has to be
		// placed under it in my_shop.
		shop_to_remind = (TextView)landLayout.findViewById(R.id.shop_to_remind);
		shop_view = (ScrollView) landLayout.findViewById(R.id.shop_view);
		buy_layout = (LinearLayout)landLayout.findViewById(R.id.buy_layout);
	    lease_layout = (LinearLayout)landLayout.findViewById(R.id.lease_layout);
	    service_layout = (LinearLayout)landLayout.findViewById(R.id.service_layout);
		
		//初始化控件
		buy_orders_confirmed_number = (TextView)landLayout.findViewById(R.id.buy_orders_confirmed_number);
		buy_orders_wait_for_payment_number = (TextView)landLayout.findViewById(R.id.buy_orders_wait_for_payment_number);
		buy_orders_wait_for_delivery_number = (TextView)landLayout.findViewById(R.id.buy_orders_wait_for_delivery_number);
		buy_orders_wait_for_receive_number = (TextView)landLayout.findViewById(R.id.buy_orders_wait_for_receive_number);
		buy_orders_waiting_evaluation_number = (TextView)landLayout.findViewById(R.id.buy_orders_waiting_evaluation_number);
		buy_orders_completed_number = (TextView)landLayout.findViewById(R.id.buy_orders_completed_number);
		buy_orders_refund_or_after_sales_number = (TextView)landLayout.findViewById(R.id.buy_orders_refund_or_after_sales_number);
		
		lease_order_confirmed_number = (TextView)landLayout.findViewById(R.id.lease_order_confirmed_number) ;
		lease_orders_wait_for_payment_number = (TextView)landLayout.findViewById(R.id.lease_orders_wait_for_payment_number) ;
		lease_orders_wait_for_delivery_number = (TextView)landLayout.findViewById(R.id.lease_orders_wait_for_delivery_number) ;
		lease_orders_waiting_to_return_number = (TextView)landLayout.findViewById(R.id.lease_orders_waiting_to_return_number) ;
		lease_orders_waiting_evaluation_number = (TextView)landLayout.findViewById(R.id.lease_orders_waiting_evaluation_number) ;
		lease_orders_completed_number = (TextView)landLayout.findViewById(R.id.lease_orders_completed_number) ;
		lease_orders_refund_or_after_sales_number = (TextView)landLayout.findViewById(R.id.lease_orders_refund_or_after_sales_number) ;
	
		service_orders_confirmed_number = (TextView)landLayout.findViewById(R.id.service_orders_confirmed_number) ;
		service_orders_wait_for_payment_number = (TextView)landLayout.findViewById(R.id.service_orders_wait_for_payment_number);
		service_orders_waiting_for_departure_number = (TextView)landLayout.findViewById(R.id.service_orders_waiting_for_departure_number) ;
		service_orders_already_in_place_number = (TextView)landLayout.findViewById(R.id.service_orders_already_in_place_number) ;
		service_orders_waiting_clearing_number = (TextView)landLayout.findViewById(R.id.service_orders_waiting_clearing_number) ;
		service_orders_waiting_evaluation_number = (TextView)landLayout.findViewById(R.id.service_orders_waiting_evaluation_number) ;
		service_orders_completed_number = (TextView)landLayout.findViewById(R.id.service_orders_completed_number) ;
		service_orders_refund_or_after_sales_number = (TextView)landLayout.findViewById(R.id.service_orders_refund_or_after_sales_number) ;
	
		avater = (CircleImageView) landLayout.findViewById(R.id.avater);
		shop_name = (TextView) landLayout.findViewById(R.id.shop_name);
		commodity_level = (RatingBar) landLayout.findViewById(R.id.commodity_level);
		layout_mine = (LinearLayout) landLayout.findViewById(R.id.layout_mine);
		commodity_management_layout = (LinearLayout) landLayout.findViewById(R.id.commodity_management_layout);
		work_management_layout = (LinearLayout) landLayout.findViewById(R.id.work_management_layout);
		my_arbitration_layout = (LinearLayout) landLayout.findViewById(R.id.my_arbitration_layout);
		service_management_layout = (LinearLayout) landLayout.findViewById(R.id.service_management_layout);
		goto_store_layout = (LinearLayout)landLayout.findViewById(R.id.goto_store_layout);
		
		buy_orders_confirmed_layout = (LinearLayout)landLayout.findViewById(R.id.buy_orders_confirmed_layout);
		buy_orders_wait_for_payment_layout = (LinearLayout)landLayout.findViewById(R.id.buy_orders_wait_for_payment_layout);
		buy_orders_wait_for_delivery_layout = (LinearLayout)landLayout.findViewById(R.id.buy_orders_wait_for_delivery_layout);
		buy_orders_wait_for_receive_layout = (LinearLayout)landLayout.findViewById(R.id.buy_orders_wait_for_receive_layout);
		buy_orders_waiting_evaluation_layout = (LinearLayout)landLayout.findViewById(R.id.buy_orders_waiting_evaluation_layout);
		buy_orders_completed_layout = (LinearLayout)landLayout.findViewById(R.id.buy_orders_completed_layout);
		buy_orders_refund_or_after_sales_layout = (LinearLayout)landLayout.findViewById(R.id.buy_orders_refund_or_after_sales_layout);
	
		lease_order_confirmed_layout = (LinearLayout)landLayout.findViewById(R.id.lease_order_confirmed_layout);
		lease_orders_wait_for_payment_layout = (LinearLayout)landLayout.findViewById(R.id.lease_orders_wait_for_payment_layout);
		lease_orders_wait_for_delivery_layout = (LinearLayout)landLayout.findViewById(R.id.lease_orders_wait_for_delivery_layout);
		lease_orders_waiting_to_return_layout = (LinearLayout)landLayout.findViewById(R.id.lease_orders_waiting_to_return_layout);
		lease_orders_waiting_evaluation_layout = (LinearLayout)landLayout.findViewById(R.id.lease_orders_waiting_evaluation_layout);
		lease_orders_completed_layout = (LinearLayout)landLayout.findViewById(R.id.lease_orders_completed_layout);
		lease_orders_refund_or_after_sales_layout = (LinearLayout)landLayout.findViewById(R.id.lease_orders_refund_or_after_sales_layout);
	
		service_orders_confirmed_layout = (LinearLayout)landLayout.findViewById(R.id.service_orders_confirmed_layout);
		service_orders_wait_for_payment_layout = (LinearLayout)landLayout.findViewById(R.id.service_orders_wait_for_payment_layout);
		service_orders_waiting_for_departure_layout = (LinearLayout)landLayout.findViewById(R.id.service_orders_waiting_for_departure_layout);
		service_orders_already_in_place_layout = (LinearLayout)landLayout.findViewById(R.id.service_orders_already_in_place_layout);
		service_orders_waiting_clearing_layout = (LinearLayout)landLayout.findViewById(R.id.service_orders_waiting_clearing_layout);
		service_orders_completed_layout = (LinearLayout)landLayout.findViewById(R.id.service_orders_completed_layout);
		service_orders_waiting_evaluation_layout = (LinearLayout)landLayout.findViewById(R.id.service_orders_waiting_evaluation_layout);
		service_orders_refund_or_after_sales_layout = (LinearLayout)landLayout.findViewById(R.id.service_orders_refund_or_after_sales_layout);
	
		skillSetBtn = landLayout.findViewById(R.id.skill_set_btn);
		balance_layout = (LinearLayout) landLayout.findViewById(R.id.balance_layout);
        balanceText = (TextView)landLayout.findViewById(R.id.balance_text);
 
        
		// Replaces whatever page was shown, including an earlier dashboard, with the newly built
		// one.
		mian.removeAllViews();
		mian.addView(landLayout);
		
        //判断是否为父级账号，子账号不显示金额
		if(JobnewApplication.user.getParent_id().equals("0")){
			// Reached only when parent_id is "0". An empty balance is shown as zero: "" gives "余额:
			// ￥0", and "12.5" gives "余额: ￥12.5". For any other parent_id, balanceText keeps its
			// text from the layout.
			if(!TextUtils.isEmpty(JobnewApplication.user.getBalance())){
				balanceText.setText("余额: ￥" + JobnewApplication.user.getBalance() );
				
				System.out.println("展示余额的时候打印parent_id=" + JobnewApplication.user.getParent_id());
			}else{
				balanceText.setText("余额: ￥" + "0" );
			}
		}	
		// Asynchronous. All three order sections stay as the layout sets them until
		// initLayoutIsVisible runs on success.
		getLayoutIsVisible();//请求数据决定各模块是否显示
		// One shared listener serves every row. It picks its target from the tapped view's id, so
		// a new row needs both a setOnClickListener call here and a case in clickListener.
		commodity_management_layout.setOnClickListener(clickListener);
		work_management_layout.setOnClickListener(clickListener);
		my_arbitration_layout.setOnClickListener(clickListener);
		service_management_layout.setOnClickListener(clickListener);
		avater.setOnClickListener(clickListener);
		goto_store_layout.setOnClickListener(clickListener);
		
		buy_orders_confirmed_layout.setOnClickListener(clickListener);
		buy_orders_wait_for_payment_layout.setOnClickListener(clickListener);
		buy_orders_wait_for_delivery_layout.setOnClickListener(clickListener);
		buy_orders_wait_for_receive_layout.setOnClickListener(clickListener);
		buy_orders_waiting_evaluation_layout.setOnClickListener(clickListener);
		buy_orders_refund_or_after_sales_layout.setOnClickListener(clickListener);
		buy_orders_completed_layout.setOnClickListener(clickListener);
		
		lease_order_confirmed_layout.setOnClickListener(clickListener);
		lease_orders_wait_for_payment_layout.setOnClickListener(clickListener);
		lease_orders_wait_for_delivery_layout.setOnClickListener(clickListener);
		lease_orders_waiting_to_return_layout.setOnClickListener(clickListener);
		lease_orders_waiting_evaluation_layout.setOnClickListener(clickListener);
		lease_orders_refund_or_after_sales_layout.setOnClickListener(clickListener);
		lease_orders_completed_layout.setOnClickListener(clickListener);
		
		service_orders_confirmed_layout.setOnClickListener(clickListener);
		service_orders_wait_for_payment_layout.setOnClickListener(clickListener);
		service_orders_waiting_for_departure_layout.setOnClickListener(clickListener);
		service_orders_already_in_place_layout.setOnClickListener(clickListener);
		service_orders_waiting_clearing_layout.setOnClickListener(clickListener);
		service_orders_waiting_evaluation_layout.setOnClickListener(clickListener);
		service_orders_refund_or_after_sales_layout.setOnClickListener(clickListener);
		service_orders_completed_layout.setOnClickListener(clickListener);
		// This row is looked up and wired in one step and not kept in a field. Its id goes to
		// MyServiceOrderActivity.
		landLayout.findViewById(R.id.service_order_layout).setOnClickListener(clickListener);
		
		balance_layout.setOnClickListener(clickListener);
		skillSetBtn.setOnClickListener(clickListener);
		// Every call to showloginUserShop inflates a new page and registers new receivers in
		// place of the pair before, which the public fields and their getters hold.
		if (receiver != null) {
			// Unregistering the old instance before creating a new one keeps a single order-count
			// receiver on ctx. Without it, one broadcast would trigger one fetch for each
			// dashboard built so far.
			ctx.unregisterReceiver(receiver);
		}
		receiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
            	System.out.println("刷新订单数量！！！！！！！！！！");
                // The orderTask guard drops extra broadcasts while a fetch is already running.
                dogetOrderNumber();
            }
        };
        ctx.registerReceiver(receiver,
                new IntentFilter(ACTION_UPDATE_ORDER_NUMBER));  
        
        if (receiverShop != null) {
            // Same replacement for the shop-info receiver, so each ACTION_UPDATE broadcast causes
            // only one network load.
            ctx.unregisterReceiver(receiverShop);
        }
        receiverShop = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // Asks for a network load. If the device is offline, updateShops falls back to the
                // cache and shows a toast.
                updateShops(true,false);
            }
        };
        ctx.registerReceiver(receiverShop,
                new IntentFilter(ACTION_UPDATE));  
          
		// Cache-only load. When it finishes, dogetShops' onTaskDone sees shopsfirstLoad still true
		// and starts one network load.
		updateShops(false,false); // 先从缓存读一次
		// Order counts are fetched straight away, with no cache step.
		dogetOrderNumber();		
	}
	
	
	/**
	 * 根据用户id请求模块显示
	 */
	private void getLayoutIsVisible(){
		if (layoutVisibleTask == null) {
			// Request body is the type "98" and the logged-in user's user_id.
			layoutVisibleTask = NetworkTask.create(Constant.Url.BASE_URL).appendBody("type", "98")
					.appendBody("user_id", JobnewApplication.user.user_id);
			layoutVisibleTask.doPost2(new NetworkTaskListener() {
				
				@Override
				public void onTaskSuccess(NetworkTask task, String result) {
					SingleDataResponse<LayoutIsVisiblBean> rs = SingleDataResponse
							.parse(result, LayoutIsVisiblBean.class);
					if(rs.code == 100){
						System.out.println("首页--根据用户id判断显示模块result================="
								+ rs.data);
						// Only a code-100 response changes section visibility. Errors are printed
						// and a failed code shows a toast, leaving the sections as they were.
						initLayoutIsVisible(rs.data);
					}else{
						UIUtils.toast(ctx, rs.message, Toast.LENGTH_SHORT);
					}
				}
				
				@Override
				public void onTaskReady(NetworkTask task) {
					
				}
				
				@Override
				public void onTaskError(NetworkTask task, String error) {
					System.out.println("error=================" + error);
				}
				
				@Override
				public void onTaskDone(NetworkTask task) {
					// Clearing the guard here allows RefreshData to request visibility again.
					layoutVisibleTask = null;
				}
				
				@Override
				public void onTaskCanceled(NetworkTask task) {
					
				}
			});
		}
	}
	
	/**
	 * Each of the three order sections is shown or set to GONE, so a hidden section also gives up
	 * its space. For example, issaleorder true with the other two false leaves only the buy
	 * section in the page.
	 */
	private void initLayoutIsVisible(LayoutIsVisiblBean bean){
		if(bean.isIssaleorder()){
			buy_layout.setVisibility(View.VISIBLE);
		}else{
			buy_layout.setVisibility(View.GONE);
		}
		if(bean.isIsrentorder()){
			lease_layout.setVisibility(View.VISIBLE);
		}else{
			lease_layout.setVisibility(View.GONE);
		}
		if(bean.isIsserverorder()){
			service_layout.setVisibility(View.VISIBLE);
		}else{
			service_layout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Builds at most one Intent per tap, chosen by view id. Ids with no case leave intent null,
	 * and nothing starts.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = null;
			switch (v.getId()) {
			// The avatar and the go-to-store row both open StoreActivity with the current
			// shopsBean, which may still be null.
			case R.id.avater:
				intent = new Intent(ctx,
						StoreActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("shopsBean", shopsBean);
				intent.putExtras(bundle);
				break;
			case R.id.goto_store_layout:
				intent = new Intent(ctx,
						StoreActivity.class);
				Bundle bundle1 = new Bundle();
				bundle1.putSerializable("shopsBean", shopsBean);
				intent.putExtras(bundle1);
				break;
			case R.id.balance_layout:
				intent = new Intent(ctx,
						BalanceActicity.class);
				break;
			case R.id.skill_set_btn:
				intent = new Intent(ctx, SkillSettingActivity.class);
				break;
			case R.id.service_management_layout://服务管理
				intent = new Intent(ctx, ServiceManagementActivity.class);
				break;
			case R.id.commodity_management_layout://商品管理
				intent = new Intent(ctx, CommodityManagementActivity.class);
				break;
			case R.id.work_management_layout://作品管理
				intent = new Intent(ctx, WorkManagementActivity.class);
				break;
			case R.id.my_arbitration_layout://我的仲裁
				intent = new Intent(ctx, ArbitrationListActivity.class);
				break;
				
			// The buy rows all open OrderListTabActivity with initOrder 1. Their index runs from 0
			// to 6 in this order: confirm, payment, delivery, receive, evaluation, completed,
			// refund.
			case R.id.buy_orders_confirmed_layout://待确认
				intent = new Intent(ctx, OrderListTabActivity.class);
				intent.putExtra("index", 0);
				intent.putExtra("initOrder", 1);
				break;
			case R.id.buy_orders_wait_for_payment_layout://待付款
				intent = new Intent(ctx, OrderListTabActivity.class);
				intent.putExtra("index", 1);
				intent.putExtra("initOrder", 1);
				break;
			case R.id.buy_orders_wait_for_delivery_layout://待发货
				intent = new Intent(ctx, OrderListTabActivity.class);
				intent.putExtra("index", 2);
				intent.putExtra("initOrder", 1);
				break;
			case R.id.buy_orders_wait_for_receive_layout://待收货
				intent = new Intent(ctx, OrderListTabActivity.class);
				intent.putExtra("index", 3);
				intent.putExtra("initOrder", 1);
				break;
			case R.id.buy_orders_waiting_evaluation_layout://待评价
				intent = new Intent(ctx, OrderListTabActivity.class);
				intent.putExtra("index", 4);
				intent.putExtra("initOrder", 1);
				break;
			case R.id.buy_orders_completed_layout://已完成
				intent = new Intent(ctx, OrderListTabActivity.class);
				intent.putExtra("index", 5);
				intent.putExtra("initOrder", 1);
				break;
			case R.id.buy_orders_refund_or_after_sales_layout://退款/售后
				intent = new Intent(ctx, OrderListTabActivity.class);
				intent.putExtra("index", 6);
				intent.putExtra("initOrder", 1);
				break;
				//租赁订单
			case R.id.lease_order_confirmed_layout://待确认
				intent = new Intent(ctx, OrderListTabActivity.class);
				intent.putExtra("index", 0);
				intent.putExtra("initOrder", 2);
				break;
			case R.id.lease_orders_wait_for_payment_layout://待付款
				intent = new Intent(ctx, OrderListTabActivity.class);
				intent.putExtra("index", 1);
				intent.putExtra("initOrder", 2);
				break;
			case R.id.lease_orders_wait_for_delivery_layout://待发货
				intent = new Intent(ctx, OrderListTabActivity.class);
				intent.putExtra("index", 2);
				intent.putExtra("initOrder", 2);
				break;
			case R.id.lease_orders_waiting_to_return_layout://待归还
				intent = new Intent(ctx, OrderListTabActivity.class);
				intent.putExtra("index", 3);
				intent.putExtra("initOrder", 2);
				break;
			case R.id.lease_orders_waiting_evaluation_layout://待自评
				intent = new Intent(ctx, OrderListTabActivity.class);
				intent.putExtra("index", 4);
				intent.putExtra("initOrder", 2);
				break;
			case R.id.lease_orders_completed_layout://已完成
				intent = new Intent(ctx, OrderListTabActivity.class);
				intent.putExtra("index", 5);
				intent.putExtra("initOrder", 2);
				break;
			case R.id.lease_orders_refund_or_after_sales_layout://归还/售后
				intent = new Intent(ctx, OrderListTabActivity.class);
				intent.putExtra("index", 6);
				intent.putExtra("initOrder", 2);
				break;
				//服务订单
			case R.id.service_orders_confirmed_layout://待确认
				intent = new Intent(ctx, OrderListTabActivity.class);
				intent.putExtra("index", 0);
				intent.putExtra("initOrder", 3);
				break;
			case R.id.service_orders_wait_for_payment_layout://待付款
				intent = new Intent(ctx, OrderListTabActivity.class);
				intent.putExtra("index", 1);
				intent.putExtra("initOrder", 3);
				break;
			case R.id.service_orders_waiting_for_departure_layout://待出发
				intent = new Intent(ctx, OrderListTabActivity.class);
				intent.putExtra("index", 2);
				intent.putExtra("initOrder", 3);
				break;
			case R.id.service_orders_already_in_place_layout://已到位订单
				intent = new Intent(ctx, OrderListTabActivity.class);
				intent.putExtra("index", 3);
				intent.putExtra("initOrder", 3);
				break;
			case R.id.service_orders_waiting_clearing_layout://待清场
				intent = new Intent(ctx, OrderListTabActivity.class);
				intent.putExtra("index", 4);
				intent.putExtra("initOrder", 3);
				break;
			case R.id.service_order_layout://我的服务订单
				intent = new Intent(ctx, MyServiceOrderActivity.class);
				break;
			case R.id.service_orders_waiting_evaluation_layout://待评价
				intent = new Intent(ctx, OrderListTabActivity.class);
				intent.putExtra("index", 5);
				intent.putExtra("initOrder", 3);
				break;
			case R.id.service_orders_completed_layout://已完成
				intent = new Intent(ctx, OrderListTabActivity.class);
				intent.putExtra("index", 6);
				intent.putExtra("initOrder", 3);
				break;
			case R.id.service_orders_refund_or_after_sales_layout://退款/售后
				intent = new Intent(ctx, OrderListTabActivity.class);
				intent.putExtra("index", 7);
				intent.putExtra("initOrder", 3);
				break;
			case R.id.phone_btn://手机认证
				intent = new Intent(ctx, PhoneVerificationActivity.class);
				break;
			case R.id.certification_btn://实名认证
				intent = new Intent(ctx, CertificationActivity.class);
				// Picks the tagNum and explain extras from the name-auth info. With no info they
				// are "0" and "". With status "3", tagNum is check_type and explain is the
				// content, or "审核驳回原因为空" when the content is empty. Any other status sends
				// check_type and "".
				if(bean.getIsnameauth().getInfo()!=null){
					if(bean.getIsnameauth().getInfo().getStatus().equals("3")){
						if(TextUtils.isEmpty(bean.getIsnameauth().getInfo().getContent())){
							intent.putExtra("tagNum", bean.getIsnameauth().getInfo().getCheck_type());
							intent.putExtra("explain", "审核驳回原因为空");
						}else{
							intent.putExtra("tagNum", bean.getIsnameauth().getInfo().getCheck_type());
							intent.putExtra("explain", bean.getIsnameauth().getInfo().getContent());
						}
					}else{
						intent.putExtra("tagNum",bean.getIsnameauth().getInfo()
								.getCheck_type());
						intent.putExtra("explain", "");
					}
				}else{
					intent.putExtra("tagNum", "0");//0带表未认证
					intent.putExtra("explain","");
				}
				break;
			case R.id.employer_guarantee_btn://工作保证金
				intent = new Intent(ctx, EmployerGuaranteeActivity.class);
				break;
			// Opens StoreActivity with no shopsBean extra, unlike the avatar and store-row cases.
			case R.id.shop_btn://商铺资料
				intent = new Intent(ctx, StoreActivity.class);
				break;
			}
			// Null means the id matched no case, so the tap is ignored.
			if (intent != null)
				startActivity(intent);
		}
	};
	
	/**
	 * 未开店时显示的页面
	 * 
	 */
	private void showShopSetting() {
		// A new setup page is inflated on each call, and all five button fields are rebound to it.
		shopSettingLayout = (LinearLayout) inflater.inflate(
				R.layout.new_users_set_up_shop, null).findViewById(R.id.shop_setting_layout);
		// 灰色
		@SuppressWarnings("deprecation")
		final Drawable normal = getResources().getDrawable(R.drawable.shape_bars);
		phoneBtn = (Button)shopSettingLayout.findViewById(R.id.phone_btn);
		certificationBtn = (Button)shopSettingLayout.findViewById(R.id.certification_btn);
		employerGuaranteeBtn = (Button)shopSettingLayout.findViewById(R.id.employer_guarantee_btn);
		shopBtn = (Button)shopSettingLayout.findViewById(R.id.shop_btn);
		gotoShopBtn = (Button)shopSettingLayout.findViewById(R.id.goto_shop_btn);
		
		boolean go = false;
		Intent intent = null;
		
		//判断是否手机认证了
		if (!bean.isIsmobileauth()) {
			// Only an unverified phone gets a listener. Once verified, the button is greyed with
			// the shape_bars drawable, relabelled, and has no listener, so tapping it does
			// nothing.
			phoneBtn.setOnClickListener(clickListener);
		} else {
			// 变为灰色
			phoneBtn.setBackground(normal);
			phoneBtn.setText("已认证");
			phoneBtn.setTextColor(Color.GRAY);
		}

		//判断是否实名认证过
		switch (bean.getIsnameauth().getAddname()) {
		// States 0 and 1 only change the label and add no listener. State 2 greys the button and
		// updates the user's status. States 3 and 4 make it clickable, which opens
		// CertificationActivity with the extras built in clickListener. Any other value leaves the
		// button as the layout set it.
		case 0:// 未处理
			certificationBtn.setText("未处理");
			break;
		case 1: // 处理中
			certificationBtn.setText("认证中");
			break;
		case 2: // 处理完成或者认证成功
			certificationBtn.setBackground(normal);
			certificationBtn.setText("已认证");
			certificationBtn.setTextColor(Color.GRAY);
			// This reads check_type from the info object, so state 2 needs a non-null info. A
			// value of "1" sets the user status to 2 and "2" sets it to 4. An empty or other value
			// leaves the status unchanged.
			String str = bean.getIsnameauth().getInfo().getCheck_type();
			if(!TextUtils.isEmpty(str)){
				if(str.equals("1")){//1是商家
					JobnewApplication.user.setStatus(2);
				}else if(str.equals("2")){//2是师傅
					JobnewApplication.user.setStatus(4);
				}
			}
			
			break;
		case 3: 
			certificationBtn.setText("认证失败");
			certificationBtn.setOnClickListener(clickListener);
			break;
		case 4: 

			certificationBtn.setText("未认证");
			certificationBtn.setOnClickListener(clickListener);
			break;

		default:
			break;
		}
		
		//判断是否加入工作保证金
		if (!bean.isIsbondauth()) {
			// Same rule as the phone button: clickable until the bond is joined, then greyed with
			// no listener.
			employerGuaranteeBtn.setOnClickListener(clickListener);
		} else {
			// 变为灰色
			employerGuaranteeBtn.setBackground(normal);
			employerGuaranteeBtn.setText("已加入");
			employerGuaranteeBtn.setTextColor(Color.GRAY);
		}

		//判断是否完善店铺资料
		if (!bean.isIsshopdetailauth()) {
			// Clickable until the shop details are complete. The button opens StoreActivity
			// through the shop_btn case.
			shopBtn.setOnClickListener(clickListener);
		} else {
			shopBtn.setBackground(normal);
			shopBtn.setText("已完善");
			shopBtn.setTextColor(Color.GRAY);
		}
		
		
		//点击进入开店
		gotoShopBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reads the current bean when tapped and applies the same four-condition test as
				// initShopLayout. If it passes, the dashboard replaces this page directly, with no
				// new status request. Otherwise a toast asks for the missing steps.
				if(bean.getIsnameauth().getInfo() != null){
		        	if(bean.isIsbondauth()&& bean.isIsmobileauth() 
		        			&& bean.getIsnameauth().getInfo().getStatus().equals("2") 
		        			&& bean.isIsshopdetailauth()){
		        		showloginUserShop();//显示已经开店的页面
		        	}else{
		        		//提示完善资料
		        		UIUtils.toast(ctx, "请完善以上几项开店资料", Toast.LENGTH_SHORT);
		        	}
		        }else{
		        	//提示完善资料
		        	UIUtils.toast(ctx, "请完善以上几项开店资料", Toast.LENGTH_SHORT);
		        }
			}
		});
		
		if (go) {
			startActivity(intent);
		}
		// The setup page replaces whatever the container held, including a dashboard built
		// earlier.
		mian.removeAllViews();
		mian.addView(shopSettingLayout);
	}
	
	
	/**
	 * 获取店铺信息
	 * 
	 * @param network
	 * @param loadMore
	 */
	public void updateShops(boolean network,boolean loadMore) {
		// When a network load is asked for but the device is offline, the non-network path is used
		// and a short toast is shown.
		if (network) {
			// Only network=true checks connectivity. An offline device still gets a cache-only
			// load, so cached shop info can still fill the header.
			boolean netWorkConnected = CommonUtils.isNetworkAvailable(ctx);
			if (netWorkConnected) {
				dogetShops(true,loadMore);
			} else {
				dogetShops(false,loadMore);
				Toast.makeText(ctx, "暂无网络连接", Toast.LENGTH_SHORT).show();
			}
		} else {
			dogetShops(false,loadMore);
		}
		
	}
	
	/**
	 * 获取订单数量
	 */
	private void dogetOrderNumber(){
		if (orderTask == null) {
			// Request body is the type "59" and the logged-in user's id.
			orderTask = NetworkTask.create(Constant.Url.BASE_URL)
					.appendBody("type","59")
					.appendBody("user_id", JobnewApplication.user.getUser_id());
			orderTask.doPost2(new NetworkTaskListener() {
				
				@Override
				public void onTaskSuccess(NetworkTask task, String result) {
					SingleDataResponse<OrderNumberListBean> rs = SingleDataResponse
							.parse(result, OrderNumberListBean.class);
					System.out.println("接口59 返回的订单数量map==" + result);
					if(rs.code == 100){
						// The three sub-maps of one response are stored together before
						// initOrderNumber reads them.
						serviceOrder = rs.data.service_map;
						produceSaleOrder = rs.data.produce_sale_map;
						produceRentOrder = rs.data.produce_rent_map;
						initOrderNumber();
					}else{
						// A failed code shows a toast and keeps the old counts and badges.
						Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
					}
				}
				
				@Override
				public void onTaskReady(NetworkTask task) {
					
				}
				
				@Override
				public void onTaskError(NetworkTask task, String error) {
					System.out.println(error);
				}
				
				@Override
				public void onTaskDone(NetworkTask task) {
					// Clearing the guard lets the next order-count broadcast start a new request.
					orderTask = null;
				}
				
				@Override
				public void onTaskCanceled(NetworkTask task) {
					
				}
			});
		}
	}
	
	
	/**
	 * 获取店铺信息
	 * @param isNet
	 * @param loadMore
	 */
	private void dogetShops(final boolean isNet,final boolean loadMore)
	{			
		// A call made while a load is running is dropped entirely. A network request arriving
		// during the first cache load is therefore lost, though the first-load chain below still
		// follows it.
		if (shopsTask == null){			
			// Request body is the type "5" and the logged-in user's id.
			shopsTask = NetworkTask.create(Constant.Url.BASE_URL).appendBody("type", "5")
				     .appendBody("user_id", JobnewApplication.user.getUser_id());
			// The mode passed after the listener is NETWORK when isNet is true and CACHE_ONLY
			// otherwise. This is how the same request serves both the cache read and the live
			// refresh.
			shopsTask.doPost2(new NetworkTaskListener()
			{

				@Override
				public void onTaskSuccess(NetworkTask task, String result) {

					SingleDataResponse<ShopsBean> rs = SingleDataResponse.parse(result, ShopsBean.class);
					if(rs.code == 100){
						// Each successful load, from cache or from the network, overwrites
						// shopsBean and redraws the header.
						shopsBean = rs.data;
						initCommodity();
					}else{
						Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onTaskReady(NetworkTask task) {
					
				}

				@Override
				public void onTaskError(NetworkTask task, String error) {
					// Unlike the other requests, an error here is shown to the user in a toast.
					Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onTaskDone(NetworkTask task) {
					// The guard is cleared before the follow-up below; otherwise the follow-up
					// call would be dropped by the null check in dogetShops.
					shopsTask = null;					
					// 首次非网络加载后再从网络刷新一次
					if (shopsfirstLoad && !isNet) {
						shopsfirstLoad = false;
						updateShops(true, false);
					}
					
				}

				@Override
				public void onTaskCanceled(NetworkTask task) {
				}
			}, isNet ? NetworkTask.NETWORK : NetworkTask.CACHE_ONLY);
			
		}
	}
	
	/**
	 * Every badge follows one rule: a count above zero is shown as its number, and zero or less
	 * hides the badge. For example, getConfirm() of 3 shows "3", while 0 sets it to GONE. All
	 * three beans must be set before this runs.
	 */
	private void initOrderNumber(){
		//购买订单
		if(produceSaleOrder.getConfirm() > 0){
			buy_orders_confirmed_number.setVisibility(View.VISIBLE);
			buy_orders_confirmed_number.setText(produceSaleOrder.getConfirm() + "");
		}else{
			buy_orders_confirmed_number.setVisibility(View.GONE);
		}
		if(produceSaleOrder.getPayment() > 0){
			buy_orders_wait_for_payment_number.setVisibility(View.VISIBLE);
			buy_orders_wait_for_payment_number.setText(produceSaleOrder.getPayment() + "");
		}else{
			buy_orders_wait_for_payment_number.setVisibility(View.GONE);
		}
		if(produceSaleOrder.getSend() > 0){
			buy_orders_wait_for_delivery_number.setVisibility(View.VISIBLE);
			buy_orders_wait_for_delivery_number.setText(produceSaleOrder.getSend() +"");
		}else{
			buy_orders_wait_for_delivery_number.setVisibility(View.GONE);
		}
		if(produceSaleOrder.getReceive() > 0){
			buy_orders_wait_for_receive_number.setVisibility(View.VISIBLE);
			buy_orders_wait_for_receive_number.setText(produceSaleOrder.getReceive()+ "");
		}else{
			buy_orders_wait_for_receive_number.setVisibility(View.GONE);
		}
		if(produceSaleOrder.getEval() > 0){
			buy_orders_waiting_evaluation_number.setVisibility(View.VISIBLE);
		    buy_orders_waiting_evaluation_number.setText(produceSaleOrder.getEval()+"");
		}else{
			buy_orders_waiting_evaluation_number.setVisibility(View.GONE);
		}
		if(produceSaleOrder.getSuccess() > 0){
			buy_orders_completed_number.setVisibility(View.VISIBLE);
			buy_orders_completed_number.setText(produceSaleOrder.getSuccess()+"");
		}else{
			buy_orders_completed_number.setVisibility(View.GONE);
		}
		if(produceSaleOrder.getSale_service() > 0){
			buy_orders_refund_or_after_sales_number.setVisibility(View.VISIBLE);
			buy_orders_refund_or_after_sales_number.setText(produceSaleOrder.getSale_service()+"");
		}else{
			buy_orders_refund_or_after_sales_number.setVisibility(View.GONE);
		}
		//租赁订单
		if(produceRentOrder.getConfirm() > 0){
			lease_order_confirmed_number.setVisibility(View.VISIBLE);
			lease_order_confirmed_number.setText(produceRentOrder.getConfirm()+"");
		}else{
			lease_order_confirmed_number.setVisibility(View.GONE);
		}
		if(produceRentOrder.getPayment() > 0){
			lease_orders_wait_for_payment_number.setVisibility(View.VISIBLE);
			lease_orders_wait_for_payment_number.setText(produceRentOrder.getPayment()+"");
		}else{
			lease_orders_wait_for_payment_number.setVisibility(View.GONE);
		}
		if(produceRentOrder.getSend() > 0){
			lease_orders_wait_for_delivery_number.setVisibility(View.VISIBLE);
			lease_orders_wait_for_delivery_number.setText(produceRentOrder.getSend()+"");
		}else{
			lease_orders_wait_for_delivery_number.setVisibility(View.GONE);
		}
		// The lease section uses getBack for waiting-to-return in place of getReceive.
		if(produceRentOrder.getBack() > 0){
			lease_orders_waiting_to_return_number.setVisibility(View.VISIBLE);
			lease_orders_waiting_to_return_number.setText(produceRentOrder.getBack()+"");
		}else{
			lease_orders_waiting_to_return_number.setVisibility(View.GONE);
		}
		if(produceRentOrder.getEval() > 0){
			lease_orders_waiting_evaluation_number.setVisibility(View.VISIBLE);
			lease_orders_waiting_evaluation_number.setText(produceRentOrder.getEval()+"");
		}else{
			lease_orders_waiting_evaluation_number.setVisibility(View.GONE);
		}
		if(produceRentOrder.getSuccess() > 0){
			lease_orders_completed_number.setVisibility(View.VISIBLE);
			lease_orders_completed_number.setText(produceRentOrder.getSuccess()+"");
		}else{
			lease_orders_completed_number.setVisibility(View.GONE);
		}
		if(produceRentOrder.getSale_service() > 0){
			lease_orders_refund_or_after_sales_number.setVisibility(View.VISIBLE);
			lease_orders_refund_or_after_sales_number.setText(produceRentOrder.getSale_service()+"");
		}else{
			lease_orders_refund_or_after_sales_number.setVisibility(View.GONE);
		}
		//服务订单
		if(serviceOrder.getConfirm() > 0){
			service_orders_confirmed_number.setVisibility(View.VISIBLE);
			service_orders_confirmed_number.setText(serviceOrder.getConfirm()+"");
		}else{
			service_orders_confirmed_number.setVisibility(View.GONE);
		}
		if(serviceOrder.getPayment() > 0){
			service_orders_wait_for_payment_number.setVisibility(View.VISIBLE);
			service_orders_wait_for_payment_number.setText(serviceOrder.getPayment()+"");
		}else{
			service_orders_wait_for_payment_number.setVisibility(View.GONE);
		}
		if(serviceOrder.getSend() > 0){
			// For service orders, getSend fills the departure badge and getReceive fills the
			// in-place badge.
			service_orders_waiting_for_departure_number.setVisibility(View.VISIBLE);
			service_orders_waiting_for_departure_number.setText(serviceOrder.getSend()+"");
		}else{
			service_orders_waiting_for_departure_number.setVisibility(View.GONE);
		}
		if(serviceOrder.getReceive() > 0){
			service_orders_already_in_place_number.setVisibility(View.VISIBLE);
			service_orders_already_in_place_number.setText(serviceOrder.getReceive()+"");
		}else{
			service_orders_already_in_place_number.setVisibility(View.GONE);
		}
		if(serviceOrder.getSettlement() > 0){
			// Only the service section uses getSettlement, for its clearing badge.
			service_orders_waiting_clearing_number.setVisibility(View.VISIBLE);
			service_orders_waiting_clearing_number.setText(serviceOrder.getSettlement()+"");
		}else{
			service_orders_waiting_clearing_number.setVisibility(View.GONE);
		}
		if(serviceOrder.getEval() > 0){
			service_orders_waiting_evaluation_number.setVisibility(View.VISIBLE);
			service_orders_waiting_evaluation_number.setText(serviceOrder.getEval()+"");
		}else{
			service_orders_waiting_evaluation_number.setVisibility(View.GONE);
		}
		if(serviceOrder.getSuccess() > 0){
			service_orders_completed_number.setVisibility(View.VISIBLE);
			service_orders_completed_number.setText(serviceOrder.getSuccess()+"");
		}else{
			service_orders_completed_number.setVisibility(View.GONE);
		}
		if(serviceOrder.getSale_service() > 0){
			service_orders_refund_or_after_sales_number.setVisibility(View.VISIBLE);
			service_orders_refund_or_after_sales_number.setText(serviceOrder.getSale_service()+"");
		}else{
			service_orders_refund_or_after_sales_number.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Fills the dashboard header from shopsBean. It needs showloginUserShop to have bound avater,
	 * shop_name and commodity_level first.
	 */
	private void initCommodity() {
		System.out.println("店铺信息===" + shopsBean);
		// 头像
		if (TextUtils.isEmpty(shopsBean.getHeader_url())) {
			avater.setImageResource(R.drawable.default_avatar);
		} else {
			// A non-empty header_url is appended to a fixed base path and loaded into the avatar
			// by ImageLoader. An empty one shows default_avatar.
			ImageLoader.getInstance().displayImage(
					"http://images.example/"
							+ shopsBean.getHeader_url(), avater);
		}
		if(TextUtils.isEmpty(shopsBean.getShop_name())){
			shop_name.setText("暂无商铺名称");
		}else{
			shop_name.setText(shopsBean.getShop_name());
		}
		// The rating is set and made read-only only when level is above zero. A level of 0 leaves
		// the bar in its layout state.
		if (shopsBean.getLevel() > 0) {
			commodity_level.setRating(shopsBean.getLevel());
			commodity_level.setEnabled(false);
		}
	}
	
	/**
	 * 刷新数据
	 */
	public void RefreshData() {
		// On an open shop, this refreshes only the counts and section visibility, without
		// rebuilding the page. On a known but unopened shop, it repeats the status check, which
		// rebuilds the page. With no name-auth info it does nothing. bean must already be set.
		System.out.println("进入update");
		System.out.println("打印bean===" + bean);
		if(bean.getIsnameauth().getInfo() != null){
        	if(bean.isIsbondauth()&& bean.isIsmobileauth() 
        			&& bean.getIsnameauth().getInfo().getStatus().equals("2") 
        			&& bean.isIsshopdetailauth()){
        		//重新请求订单数
        		System.out.println("打印已经开店的订单数");
        		dogetOrderNumber();
        		getLayoutIsVisible();//请求接口刷新模块显示
        	}else{
        		getShopSetContent();
        		System.out.println("打印未开店的刷新");   	
        	}
		}
	}
	
	public static MineFragment getInstance() {
		// Created lazily on the first call, or on the first call after release. Every later call
		// returns the same object.
		if (fragment == null) {
			fragment = new MineFragment();
		}
		return fragment;
	}
	
	public static void release() {
		// Drops the shared reference so the next getInstance builds a new fragment.
		fragment = null;
	}
	
}
