/*
 * Shows the user's balance and a paged list of income and spending records. process attaches the
 * adapter and first loads from cache only; when that load finishes, onTaskDone starts one network
 * load. After that, pull-to-refresh resets pageNum to 1 and load-more raises it. Every load goes
 * through getExpenditureContent, which sends no new request while networkTask is set, and setData
 * either replaces or appends the adapter's rows. A broadcast with ACTION_FINISH closes the screen;
 * its receiver is registered in setEvent and removed in onDestroy.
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
import com.oblania.bean.ExpenditureBean;
import com.oblania.constant.Constant;
import com.oblania.parser.ListDataResponse;
import com.oblania.view.CustomProgressDialog;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;
import com.oblania.widget.PullToRefreshAndLoadMoreListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 余额明细
 */
public class BalanceActicity extends BaseActivity implements PullToRefreshAndLoadMoreListView.OnRefreshListener,
		PullToRefreshAndLoadMoreListView.OnLoadMoreListener {
	private TextView balanceText;//余额
	private TopBar topBar;
	private LayoutInflater inflater;
	private PullToRefreshAndLoadMoreListView listView;
	private DataAdapter adapter;
	private NetworkTask networkTask;
	private CustomProgressDialog progressDialog = null;
	/**
	 * True until the first cache-only load finishes; onTaskDone then clears it and starts the one
	 * network load that follows it.
	 */
	private boolean firstLoad = true;
	/**
	 * Page number sent as "page": 1 after a refresh, raised by one on each load-more.
	 */
	private int pageNum = 1;
	/**
	 * Rows per page, sent as "size".
	 */
	private int rowNum = 10;
	// 关闭界面广播
	public static final String ACTION_FINISH = "finish_balance";

	public BroadcastReceiver getReceiver() {
		return receiver;
	}

	public BroadcastReceiver receiver;

	@Override
	protected int initLayout() {
		return R.layout.balance;
	}

	@Override
	protected void initViews() {
		inflater = LayoutInflater.from(this);
		balanceText = (TextView) findViewById(R.id.balance_text);
		topBar = (TopBar) findViewById(R.id.balance_tbr);
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
		}
		listView = (PullToRefreshAndLoadMoreListView) findViewById(R.id.ptr_balance_list);
		View emptyView = inflater.inflate(R.layout.list_empty_view, null,
				false);
		TextView emptyTips = (TextView) emptyView.findViewById(R.id.empty_tips);
		// Tapping the empty-list tip retries over the network and replaces the rows rather than
		// appending.
		emptyTips.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				update(true, false);
			}
		});
		listView.initEmptyView(emptyView);

	}

	/**
	 * 申请提现
	 */
	public void onWithdrawals(View v){
		Intent intent = new Intent(ctx, ApplicationWithdrawalsActivity.class);
		startActivity(intent);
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
		// Shows the stored user balance after the yuan sign, or "￥0" when the balance is null or
		// empty.
		if (!TextUtils.isEmpty(JobnewApplication.user.getBalance())) {
			balanceText.setText("￥"+JobnewApplication.user.getBalance());
		}else{
			balanceText.setText("￥0");
		}
		
		listView.setOnRefreshListener(this);
		listView.setOnLoadListener(this);
		// 接收关闭界面广播
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				finish();
			}
		};
		// Any ACTION_FINISH broadcast finishes this activity; onDestroy unregisters this receiver,
		// so setEvent must have run before the activity is destroyed.
		registerReceiver(receiver, new IntentFilter(ACTION_FINISH));
	}

	@Override
	protected void process() {
		adapter = new DataAdapter();
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
		listView.setOnLoadListener(this);
		// The first load reads only the cache; its onTaskDone then triggers the network load.
		update(false, false);
	}

	/**
	 * Picks the source. A network request is made only when asked for and a connection exists; if
	 * asked for while offline, it reads the cache and shows a toast; otherwise it reads the cache.
	 */
	public void update(boolean network, boolean loadMore) {
		if (network) {
			if (CommonUtils.isNetworkAvailable(ctx)) {
				getExpenditureContent(true, loadMore);
			} else {
				getExpenditureContent(false, loadMore);
				Toast.makeText(ctx, "暂无网络连接", Toast.LENGTH_SHORT).show();
			}
		} else {
			getExpenditureContent(false, loadMore);
		}
	}

	private void getExpenditureContent(final boolean isNet, final boolean loadMore) {
		// While a request is in flight, networkTask is non-null and this call does nothing, so
		// overlapping refreshes are dropped until onTaskDone resets it.
		if (networkTask == null) {
			// pageNum and rowNum are read once here, so they must be set before the call, as
			// onRefresh and onLoadMore do.
			networkTask = NetworkTask
					.create(Constant.Url.BASE_URL)
					.appendBody("size", rowNum + "")
					.appendBody("page", pageNum + "")
					.appendBody("type", "96")
					.appendBody("user_id", JobnewApplication.user.getUser_id());
			networkTask.doPost2(new NetworkTaskListener() {

				@Override
				public void onTaskSuccess(NetworkTask task, String result) {
					progressDialog.dismiss();
					ListDataResponse<ExpenditureBean> rs = ListDataResponse
							.parse(result, ExpenditureBean.class);
					// 100 is the success code checked here; any other code shows the server
					// message and leaves the list as it is.
					if (rs.code == 100) {
						System.out.println("收支明细列表"+rs.data);
						setData(rs.data.list, loadMore);
					} else {
						Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
					}

				}

				@Override
				public void onTaskReady(NetworkTask task) {
					progressDialog.show();
					listView.setLoading(loadMore, true);
				}

				@Override
				public void onTaskError(NetworkTask task, String error) {
					progressDialog.dismiss();
					System.out.println(error);
				}

				@Override
				public void onTaskDone(NetworkTask task) {
					// networkTask is cleared first so that the update call below can create a new
					// task instead of being skipped by the null check.
					networkTask = null;
					listView.setLoading(loadMore, false);
					// 首次刷新单独处理
					if (firstLoad && !isNet) {
						firstLoad = false;
						update(true, false);
					}

				}

				@Override
				public void onTaskCanceled(NetworkTask task) {
				}
			}, isNet ? NetworkTask.NETWORK : NetworkTask.CACHE_ONLY);
		}
	}

	/**
	 * Replaces the rows on a fresh load and appends them on load-more. For example, a refresh
	 * returning 10 rows leaves 10, and a following page 2 of 10 rows makes 20.
	 */
	private void setData(List<ExpenditureBean> data, boolean loadMore) {
		if (!loadMore) {
			adapter.data.clear();
		}
		adapter.data.addAll(data);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onLoadMore() {
		pageNum++;
		update(true, true);
	}

	@Override
	public void onRefresh() {
		pageNum = 1;
		update(true, false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	private class DataAdapter extends BaseAdapter {
		/**
		 * setData fills this list, and getCount and getView read from it.
		 */
		public List<ExpenditureBean> data = new ArrayList<ExpenditureBean>();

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
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			ExpenditureBean bean = data.get(position);
			// Inflates a row and caches its three TextViews in a holder tag only when no recycled
			// view is passed in.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.balance_item, parent,
						false);
				holder = new ViewHolder();
				holder.price = (TextView) convertView.findViewById(R.id.price);
				holder.content = (TextView) convertView
						.findViewById(R.id.content);
				holder.create_time = (TextView) convertView
						.findViewById(R.id.create_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Status "0" shows the price as spending with a minus sign and "1" as income with a
			// plus sign. For example, price 20 with status "0" shows "-20".
			if (bean.getStatus().equals("0")) {
				holder.price.setText("-" + bean.getPrice());
			} else if (bean.getStatus().equals("1")) {
				holder.price.setText("+" + bean.getPrice());
			}
			if (!TextUtils.isEmpty(bean.getContent())) {
				holder.content.setText(bean.getContent());		
			}else{
				holder.content.setText("明细为空");
			}
			if (!TextUtils.isEmpty(bean.getCreate_time())) {
				try {	
					// Parsing with yyyy-MM-dd reads only the leading date and ignores trailing
					// text such as a time, so the label shows just the day. A string that does not
					// start with that pattern throws, and the exception is only logged.
					Date date = new SimpleDateFormat("yyyy-MM-dd").parse(bean.getCreate_time());
					String createDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
					holder.create_time.setText(createDate);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				}else{
					holder.create_time.setText("交易时间为空");
				}
			return convertView;
		}

		class ViewHolder {
			TextView price;
			TextView content;
			TextView create_time;
		}
	}

}
