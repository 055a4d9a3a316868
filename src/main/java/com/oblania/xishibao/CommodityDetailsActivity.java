/*
 * Shows one commodity's details. The activity reads a produce id from its launching intent and
 * posts one request for it, and initData fills the picture carousel, title, price, deposit, shop
 * card and evaluation list from the parsed response. The loaded CommodityDetailBean and ShopsBean
 * are shared state read later by the share popup, the top-bar edit button and the row click
 * handlers. A broadcast on ACTION_UPDATE_COMMODITY either closes the screen after a delete or
 * fetches the details again after an edit. The refresh and load-more callbacks are empty.
 */
package com.oblania.xishibao;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.advertising.column.ImageAdapter;
import com.advertising.column.ViewFlow;
import com.bryant.app.BaseActivity;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.bryant.utils.CommonUtils;
import com.oblania.bean.CommodityDetailBean;
import com.oblania.bean.PictureBean;
import com.oblania.bean.ShopsBean;
import com.oblania.constant.Constant;
import com.oblania.parser.CommodityDetailResponse;
import com.oblania.utils.ImageLoderUtil;
import com.oblania.utils.ShareUtils;
import com.oblania.view.CustomContentDialog;
import com.oblania.view.CustomProgressDialog;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;
import com.oblania.widget.ExpandableHeightListView;
import com.oblania.widget.PullToRefreshAndLoadMoreListView;
import com.oblania.xishibao.adapter.EvaluationAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 商品详情
 * @ClassName CommodityDetailsActivity
 */
public class CommodityDetailsActivity extends BaseActivity implements PullToRefreshAndLoadMoreListView.OnRefreshListener, PullToRefreshAndLoadMoreListView.OnLoadMoreListener{
	
	private TopBar topBar;
	private LayoutInflater inflater;
	private LinearLayout service_layout;
	private ExpandableHeightListView listView;
	private EvaluationAdapter adapter;
	private CommodityDetailBean commodityDetailBean;
	private RelativeLayout type_layout,cumulative_evaluation_layout;
	/**
	 * Holds the request in flight. It is non-null only between creation and onTaskDone, so a
	 * second call to doGetCommodityDetails while one is pending sends nothing.
	 */
	private NetworkTask networkTask;
	
	private static final String TAG = "ServiceMnagementActivity";
	private boolean firstLoad = true;
	
	private int pageNum = 1;// 待获取的页码号
	private int rowNum = 10;// 每页记录数
	/**
	 * Comes from the "produce_id" intent extra. It is sent as the request's produce_id and later
	 * passed to the evaluation screen as "service_id".
	 */
	private String produceId;
	private CustomProgressDialog progressDialog = null;
	private Button enter_the_shop;
	private ViewFlow viewFlow;
	private TextView page_text,deposit,service_title,praise_text,total_row;
	private String shopId;
	private LinearLayout product_parameters_layout;
	private TextView price_text,shop_name,shop_summary;
	private RatingBar commodity_level;
	private ImageView header_img;
	private ShopsBean shopsBean;
	private CustomContentDialog mydialog;
	
	private TextView share_title;
	
	private PopupWindow popupWindow;
	private View parent;
	/**
	 * These two arrays run in parallel: index i gives the icon and label of share grid item i, and
	 * the item click handler maps position 0 and 1 to the two share media in this same order.
	 */
	private int[] images = { R.drawable.share_wechat, R.drawable.share_wechatmoments};
	private String[] names = { "微信好友", "微信朋友圈" };
	
	public static final String ACTION_UPDATE_COMMODITY = "update_commodity_data";
	/**
	 * Created in setEvent and registered through ctx, then unregistered in onDestroy. It must
	 * therefore exist before the activity is destroyed.
	 */
	public BroadcastReceiver receiver;
	
	@Override
	protected int initLayout() {
		return R.layout.service_or_commodity_details;
	}

	@Override
	protected void initViews() {
		topBar = (TopBar) findViewById(R.id.service_details_tbr);
		topBar.setTitle("商品详情");
		inflater = LayoutInflater.from(this);
		service_layout = (LinearLayout) findViewById(R.id.service_layout);
		type_layout = (RelativeLayout) findViewById(R.id.type_layout);
		
		produceId = getIntent().getStringExtra("produce_id");
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
		}
		listView = (ExpandableHeightListView) findViewById(R.id.lv_service_details_list);
		listView.setExpanded(true);		//设置listview不可滑动
		cumulative_evaluation_layout = (RelativeLayout) findViewById(R.id.cumulative_evaluation_layout);
		
		enter_the_shop = (Button) findViewById(R.id.enter_the_shop);
		viewFlow = (ViewFlow) findViewById(R.id.viewflow);
		page_text = (TextView) findViewById(R.id.page_text);
		deposit = (TextView) findViewById(R.id.deposit);
		product_parameters_layout = (LinearLayout) findViewById(R.id.product_parameters_layout);
		product_parameters_layout.setVisibility(View.VISIBLE);
		
		service_title = (TextView) findViewById(R.id.service_title);
		price_text = (TextView) findViewById(R.id.price_text);
		header_img = (ImageView) findViewById(R.id.header_img);
		shop_name = (TextView) findViewById(R.id.shop_name);
		shop_summary = (TextView) findViewById(R.id.shop_summary);
		
		praise_text = (TextView) findViewById(R.id.praise_text);
		commodity_level = (RatingBar) findViewById(R.id.commodity_level);
		total_row = (TextView) findViewById(R.id.total_row);
		// Builds the share popup once. It fills the width of the screen, with its height following
		// the grid's content.
		mydialog = new CustomContentDialog(ctx);
		
		
		View contentView = getLayoutInflater().inflate(R.layout.share_popwindow, null);
		GridView gridView = (GridView) contentView.findViewById(R.id.gridView);		
		 //为GirdView添加Adapter
        gridView.setAdapter(getAdapter());
       //为GridView的每个Item添加监听器
        gridView.setOnItemClickListener(new ItemClickListener());
        popupWindow = new PopupWindow(contentView,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
		// Together with setFocusable, setting a background drawable lets the popup close on an
		// outside touch or the back key.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.animation);
		parent = this.findViewById(R.id.main);
	}
	
	/**
	 * 添加到列表
	 * @return ListAdapter
	 */
	private ListAdapter getAdapter() {
		// Builds one map per icon, keyed "image" and "name", which the SimpleAdapter binds to the
		// grid item's ImageView and TextView. The loop runs over images.length, so names must be
		// at least as long.
		List<HashMap<String, Object>> data = new ArrayList<>();
        for (int i = 0; i < images.length; i++) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("image", images[i]);
            map.put("name", names[i]);
            data.add(map);
        }
        SimpleAdapter simpleAdapter = new SimpleAdapter(CommodityDetailsActivity.this, data,
        		R.layout.grid_item, new String[] { "image", "name" }, new int[] { R.id.imageView, R.id.textView });
		return simpleAdapter;
	}

	/**
	 * 设置监听器
	 */
	private final class ItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
            // Dismisses the popup first, so it closes even when nothing can be shared yet.
            if (popupWindow.isShowing()) {
            	popupWindow.dismiss();
			}
            // No share is made before the details response has been applied, because the title,
            // content and id all come from the bean.
            if (commodityDetailBean == null) return;
            // Uses a fixed image URL for both targets rather than one of the commodity's pictures.
            String url = "http://img05.tooopen.com/images/20150717/tooopen_sy_134407638231.jpg";
            if (position==0) {
            	ShareUtils.share(act, 
                		commodityDetailBean.getTitle(),
                		commodityDetailBean.getContent(), 
                		url, 
                		SHARE_MEDIA.WEIXIN ,"2",commodityDetailBean.getProduce_id());
			}else if (position==1) {
				ShareUtils.share(act, 
                		commodityDetailBean.getTitle(), 
                		commodityDetailBean.getContent(), 
                		url, 
                		SHARE_MEDIA.WEIXIN_CIRCLE,"2",commodityDetailBean.getProduce_id());
			}
		}
		
	}
	
	/**
	 * Called as a click handler for the share control. It opens the popup anchored to the bottom
	 * of the root view found in initViews.
	 */
	public void clickShare(View v) {
		 popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * 请求数据
	 */
	private void doGetCommodityDetails() {
		// Without a network it only shows a toast and leaves the screen as it is, with no dialog
		// and no request.
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
		} else if (networkTask == null) {
			System.out.println("商品id============"+produceId);
			// Posts page and size as strings, for example "1" and "10" with the defaults, together
			// with the fixed type "21" and the commodity id.
			networkTask = NetworkTask.create(Constant.Url.BASE_URL)
					.appendBody("size", rowNum + "")
					.appendBody("page", pageNum + "")
					.appendBody("type", "21")
					.appendBody("produce_id", produceId)
					;
			
			networkTask.doPost2(new NetworkTaskListener() {

				@Override
				public void onTaskDone(NetworkTask task) {
					// Clearing the task here re-opens the guard above, so a later
					// broadcast-triggered reload can send a new request.
					networkTask = null;
				}
				@Override
				public void onTaskSuccess(NetworkTask task, String result) {
					System.out.println("result============="+result);
					progressDialog.dismiss();
					CommodityDetailResponse cdr = CommodityDetailResponse.parse(result);
				    // A code of 100 with data present fills the screen. A code of 100 without
				    // data, or any other code, hides the whole service layout and toasts either
				    // "no data" or the server message.
				    if (cdr.code == 100) {
				    	if (cdr.data != null) {
				    		initData(cdr.data);
				    	}else{
				    		service_layout.setVisibility(View.GONE);
				    		Toast.makeText(ctx, "没有数据", Toast.LENGTH_SHORT).show();
				    	}
				    }else {
						service_layout.setVisibility(View.GONE);
						Toast.makeText(ctx, cdr.message, Toast.LENGTH_SHORT).show();
				    }
				}

				@Override
				public void onTaskReady(NetworkTask task) {
					// The progress dialog is shown when the task starts and dismissed on success
					// or error.
					progressDialog.show();
				}
				@Override
				public void onTaskError(NetworkTask task, String error) {
					progressDialog.dismiss();
					Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
				}
				@Override
				public void onTaskCanceled(NetworkTask task) {
					
				}
			});
		}
	}
	
	/**
	 * 显示界面
	 * @param bean
	 */
	private void initData(CommodityDetailBean bean) {
		// Expects non-null shop info, since it is read without a check here and throughout the
		// shop card below.
		shopId = bean.getShopinfo().getShop_id();
		shopsBean = bean.getShopinfo();
		commodityDetailBean = bean;
		// The carousel is set up only when at least one picture exists. Its side buffer equals the
		// picture count, and auto-flow starts with a time span of 2000.
		if (bean.getPicList() != null && bean.getPicList().size() != 0) {
			
			for (int i = 0; i < bean.getPicList().size(); i++) {
				bean.getPicList().get(i).rese();
			}
			viewFlow.setAdapter(new ImageAdapter(ctx, bean.getPicList(), ""));
			viewFlow.setmSideBuffer(bean.getPicList().size());
			viewFlow.setTimeSpan(2000);
			viewFlow.setSelection(0 * 1000); // 设置初始位置
			viewFlow.startAutoFlowTimer();
			
		}
		if (!TextUtils.isEmpty(bean.getTitle())) {
			service_title.setText(bean.getTitle());
		}else {
			service_title.setText("暂无商品title");
		}
		
		if (!TextUtils.isEmpty(bean.getPrice())) {
			price_text.setText("￥"+bean.getPrice());
		}else{
			price_text.setText("未定价");
		}
		// The deposit view is made visible only when a deposit is present. Otherwise it keeps
		// whatever visibility the layout gives it.
		if (!TextUtils.isEmpty(bean.getDeposit())) {
			deposit.setVisibility(View.VISIBLE);
			deposit.setText(bean.getDeposit());
		}
		if (TextUtils.isEmpty(bean.getShopinfo().getHeader_url())) {
			header_img.setImageResource(R.drawable.default_img);
		}else {
			// A non-empty header path is appended to a fixed image host prefix. An empty path
			// shows the default image.
			ImageLoader.getInstance().displayImage("http://images.example/" + bean.getShopinfo().getHeader_url(), header_img,
					ImageLoderUtil.getInstance().getoptions());
		}
		if (!TextUtils.isEmpty(bean.getShopinfo().getShop_name())) {
			shop_name.setText(bean.getShopinfo().getShop_name());
		}
		if (!TextUtils.isEmpty(bean.getShopinfo().getShop_summary())) {
			shop_summary.setText(bean.getShopinfo().getShop_summary());
		}
		if (!TextUtils.isEmpty(bean.getShopinfo().getNiceevalpercent())) {
			praise_text.setText("好评"+bean.getShopinfo().getNiceevalpercent());
		}
		// A rating is applied only when the level is positive, and the bar is then disabled so it
		// only displays the value. A level of 0 leaves the layout's default.
		if (bean.getShopinfo().getLevel() > 0) {
			commodity_level.setRating(bean.getShopinfo().getLevel());
			commodity_level.setEnabled(false);
		}
		if (bean.getEvalList() != null) {//累计评价
			// A non-empty evaluation list replaces the adapter's contents. An empty or null list
			// leaves earlier entries in place, which matters when an edit triggers a reload. The
			// adapter must already exist, which process guarantees by creating it before the first
			// request.
			if (bean.getEvalList().getList() != null && bean.getEvalList().getList().size() != 0) {
				adapter.data.clear();
				adapter.data.addAll(bean.getEvalList().getList());
				adapter.notifyDataSetChanged();
			}
			// For example, totalRow 25 shows "(25)", while 0 or a negative count shows "(0)".
			if (bean.getEvalList().getTotalRow() <= 0) {
				total_row.setText("(0)");
			}else {
				total_row.setText("("+bean.getEvalList().getTotalRow()+")");
			}
		}
	}
	
	@Override
	protected void setEvent() {
		topBar.setTopBarClickListener(new TopBarClickListener() {

			@Override
			public void rightBtnClick() {
				// The edit screen receives the whole bean as a Serializable extra. Before the
				// details load, tapping does nothing.
				if (commodityDetailBean == null) return;
				Intent intent = new Intent(ctx, EditCommodityActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("commodityDetailBean", commodityDetailBean);
				intent.putExtras(bundle);
				startActivity(intent);
			}

			@Override
			public void leftBtnClick() {
				finish();
			}
		});
		
		// 设置监听器
		type_layout.setOnClickListener(clickListener);
		product_parameters_layout.setOnClickListener(clickListener);
		cumulative_evaluation_layout.setOnClickListener(clickListener);
		enter_the_shop.setOnClickListener(clickListener);
		
		viewFlow.setOnViewSwitchListener(viewSwitchListener);
		
		//广播接收器
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// The "delOrEditCommodity" extra selects the action: "delCommodity" closes this
				// screen, "editCommodity" fetches the details again, and any other value is
				// ignored.
				if (intent.getStringExtra("delOrEditCommodity").equals("delCommodity")) {
					
					finish();
					
				}else if (intent.getStringExtra("delOrEditCommodity").equals("editCommodity")) {
					
					System.out.println("刷新商品详情");
					
					doGetCommodityDetails();
				}
			}
		};
		ctx.registerReceiver(receiver, new IntentFilter(ACTION_UPDATE_COMMODITY));
		
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each branch builds its own intent. An unmatched view id leaves intent null, so
			// nothing is started.
			Intent intent = null;
			switch (v.getId()) {
			case R.id.type_layout: // 详情描述
				if (commodityDetailBean == null) return;
				intent = new Intent(ctx, DetailDescriptionActivity.class);
				
				ArrayList<String> list = new ArrayList<>();
				// The description screen receives only the cut_url of each picture, in the same
				// order as picList (none when the commodity has no picture list).
				if (commodityDetailBean.getPicList() != null)
				for(PictureBean bean :commodityDetailBean.getPicList()){
					list.add(bean.getCut_url());
				}
				intent.putStringArrayListExtra("picList", list);
				intent.putExtra("detail", commodityDetailBean.getContent());
				break;
			case R.id.enter_the_shop://进入店铺
				intent = new Intent(ctx, StoreActivity.class);
				intent.putExtra("shopsBean", shopsBean);
				break;
			case R.id.product_parameters_layout://产品名称规格
				// The bean is passed as it stands, so it is null if the details have not arrived
				// yet.
				intent = new Intent(ctx, ProductParametersActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("commodityDetailBean", commodityDetailBean);
				intent.putExtras(bundle);
				break;
			case R.id.cumulative_evaluation_layout://累计评价
				intent = new Intent(ctx, ServiceOrCommodityEvaluationActivity.class);
				// The evaluation screen is keyed by the commodity id, so it opens even before
				// details load.
				intent.putExtra("service_id", produceId);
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
	 * On every carousel switch, the page indicator is updated from the static text held in
	 * ImageAdapter.pageitem.
	 */
	private ViewFlow.ViewSwitchListener viewSwitchListener = new ViewFlow.ViewSwitchListener() {

		@Override
		public void onSwitched(View view, int position) {
			// 图片索引
			page_text.setText(ImageAdapter.pageitem);
		}
	};
	
	@Override
	protected void process() {
		// The adapter is created before the request is sent, because initData writes into
		// adapter.data when the response arrives.
		adapter = new EvaluationAdapter(ctx);
		listView.setAdapter(adapter);
		doGetCommodityDetails();
	}
	
	@Override
	protected void onDestroy() {
		// Balances the registration made in setEvent.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		
	}

	
	
}
