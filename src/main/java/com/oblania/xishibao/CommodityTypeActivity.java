/*
 * Shows a pull-to-refresh list of commodity categories for the signed-in user and opens the
 * child-category screen for a tapped row. process() installs the adapter and starts the first load
 * through update(false, false). Every load runs through doGetCommodityTypes, whose NetworkTask
 * callbacks drive the progress dialog and the list's loading state and pass parsed rows to
 * setData. The networkTask field marks a request in flight: it is set when a request starts and
 * cleared in onTaskDone. A broadcast receiver closes this screen once the child screen reports a
 * choice.
 */
package com.oblania.xishibao;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.oblania.bean.SpecificationsTypeBean;
import com.oblania.constant.Constant;
import com.oblania.parser.SpecialListDataResponse;
import com.oblania.view.CustomProgressDialog;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;
import com.oblania.widget.PullToRefreshAndLoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class CommodityTypeActivity extends BaseActivity implements PullToRefreshAndLoadMoreListView.OnRefreshListener{
	private LayoutInflater inflater;
	
	private TopBar topBar;
	private PullToRefreshAndLoadMoreListView listView;
	
	private DadaAdapter adapter;
	private CustomProgressDialog progressDialog = null;
	
	private NetworkTask networkTask;
	/**
	 * True until the first non-network load completes; onTaskDone uses it to chain a single
	 * network load after that one.
	 */
	private boolean firstLoad = true;
	
	public BroadcastReceiver receiver;

	@Override
	protected int initLayout() {
		return R.layout.commodity_type;
	}

	@Override
	protected void initViews() {
		inflater = LayoutInflater.from(ctx);
		topBar = (TopBar) findViewById(R.id.commodity_type_topBar);
		listView = (PullToRefreshAndLoadMoreListView) findViewById(R.id.commodity_type_list);

		if (progressDialog == null)
			progressDialog = CustomProgressDialog.createDialog(this);
		View emptyView = inflater.inflate(R.layout.list_empty_view, null,
				false);
		TextView emptyTips = (TextView) emptyView
				.findViewById(R.id.empty_tips);
		// Tapping the empty-list tip retries with a network load that replaces the rows rather
		// than appending.
		emptyTips.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				update(true, false);
			}
		});
		listView.initEmptyView(emptyView);
	}

	/**
	 * With network false the non-network mode is always used. With network true the network is
	 * used only if a connection is available; otherwise it falls back to the non-network mode and
	 * shows a no-connection toast. For example, pulling to refresh while offline still runs a
	 * CACHE_ONLY load.
	 */
	public void update(boolean network, boolean loadMore) {
		if(network) {
			if (CommonUtils.isNetworkAvailable(ctx)) {
			    doGetCommodityTypes(true, loadMore);
			} else {
				doGetCommodityTypes(false, loadMore);
				Toast.makeText(ctx, "暂无网络连接", Toast.LENGTH_SHORT).show();
			}
		} else {
			doGetCommodityTypes(false, loadMore);
		}
	}

	private void doGetCommodityTypes(final boolean isNet, final boolean loadMore) {
		// Only one request runs at a time: while networkTask is non-null, a further call such as a
		// second refresh is dropped, not queued.
		if (networkTask == null) {
			// Posts type "19" with the signed-in user's id, so JobnewApplication.user must be set
			// before a load starts.
			networkTask = NetworkTask.create(Constant.Url.BASE_URL).appendBody("type", "19").appendBody("user_id", JobnewApplication.user.getUser_id());
			networkTask.doPost2(new NetworkTaskListener() {

				@Override
				public void onTaskSuccess(NetworkTask task, String result) {

					progressDialog.dismiss();
					SpecialListDataResponse<SpecificationsTypeBean> rs = SpecialListDataResponse
							.parse(result, SpecificationsTypeBean.class);
					// Only response code 100 counts as success; any other code shows the server's
					// message and leaves the list as it was.
					if (rs.code == 100) {
						setData(rs.data, loadMore);
					} else {
						Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT)
								.show();
					}
				}

				@Override
				public void onTaskReady(NetworkTask task) {
					progressDialog.show();
					// The loadMore flag selects which loading indicator the list turns on;
					// onTaskDone turns the same one off.
					listView.setLoading(loadMore, true);
				}

				@Override
				public void onTaskError(NetworkTask task, String error) {
					progressDialog.dismiss();
					Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onTaskDone(NetworkTask task) {
					listView.setLoading(loadMore, false);
					// This is cleared before the follow-up update below. Otherwise the null check
					// in doGetCommodityTypes would drop that request.
					networkTask = null;
					// The first call runs in the non-network mode (CACHE_ONLY). When it finishes, this
					// fires exactly one network request, and clearing firstLoad stops any further
					// chaining.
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
	 * With loadMore false the parsed rows replace the current ones; otherwise they are appended.
	 * The adapter is created in process(), so it must exist before any result arrives.
	 */
	private void setData(List<SpecificationsTypeBean> data, boolean loadMore) {
		if (!loadMore)
			adapter.data.clear();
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
		
		// Listens for "UPDATE_ATTRIBUTE" broadcasts; CommodityTypeChildrenActivity sends one with
		// what = 1 when a category is confirmed, which finishes this screen as well. Any other
		// value is ignored.
		receiver = new BroadcastReceiver(){
		    @Override
	        public void onReceive(Context context, Intent it) {
	          int what = it.getIntExtra("what", 0);
	          if(what == 1){
	              finish();
	          }
            }
		  };
		  // The matching unregisterReceiver call is in onDestroy, behind a null check.
		  registerReceiver(receiver, new IntentFilter("UPDATE_ATTRIBUTE"));
	}
	
	@Override
	protected void process() {
		adapter = new DadaAdapter();
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
		update(false, false);
	}
	
	@Override
    protected void onDestroy() {
        if (receiver != null)
            unregisterReceiver(receiver);
        super.onDestroy();
    }

	@Override
	public void onRefresh() {
		update(true, false);
	}
	
	class DadaAdapter extends BaseAdapter {
		
		public List<SpecificationsTypeBean> data = new ArrayList<SpecificationsTypeBean>();
		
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
			final SpecificationsTypeBean bean = data.get(position);
			ViewHolder holder;
			// Rows are recycled. A view is inflated only when convertView is null, and the
			// ViewHolder kept in its tag avoids repeated findViewById calls.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.skill_car_category_list_item, parent, false);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.category_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.name.setText(bean.getProduce_type_children_name());
			
			// The listener is attached again on every bind, so a recycled row opens the bean now
			// at its position, not the one it showed before.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ctx, CommodityTypeChildrenActivity.class);
					// CommodityTypeChildrenActivity reads these extras in initViews and posts the
					// id as produce_kind_id.
					intent.putExtra("id", bean.getProduce_type_children_id());
					intent.putExtra("typeName",  bean.getProduce_type_children_name());
					startActivity(intent);
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView name;
		}
		
	}
}
