/*
 * Lists the user's commodities in a pull-to-refresh, load-more list built from paged POST
 * requests, and lets the user open, delete or add one. The first load reads only the cache, and
 * when it finishes one network load follows. onRefresh resets pageNum to 1 and replaces the rows.
 * onLoadMore raises pageNum and appends the rows; failed or dropped load-more calls lower it
 * again. commodityTask and networkTask each allow one list request and one delete at a time. A
 * broadcast with ACTION_COMMODITY_UPDATE, or a successful delete, triggers onRefresh, and
 * onDestroy unregisters the receiver.
 */
package com.oblania.xishibao;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bryant.app.BaseActivity;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.oblania.parser.Response;
import com.bryant.utils.CommonUtils;
import com.oblania.app.JobnewApplication;
import com.oblania.bean.CommodityBean;
import com.oblania.constant.Constant;
import com.oblania.parser.ListDataResponse;
import com.oblania.utils.ImageLoderUtil;
import com.oblania.view.CustomProgressDialog;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;
import com.oblania.widget.PullToRefreshAndLoadMoreListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CommodityManagementActivity extends BaseActivity implements PullToRefreshAndLoadMoreListView.OnRefreshListener, PullToRefreshAndLoadMoreListView.OnLoadMoreListener {

	private static final String TAG = "CommodityManagementActivity";
	private TopBar topBar;
	private CustomProgressDialog progressDialog = null;
	/**
	 * True until the first cache-only load finishes; onTaskDone then clears it and starts one
	 * network load, so this chain runs once per activity.
	 */
	private boolean firstLoad = true;
	/**
	 * 1-based page number sent as "page"; it is read when the request is built, so onLoadMore must
	 * raise it before calling update.
	 */
	private int pageNum = 1;
	/**
	 * Page size sent as "size".
	 */
	private int rowNum = 10;
	private LayoutInflater inflater;
	private View service_or_commodity_sort_head;
	private LinearLayout head_pop_text;
	private PullToRefreshAndLoadMoreListView listView;
	/**
	 * Non-null while a delete request is in flight; delectCommodity ignores further deletes until
	 * onTaskDone clears it.
	 */
	private NetworkTask networkTask;
	private View emptyView;
	private DataAdapter adapter;
	/**
	 * Non-null while a list request is in flight; doGetCommodity uses it as the guard described on
	 * that method.
	 */
	private NetworkTask commodityTask;
	private PopupWindow guideActionPop;
	private LinearLayout my_head;
	private ImageButton actionMore;
	private TextView head_select_text;
	/**
	 * Any sender can broadcast this action to make the list refresh from page 1.
	 */
	public static final String ACTION_COMMODITY_UPDATE = "update_commodity_adapter";
	public BroadcastReceiver receiver;

	@Override
	protected int initLayout() {
		return R.layout.commodity_management;
	}

	@Override
	protected void initViews() {
		topBar = (TopBar) findViewById(R.id.commodity_management_tbr);
		inflater = LayoutInflater.from(this);
		head_pop_text = (LinearLayout) findViewById(R.id.commodity_head_pop_text);

		service_or_commodity_sort_head = inflater.inflate(R.layout.service_or_commodity_sort_head, null);

		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
		}

		my_head = (LinearLayout) service_or_commodity_sort_head.findViewById(R.id.my_head);

		actionMore = (ImageButton) service_or_commodity_sort_head.findViewById(R.id.action_more);

		head_select_text = (TextView) service_or_commodity_sort_head.findViewById(R.id.head_select_text);

		listView = (PullToRefreshAndLoadMoreListView) findViewById(R.id.ptr_commodity_management);

		// Tapping the empty tip retries a network load that replaces the list contents.
		View emptyView = inflater.inflate(R.layout.list_empty_view, null, false);
		TextView emptyTips = (TextView) emptyView.findViewById(R.id.empty_tips);
		emptyTips.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				update(true, false);
			}
		});
		listView.initEmptyView(emptyView);
	}

	/**
	 * 初始化信息
	 */
	public void update(boolean network, boolean loadMore) {
		// With network requested but no connection, it still loads from cache and shows a toast,
		// so the list keeps showing cached rows offline.
		if (network) {
			if (CommonUtils.isNetworkAvailable(ctx)) {
				doGetCommodity(true, loadMore);
			} else {
				doGetCommodity(false, loadMore);
				Toast.makeText(ctx, "暂无网络连接", Toast.LENGTH_SHORT).show();
			}
		} else {
			doGetCommodity(false, loadMore);
		}
	}

	/**
	 * Only one list request runs at a time: while commodityTask is set, further calls are dropped
	 * (a dropped or failed load-more takes back its page). Page and size are read from pageNum and
	 * rowNum when the task is created.
	 */
	private void doGetCommodity(final boolean isNet, final boolean loadMore) {
		System.out.println("userid=======================" + JobnewApplication.user.getUser_id());
		if (commodityTask == null) {
			// Type "23" selects the list request; user_id limits it to the logged-in user.
			commodityTask = NetworkTask.create(Constant.Url.BASE_URL).appendBody("size", rowNum + "").appendBody("page", pageNum + "").appendBody("type", "23")
					.appendBody("user_id", JobnewApplication.user.getUser_id());

			// isNet picks the fetch mode: NETWORK for a live request, CACHE_ONLY to read only
			// stored results.
			commodityTask.doPost2(new NetworkTaskListener() {
				@Override
				public void onTaskReady(NetworkTask task) {
					progressDialog.show();
					// The first argument tells the list whether the footer (load-more) or the
					// header (refresh) indicator is active.
					listView.setLoading(loadMore, true);
				}

				@Override
				public void onTaskCanceled(NetworkTask task) {

				}

				@Override
				public void onTaskDone(NetworkTask task) {
					listView.setLoading(loadMore, false);
					// Clearing the task before the chained update below is required; otherwise
					// that update would find the guard set and be dropped.
					commodityTask = null;
					// Only the initial cache load satisfies both conditions; later cache-only
					// fallbacks find firstLoad already false.
					if (firstLoad && !isNet) {
						firstLoad = false;
						update(true, false);
					}
				}

				@Override
				public void onTaskSuccess(NetworkTask task, String result) {
					System.out.println("result=======================" + result);
					progressDialog.dismiss();
					ListDataResponse<CommodityBean> rs = ListDataResponse.parse(result, CommodityBean.class);
					// Code 100 marks success; any other code shows the server message instead of
					// changing the rows.
					if (rs.code == 100) {
						setData(rs.data.list, loadMore);
					} else {
						Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
						// Rolls back the page raised by onLoadMore, e.g. pageNum 3 goes back to 2,
						// so the next load-more asks for page 3 again.
						if (loadMore) pageNum--;
					}
				}

				@Override
				public void onTaskError(NetworkTask task, String error) {
					progressDialog.dismiss();
					System.out.println(error);
					if (loadMore) pageNum--;
				}

			}, isNet ? NetworkTask.NETWORK : NetworkTask.CACHE_ONLY);

		} else if (loadMore) {
			// The call was dropped because a request is running, so the page raised for it is
			// handed back.
			pageNum--;
		}

	}

	private void setData(List<CommodityBean> data, boolean loadMore) {
		// A refresh replaces all rows; a load-more keeps them and appends the new page.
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
				// The top bar's right button opens the editor for a new commodity.
				Intent intent = new Intent(ctx, EditCommodityActivity.class);
				startActivity(intent);
			}

			@Override
			public void leftBtnClick() {
				finish();
			}
		});
		/**
		 * 跳转商品详情
		 */
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The code treats list position 1 as data index 0 and passes the row's produce_id
				// to the details screen.
				String produceId = ((CommodityBean) adapter.getItem(position - 1)).getProduce_id();
				Intent intent = new Intent(ctx, CommodityDetailsActivity.class);
				intent.putExtra("produce_id", produceId);
				startActivity(intent);
			}
		});

		/**
		 * 删除商品
		 */
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The produce_id is captured before the dialog opens, so the delete targets the
				// row that was pressed even if the list reloads meanwhile.
				CommodityBean cb = (CommodityBean) adapter.getItem(position - 1);
				final String pId=cb.getProduce_id();
				new AlertDialog.Builder(ctx).setMessage("确定删除商品吗？").setPositiveButton("删除商品", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						delectCommodity(pId);

					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
				// Returning true consumes the long press so the item click does not also open the
				// details screen.
				return true;
			}
		});

		my_head.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The header toggles the popup and flips the arrow icon up when it opens.
				if (guideActionPop.isShowing()) {
					guideActionPop.dismiss();
				} else {
					actionMore.setImageResource(R.drawable.more_bank_icon_up);
					guideActionPop.showAsDropDown(my_head, 0, 0);
				}
			}
		});

		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Any matching broadcast reloads page 1 and replaces the rows.
				onRefresh();
			}
		};
		ctx.registerReceiver(receiver, new IntentFilter(ACTION_COMMODITY_UPDATE));

	}

	private void delectCommodity(String produceId) {
		
		// Without a connection the delete is not attempted and only a toast is shown.
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
		} else if (networkTask == null) {
			// Type "25" selects the delete request for the given produce_id.
			networkTask = NetworkTask.create(Constant.Url.BASE_URL).
					appendBody("type", "25").appendBody("produce_id", produceId);

			networkTask.doPost2(new NetworkTaskListener() {

				@Override
				public void onTaskDone(NetworkTask task) {
					progressDialog.dismiss();
					networkTask = null;
				}

				@Override
				public void onTaskCanceled(NetworkTask task) {
				}

				@Override
				public void onTaskReady(NetworkTask task) {
					progressDialog.show();
				}

				@Override
				public void onTaskSuccess(NetworkTask task, String result) {
					progressDialog.dismiss();
					Response rs = Response.parse(result);
					// On success the list is reloaded from page 1 and replaced, not appended.
					if (rs.code == 100) {
						Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
						onRefresh();
					} else {
						Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onTaskError(NetworkTask task, String error) {
					// Errors only show a toast; onTaskDone still clears networkTask and closes the
					// dialog.
					Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
				}

			});
		}
		
	}

	@Override
	protected void process() {
		adapter = new DataAdapter();
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
		listView.setOnLoadListener(this);
		// The first load is cache-only; its onTaskDone starts the network load through firstLoad.
		update(false, false);
	}

	private class DataAdapter extends BaseAdapter {

		/**
		 * Row data owned by the activity; setData clears or appends to it and then notifies the
		 * list.
		 */
		public List<CommodityBean> data = new ArrayList<CommodityBean>();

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
			// Ids are just positions, so they change whenever rows are added or removed.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			CommodityBean commodityBean = data.get(position);
			System.out.println("commodityBean===" + commodityBean.getTitle());
			// A recycled row reuses its ViewHolder from the tag instead of looking the views up
			// again.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.commodity_management_item, parent, false);
				holder = new ViewHolder();
				holder.pictur_img = (ImageView) convertView.findViewById(R.id.pictur_img);
				holder.theme_title = (TextView) convertView.findViewById(R.id.theme_title);
				holder.commodity_price = (TextView) convertView.findViewById(R.id.commodity_price);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			System.out.println("列表" + commodityBean.getProduce_picurl());
			// An empty picture path shows the default image; otherwise the path is appended to a
			// fixed image host and loaded asynchronously.
			if (  TextUtils.isEmpty(commodityBean.getProduce_picurl() ) ) {
				holder.pictur_img.setImageResource(R.drawable.default_img);
			}else {
	    	   	 ImageLoader.getInstance().displayImage("http://images.example/" + commodityBean.getProduce_picurl(), holder.pictur_img, ImageLoderUtil.getInstance().getoptions()); }
			// Missing title and price get placeholder text; a price is shown with a yuan sign,
			// e.g. "25" becomes "￥25".
			if (TextUtils.isEmpty(commodityBean.getTitle())) {
				holder.theme_title.setText("暂无标题");
			} else {
				holder.theme_title.setText(commodityBean.getTitle() );
			}
			if (TextUtils.isEmpty(commodityBean.getPrice())) {
				holder.commodity_price.setText("未定价");
			} else {
				holder.commodity_price.setText("￥" + commodityBean.getPrice());
			}

			return convertView;
		}

		class ViewHolder {
			TextView commodity_price;
			ImageView pictur_img;
			TextView theme_title;
		}

	}

	@Override
	public void onLoadMore() {
		// The page is raised before the request; the rollback paths in doGetCommodity lower it if
		// the load fails or is dropped.
		pageNum++;
		update(true, true);
	}

	@Override
	public void onRefresh() {
		// A refresh always restarts from page 1 and replaces the rows.
		pageNum = 1;
		update(true, false);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

}
