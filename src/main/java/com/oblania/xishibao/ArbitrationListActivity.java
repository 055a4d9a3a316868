/*
 * Shows the user's arbitration orders in a list that supports pull-to-refresh and load-more,
 * fetched a page at a time. The first load reads only the local cache; when it finishes,
 * onTaskDone starts one network load of the same page. Refresh resets pageNum to 1 and replaces
 * the rows, while load-more increments pageNum and appends rows. pageNum is shared state that is
 * rolled back when a load-more fails or is dropped. A broadcast with ACTION_UPDATE_ORDER triggers
 * the same path as a pull-to-refresh.
 */
package com.oblania.xishibao;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.bryant.app.BaseActivity;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.bryant.utils.CommonUtils;
import com.oblania.app.JobnewApplication;
import com.oblania.bean.ArbitrationOrderBean;
import com.oblania.constant.Constant;
import com.oblania.parser.ListDataResponse;
import com.oblania.utils.ImageLoderUtil;
import com.oblania.view.CustomProgressDialog;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;
import com.oblania.widget.CircleImageView;
import com.oblania.widget.PullToRefreshAndLoadMoreListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 订单仲裁列表页
 * 
 */
public class ArbitrationListActivity extends BaseActivity implements
		PullToRefreshAndLoadMoreListView.OnRefreshListener,
		PullToRefreshAndLoadMoreListView.OnLoadMoreListener {
	private TopBar topBar;

	private PullToRefreshAndLoadMoreListView listView;
	/** listview对应适配器类 */
	private DataAdapter adapter;
	/** 异步任务 */
	private NetworkTask networkTask;
	/** 自定义提示框 */
	private CustomProgressDialog progressDialog = null;
	/**
	 * The same inflater builds both the empty view and every adapter row.
	 */
	private LayoutInflater inflater;

	/** 用于广播接收的常量 */
	public static final String ACTION_UPDATE_ORDER = "update_arbitration_order";
	/** 广播接收器 */
	private BroadcastReceiver receiver;

	/** 第一次加载数据,若无网络,获取本地缓存 */
	private boolean firstLoad = true;

	/** 当前页码 */
	private int pageNum = 1;
	/** 每页条数 */
	private int rowNum = 10;

	@Override
	protected int initLayout() {
		return R.layout.mine_arbitration_list;
	}

	@Override
	protected void initViews() {
		inflater = LayoutInflater.from(ctx);
		topBar = (TopBar) findViewById(R.id.arbitration_list_tbr);
		listView = (PullToRefreshAndLoadMoreListView) findViewById(R.id.ptr_mine_arbitration);

		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(ctx);
		}
		/** 无数据显示 */
		View emptyView = inflater.inflate(R.layout.list_empty_view, null, false);

		TextView emptyTips = (TextView) emptyView.findViewById(R.id.empty_tips);
		// Tapping the empty tip retries from the network with the current pageNum, and the result
		// replaces the list contents.
		emptyTips.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updateOrder(true, false);
			}
		});
		listView.initEmptyView(emptyView);
	}

	/**
	 * @param network
	 *            是否使用网络如没网络,获取缓存
	 * @param loadMore
	 *            是否是加载更多 true 加载更多
	 */
	public void updateOrder(boolean network, boolean loadMore) {
		// When the network is requested but unavailable, the cached data is read instead and a
		// toast tells the user there is no connection.
		if (network) {
			if (CommonUtils.isNetworkAvailable(ctx)) {
				doGetOrder(true, loadMore);
			} else {
				doGetOrder(false, loadMore);
				Toast.makeText(ctx, "暂无网络连接", Toast.LENGTH_SHORT).show();
			}
		} else {
			doGetOrder(false, loadMore);
		}
	}

	/**
	 * 
	 * @param isNet
	 *            是否使用网络 true 使用网络
	 * @param loadMore
	 *            是否加载更多 true 加载更多
	 */
	private void doGetOrder(final boolean isNet, final boolean loadMore) {
		// Only one request at a time; a refresh, load-more or broadcast that arrives while one is
		// running is dropped (a load-more gives its page back).
		if (networkTask == null) {
			networkTask = NetworkTask.create(Constant.Url.BASE_URL)
					.appendBody("size", rowNum + "")
					.appendBody("page", pageNum + "")
					.appendBody("type", "62")
					.appendBody("user_id", JobnewApplication.user.getUser_id());
			networkTask.doPost2(new NetworkTaskListener() {

				@Override
				public void onTaskSuccess(NetworkTask task, String json) {
					progressDialog.dismiss();
					ListDataResponse<ArbitrationOrderBean> rs = ListDataResponse
							.parse(json, ArbitrationOrderBean.class);
					if (rs.code == 100) {
						// A null list leaves the rows already shown unchanged.
						if (rs.data.list == null) {
							Toast.makeText(ctx, "没有数据", Toast.LENGTH_SHORT)
									.show();
						} else {
							setData(rs.data.list, loadMore);
						}
					} else {
						Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT)
								.show();
					}
				}

				@Override
				public void onTaskError(NetworkTask task, String err) {
					progressDialog.dismiss();
					// The page is given back so the next load-more asks for it again; for example,
					// a failed load of page 3 returns pageNum to 2.
					if (loadMore) pageNum--;
				}

				@Override
				public void onTaskDone(NetworkTask task) {
					// This stops whichever indicator onTaskReady started: the footer for
					// load-more, the header for refresh.
					listView.setLoading(loadMore, false);
					networkTask = null;
					// networkTask must be cleared before this call; otherwise doGetOrder would see
					// a running task and drop the network reload.
					if (firstLoad && !isNet) {
						firstLoad = false;
						updateOrder(true, false);
					}
				}

				@Override
				public void onTaskCanceled(NetworkTask task) {
				}

				@Override
				public void onTaskReady(NetworkTask task) {
					progressDialog.show();
					listView.setLoading(loadMore, true);
				}
			}, isNet ? NetworkTask.NETWORK : NetworkTask.CACHE_ONLY);
		} else if (loadMore) {
			pageNum--;
		}
	}

	private void setData(List<ArbitrationOrderBean> data, boolean loadMore) {
		// A refresh replaces the rows, while load-more appends the new page after the existing
		// ones.
		if (!loadMore) {
			adapter.data.clear();
		}
		adapter.data.addAll(data);
		adapter.notifyDataSetChanged();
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

		listView.setOnRefreshListener(this);
		listView.setOnLoadListener(this);

		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Any matching broadcast reloads page 1 from the network, just like a
				// pull-to-refresh.
				onRefresh();
			}
		};
		ctx.registerReceiver(receiver, new IntentFilter(ACTION_UPDATE_ORDER));

	}

	@Override
	protected void process() {
		adapter = new DataAdapter();
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
		listView.setOnLoadListener(this);
		// The initial load uses the cache only; the network load follows from onTaskDone.
		updateOrder(false, false);
	}

	@Override
	public void onLoadMore() {
		// The page is advanced before the request, and it is rolled back if the request fails or
		// is dropped.
		pageNum++;
		updateOrder(true, true);
	}

	@Override
	public void onRefresh() {
		pageNum = 1;
		updateOrder(true, false);
	}

	private class DataAdapter extends BaseAdapter {
		public List<ArbitrationOrderBean> data = new ArrayList<ArbitrationOrderBean>();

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
			// Rows have no stable key, so the position serves as the id.
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			final ArbitrationOrderBean orderBean = data.get(position);
			ViewHolder holder;
			// A new row is inflated only when there is no recycled view; otherwise the ViewHolder
			// stored in the tag saves the findViewById lookups.
			if (view == null) {
				view = inflater.inflate(R.layout.mine_arbitration_item, parent,
						false);
				holder = new ViewHolder();
				holder.pictur_img = (CircleImageView) view
						.findViewById(R.id.civ_head);
				holder.theme_title = (TextView) view
						.findViewById(R.id.theme_title);
				holder.receive_username = (TextView) view
						.findViewById(R.id.receive_username);
				holder.tiem_text = (TextView) view.findViewById(R.id.tiem_text);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// An empty header path shows the bundled default image; any other path is appended to
			// the fixed image host.
			if (TextUtils.isEmpty(orderBean.getHeader_url())) {
				holder.pictur_img.setImageResource(R.drawable.default_img);
			} else {
				ImageLoader
						.getInstance()
						.displayImage(
								"http://images.example/"
										+ orderBean.getHeader_url(),
								holder.pictur_img,
								ImageLoderUtil.getInstance().getoptions());
			}
			if (!TextUtils.isEmpty(orderBean.getUser_name())) {
				holder.receive_username.setText(orderBean.getUser_name());
			}
			// Type "1" is labelled as a goods order and type "2" as a service order; any other
			// non-empty value sets no title text.
			if (!TextUtils.isEmpty(orderBean.getAfter_sales_type())) {
				if (orderBean.getAfter_sales_type().equals("1")) {
					holder.theme_title.setText("商品订单:"
							+ orderBean.getOrder_num());
				} else if (orderBean.getAfter_sales_type().equals("2")) {
					holder.theme_title.setText("服务订单:"
							+ orderBean.getOrder_num());
				}
			} else {
				holder.theme_title.setText("此处没有数据");
			}
			if (!TextUtils.isEmpty(orderBean.getCreate_time())) {
				Date date;
				try {
					// SimpleDateFormat.parse reads only the leading date portion and ignores any
					// trailing text, so reformatting keeps just the date. If parsing fails, the
					// text is left as it was.
					date = new SimpleDateFormat("yyyy-MM-dd").parse(orderBean
							.getCreate_time());
					String nowTime = new SimpleDateFormat("yyyy-MM-dd")
					.format(date);
					holder.tiem_text.setText(nowTime);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ctx,
							ArbitrationOrderDetailsActivity.class);
					intent.putExtra("order_id", orderBean.getOrder_id());
					// after_sales_type is passed to the details screen only when it is "1" or "2";
					// otherwise only order_id is sent.
					if ("1".equals(orderBean.getAfter_sales_type())) {
						intent.putExtra("after_sales_type", "1");
					} else if ("2".equals(orderBean.getAfter_sales_type())) {
						intent.putExtra("after_sales_type", "2");
					}
					startActivity(intent);
				}
			});
			return view;
		}

		class ViewHolder {
			CircleImageView pictur_img;
			TextView theme_title;
			TextView receive_username;
			TextView tiem_text;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This removes the receiver that setEvent registered for ACTION_UPDATE_ORDER.
		unregisterReceiver(receiver);
	}
}
