/*
 * Shows one service's details and lets the user share, edit or drill into it. initViews finds the
 * views and builds the share popup. setEvent wires the click listeners and two broadcast
 * receivers. process creates the evaluation adapter and posts the detail request, whose parsed
 * result doGetServiceDetails hands to initData to fill the screen. serviceDetailBean stays null
 * until a load succeeds, and sharing, editing and the picture-text screen do nothing until then;
 * an ACTION_SERVICE_UPDATE broadcast reloads the details and ACTION_SERVICE_CLOSE finishes the
 * screen.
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
import com.oblania.app.JobnewApplication;
import com.oblania.bean.PictureBean;
import com.oblania.bean.ServiceDetailBean;
import com.oblania.bean.ShopsBean;
import com.oblania.constant.Constant;
import com.oblania.parser.ServiceDetailResponse;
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
 * The refresh and load-more listener methods are implemented empty, so paging is not driven from
 * this class.
 */
public class ServiceDetailsActivity extends BaseActivity implements PullToRefreshAndLoadMoreListView.OnRefreshListener,
		PullToRefreshAndLoadMoreListView.OnLoadMoreListener {
	private static final String TAG = "ServiceMnagementActivity";
	private ExpandableHeightListView listView;
	private EvaluationAdapter adapter;
	private TopBar topBar;

	private RelativeLayout type_layout, cumulative_evaluation_layout; // 图文详情和累计评论的布局
	private Button enter_the_shop; // 进入店铺

	private View parent;
	private PopupWindow popupWindow;

	/**
	 * Non-null while a detail request is in flight; doGetServiceDetails posts nothing while it is
	 * set, and onTaskDone clears it.
	 */
	private NetworkTask networkTask;

	private LinearLayout service_layout;

	private LayoutInflater inflater;
	private CustomProgressDialog progressDialog = null;

	/**
	 * Starts as the "service_id" extra from the launching intent and is replaced by the id the
	 * server returns in initData.
	 */
	private String serviceId; // 服务id
	private ViewFlow viewFlow; // ViewFlow显示的商品图片,这是广告栏插件
	private TextView page_text; // 滑动图片时显示的页码
	private TextView service_title, shop_summary, praise_text;// 服务标题,店铺简介，好评：
	private TextView price_text, total_row; // 价格和总评论数
	private ImageView header_img; // 头像
	private TextView shop_name; // 店铺名称
	private RatingBar commodity_level; // 商品评价的level
	private CustomContentDialog mydialog;
	private ShopsBean shopsBean;
	private String shopId;
	/**
	 * Null until the first successful load; share, edit and the picture-text click all return
	 * early while it is null.
	 */
	private ServiceDetailBean serviceDetailBean;

	private BroadcastReceiver receiver;
	private BroadcastReceiver receiverClose;
	/**
	 * Public so other screens can broadcast these actions to reload or close this one.
	 */
	public static final String ACTION_SERVICE_UPDATE = "details_update_service_adapter";
	public static final String ACTION_SERVICE_CLOSE = "service_close";

	@Override
	protected int initLayout() {
		return R.layout.service_or_commodity_details;
	}

	@Override
	protected void initViews() {
		topBar = (TopBar) findViewById(R.id.service_details_tbr);
		topBar.setTitle("服务详情");

		inflater = LayoutInflater.from(this);
		serviceId = this.getIntent().getStringExtra("service_id");
		System.out.println("获取服务详情id======" + serviceId);

		service_layout = (LinearLayout) findViewById(R.id.service_layout);
		type_layout = (RelativeLayout) findViewById(R.id.type_layout);
		// Created only once, then shown and dismissed by the request callbacks.
		if (progressDialog == null)
			progressDialog = CustomProgressDialog.createDialog(this);

		listView = (ExpandableHeightListView) findViewById(R.id.lv_service_details_list);
		listView.setExpanded(true);
		cumulative_evaluation_layout = (RelativeLayout) findViewById(R.id.cumulative_evaluation_layout);
		enter_the_shop = (Button) findViewById(R.id.enter_the_shop);
		viewFlow = (ViewFlow) findViewById(R.id.viewflow);
		page_text = (TextView) findViewById(R.id.page_text);
		service_title = (TextView) findViewById(R.id.service_title);
		price_text = (TextView) findViewById(R.id.price_text);
		header_img = (ImageView) findViewById(R.id.header_img);
		shop_name = (TextView) findViewById(R.id.shop_name);
		shop_summary = (TextView) findViewById(R.id.shop_summary);
		praise_text = (TextView) findViewById(R.id.praise_text);
		commodity_level = (RatingBar) findViewById(R.id.commodity_level);
		total_row = (TextView) findViewById(R.id.total_row);
		mydialog = new CustomContentDialog(ctx);

		// The share popup is built once here; clickShare only shows it.
		View contentView = getLayoutInflater().inflate(R.layout.share_popwindow, null);
		GridView gridView = (GridView) contentView.findViewById(R.id.gridView);
		ListAdapter adapter = getAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new ItemClickListener());
		popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		popupWindow.setFocusable(true);
		// A background drawable is what lets an outside touch or the back key dismiss a focusable
		// PopupWindow on older platform versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.animation);

		parent = findViewById(R.id.main);
	}

	/**
	 * Parallel to names: index i pairs an icon with its label, and grid positions 0 and 1 are what
	 * ItemClickListener maps to the two share targets, so reordering one array means changing the
	 * other and the listener.
	 */
	private int[] images = { R.drawable.share_wechat, R.drawable.share_wechatmoments };
	private String[] names = { "微信好友", "微信朋友圈" };

	// 分享
	private ListAdapter getAdapter() {
		// Each map's "image" and "name" keys are bound by SimpleAdapter to imageView and textView
		// in grid_item.
		List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < images.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("image", images[i]);
			map.put("name", names[i]);
			data.add(map);
		}
		return new SimpleAdapter(this, data, R.layout.grid_item, new String[] { "image", "name" },
				new int[] { R.id.imageView, R.id.textView });
	}

	// 分享
	public void clickShare(View view) {
		// Anchors the popup to the bottom of the root view found in initViews, at no offset.
		popupWindow.showAtLocation(this.parent, Gravity.BOTTOM, 0, 0);
	}

	private final class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			// The popup is dismissed first, so a tap before any details load just closes it
			// without sharing.
			if (serviceDetailBean == null) return;
			String picUrl = "http://img05.tooopen.com/images/20150717/tooopen_sy_134407638231.jpg";
			if (position == 0) {
				// 微信好友
				ShareUtils.share(act, serviceDetailBean.getTitle(), serviceDetailBean.getContent(), picUrl,
						SHARE_MEDIA.WEIXIN, "1", serviceDetailBean.getId());
			} else if (position == 1) {
				// 微信朋友圈
				ShareUtils.share(act, serviceDetailBean.getTitle(), serviceDetailBean.getContent(), picUrl,
						SHARE_MEDIA.WEIXIN_CIRCLE, "1", serviceDetailBean.getId());
			}
		}
	}

	// 获取服务详情
	private void doGetServiceDetails() {
		// With no network it only shows a toast. While a previous request is still pending, the
		// call is silently dropped, and this includes calls from the update broadcast.
		System.out.println("获取服务id=" + serviceId);
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
		} else if (networkTask == null) {
			// Asks for page pageNum, which nothing here changes, so it is always page 1 with size
			// 10, together with type "14", the service id and the logged-in user's id.
			networkTask = NetworkTask.create(Constant.Url.BASE_URL).appendBody("size", "10")
					.appendBody("page", pageNum + "").appendBody("type", "14").appendBody("service_id", serviceId)
					.appendBody("user_id", JobnewApplication.user.getUser_id());
			networkTask.doPost2(new NetworkTaskListener() {
				@Override
				public void onTaskCanceled(NetworkTask task) {
				}

				@Override
				public void onTaskDone(NetworkTask task) {
					// Clearing the field here is what lets the next doGetServiceDetails call post
					// again.
					networkTask = null;
				}

				@Override
				public void onTaskError(NetworkTask task, String error) {
					progressDialog.dismiss();
					Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onTaskReady(NetworkTask task) {
					// The dialog shown here is dismissed on both success and error.
					progressDialog.show();
				}

				@Override
				public void onTaskSuccess(NetworkTask task, String result) {
					progressDialog.dismiss();
					final ServiceDetailResponse sdr = ServiceDetailResponse.parse(result);
					// 100 is the only code treated as success. Any other code, or success with no
					// data, hides service_layout and shows a toast.
					if (sdr.code == 100) {
						if (sdr.data != null) {
							initData(sdr.data);
						} else {
							service_layout.setVisibility(View.GONE);
							Toast.makeText(ctx, "没有数据", Toast.LENGTH_SHORT).show();
						}
					} else {
						service_layout.setVisibility(View.GONE);
						Toast.makeText(ctx, sdr.message, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	// 填充数据
	private void initData(ServiceDetailBean bean) {
		// Reads shop info unguarded and stores the bean, its shop and both ids for later clicks,
		// sharing and editing.
		System.out.println("bean商品详情" + bean);
		serviceId = bean.getId();
		shopId = bean.getShopinfo().getShop_id();
		shopsBean = bean.getShopinfo();
		serviceDetailBean = bean;

		// 填充图片
		if (bean.getPicList() != null && bean.getPicList().size() != 0) {
			for (int i = 0; i < bean.getPicList().size(); i++) {
				bean.getPicList().get(i).rese();
			}
			viewFlow.setAdapter(new ImageAdapter(ctx, bean.getPicList(), ""));
			// The side buffer equals the real picture count, for example 3 for three pictures,
			// before the auto-flow timer starts.
			viewFlow.setmSideBuffer(bean.getPicList().size()); // 实际图片张数
			viewFlow.setTimeSpan(2000);
			viewFlow.setSelection(0); // 设置初始位置
			viewFlow.startAutoFlowTimer(); // 启动自动播放
		}

		// Null or empty titles get placeholder text, and a missing price shows the unpriced label.
		// For example, price "25" becomes "￥25".
		if (!TextUtils.isEmpty(bean.getTitle()))
			service_title.setText(bean.getTitle());
		else
			service_title.setText("暂无商品title");

		if (!TextUtils.isEmpty(bean.getPrice()))
			price_text.setText("￥" + bean.getPrice());
		else
			price_text.setText("未定价");

		// The header URL is relative and is joined to a fixed image host. When it is empty, the
		// default drawable is shown instead.
		if (TextUtils.isEmpty(bean.getShopinfo().getHeader_url()))
			header_img.setImageResource(R.drawable.default_img);
		else
			ImageLoader.getInstance().displayImage(
					"http://images.example/" + bean.getShopinfo().getHeader_url(), header_img,
					ImageLoderUtil.getInstance().getoptions());

		// Name, summary and praise are set only when non-empty, so otherwise the text already in
		// the view stays.
		if (!TextUtils.isEmpty(bean.getShopinfo().getShop_name()))
			shop_name.setText(bean.getShopinfo().getShop_name());

		if (!TextUtils.isEmpty(bean.getShopinfo().getShop_summary()))
			shop_summary.setText(bean.getShopinfo().getShop_summary());

		if (!TextUtils.isEmpty(bean.getShopinfo().getNiceevalpercent()))
			praise_text.setText("好评" + bean.getShopinfo().getNiceevalpercent());

		// A level of 0 or less leaves the bar untouched. A positive level is shown and the bar is
		// disabled so the user cannot change it.
		if (bean.getShopinfo().getLevel() > 0) {
			commodity_level.setRating((float) bean.getShopinfo().getLevel());
			commodity_level.setEnabled(false);
		}

		if (bean.getEvalList() != null) {
			if (bean.getEvalList().getList() != null && bean.getEvalList().getList().size() != 0) {
				// The list is replaced rather than appended, so a reload does not duplicate
				// entries. An empty or missing list leaves the old entries in place.
				adapter.data.clear();
				adapter.data.addAll(bean.getEvalList().getList());
				adapter.notifyDataSetChanged();
			}
			// A total of 0 or less shows "(0)". For example, 12 shows "(12)".
			if (bean.getEvalList().getTotalRow() <= 0)
				total_row.setText("(0)");
			else
				total_row.setText("(" + bean.getEvalList().getTotalRow() + ")");
		}

	}

	private boolean firstLoad = true;
	/**
	 * Page number sent with the detail request.
	 */
	private int pageNum = 1;
	private int rowNum = 10;

	@Override
	public void onLoadMore() {
	}

	@Override
	public void onRefresh() {
	}

	@Override
	protected void setEvent() {
		// Before a load, the right button does nothing. After one, it passes the whole bean as a
		// Serializable extra to EditServiceActivity.
		topBar.setTopBarClickListener(new TopBarClickListener() {
			@Override
			public void rightBtnClick() {
				if (serviceDetailBean == null) return;
				Intent intent = new Intent(ctx, EditServiceActivity.class);
				// 放入商品信息
				Bundle bundle = new Bundle();
				bundle.putSerializable("serviceDetailBean", serviceDetailBean);
				intent.putExtras(bundle);
				startActivity(intent);
			}

			@Override
			public void leftBtnClick() {
				finish();
			}
		});

		type_layout.setOnClickListener(clickListener);
		cumulative_evaluation_layout.setOnClickListener(clickListener);
		enter_the_shop.setOnClickListener(clickListener);
		viewFlow.setOnViewSwitchListener(viewSwitchListener);
		//刷新
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				doGetServiceDetails();
			}
		};
		// Both receivers registered here are unregistered in onDestroy; these calls must stay
		// paired.
		registerReceiver(receiver, new IntentFilter(ACTION_SERVICE_UPDATE));
		//退出
		receiverClose = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				finish();
			}
		};
		registerReceiver(receiverClose, new IntentFilter(ACTION_SERVICE_CLOSE));
	}

	@Override
	protected void process() {
		// The adapter must exist before a response reaches initData, which writes adapter.data
		// directly.
		adapter = new EvaluationAdapter(ctx);
		listView.setAdapter(adapter);
		doGetServiceDetails();
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = null;
			// Each case builds the intent for its target. An unmatched id, or the picture-text
			// case before a load, leaves no intent, so nothing starts.
			switch (v.getId()) {
			case R.id.type_layout:
				if (serviceDetailBean == null) return;
				intent = new Intent(ctx, DetailDescriptionActivity.class);
				ArrayList<String> picList = new ArrayList<>();
				// Only cut_url of each picture is passed on; a service without pictures passes none.
				if (serviceDetailBean.getPicList() != null) {
					for (PictureBean picBean : serviceDetailBean.getPicList()) {
						// Only the cut_url of each picture is passed on; a service with no
						// pictures passes an empty list.
						picList.add(picBean.getCut_url());
					}
				}
				intent.putStringArrayListExtra("picList", picList);
				intent.putExtra("detail", serviceDetailBean.getContent());
				break;

			case R.id.cumulative_evaluation_layout:
				intent = new Intent(ctx, ServiceOrCommodityEvaluationActivity.class);
				// After a load this is the id the server returned, not the original extra.
				intent.putExtra("service_id", serviceId);
				break;

			case R.id.enter_the_shop:
				intent = new Intent(ctx, StoreActivity.class);
				intent.putExtra("shopsBean", shopsBean);
				break;
			default:
				break;
			}
			if (intent != null) {
				startActivity(intent);
			}
		}
	};

	private ViewFlow.ViewSwitchListener viewSwitchListener = new ViewFlow.ViewSwitchListener() {
		@Override
		public void onSwitched(View view, int position) {
			// The page label is read from ImageAdapter's static pageitem rather than computed from
			// position, so it shows whatever the adapter last stored there.
			page_text.setText(ImageAdapter.pageitem);
		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws IllegalArgumentException for a receiver that was never
		// registered, so this relies on setEvent having run.
		unregisterReceiver(receiver);
		unregisterReceiver(receiverClose);
	}

}
