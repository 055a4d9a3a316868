/*
 * Shows a pull-to-refresh list of categories fetched with request type "12" and sends the tapped
 * entry back by broadcast. process() first loads from the cache only. When that load finishes,
 * onTaskDone starts one network load, and later refreshes or taps on the empty view also go to the
 * network. The networkTask field allows only one request at a time: while it is set, new load
 * calls do nothing. The int extra "type" picks which broadcast action a tap sends, and every tap
 * closes the activity.
 */
package com.oblania.xishibao;

import android.content.Intent;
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

public class ServiceOrWorkTypeActivity extends BaseActivity implements
		PullToRefreshAndLoadMoreListView.OnRefreshListener {
	private TopBar topBar;
	private PullToRefreshAndLoadMoreListView listView;
	private CustomProgressDialog progressDialog = null;
	/**
	 * Stays true until the first cache-only load completes, so the automatic follow-up network
	 * load happens only once.
	 */
	private boolean firstLoad = true;
	private NetworkTask networkTask;
	private LayoutInflater inflater;
	private DadaAdapter adapter;
	/**
	 * Read from the launching intent in initViews and defaults to 0; with any value other than 1
	 * or 2, a tap sends no broadcast but still closes the screen.
	 */
	private int type=0;// 1为服务品类，2位作品分类

	@Override
	protected int initLayout() {
		return R.layout.commodity_type;
	}

	@Override
	protected void initViews() {
		inflater = LayoutInflater.from(ctx);
		topBar = (TopBar) findViewById(R.id.commodity_type_topBar);
		topBar.setTitle("分类");
		listView = (PullToRefreshAndLoadMoreListView) findViewById(R.id.commodity_type_list);

		type = getIntent().getIntExtra("type", 0);

		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
		}
		View emptyView = inflater.inflate(R.layout.list_empty_view, null, false);
		TextView emptyTips = (TextView) emptyView.findViewById(R.id.empty_tips);
		emptyTips.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the empty-state text retries through the network and replaces the list
				// contents.
				update(true, false);
			}
		});
		listView.initEmptyView(emptyView);
	}

	/**
	 * With network false the data comes only from the cache; with network true it uses the network
	 * when available, otherwise it falls back to the cache and shows a toast.
	 */
	public void update(boolean network, boolean loadMore) {
		if (network) {
			if (CommonUtils.isNetworkAvailable(ctx)) {
				doGetTypes(true, loadMore);
			} else {
				doGetTypes(false, loadMore);
				Toast.makeText(ctx, "暂无网络连接", Toast.LENGTH_SHORT).show();
			}
		} else {
			doGetTypes(false, loadMore);
		}
	}

	/**
	 * isNet selects NETWORK or CACHE_ONLY mode; loadMore is captured by the callbacks to decide
	 * whether results are appended or replace the list.
	 */
	private void doGetTypes(final boolean isNet, final boolean loadMore) {
		if (networkTask == null) {
			networkTask = NetworkTask.create(Constant.Url.BASE_URL)
					.appendBody("type", "12")
					.appendBody("user_id", JobnewApplication.user.getUser_id())
					.appendBody("shop_id", JobnewApplication.user.getShop_id());
			networkTask.doPost2(new NetworkTaskListener() {
				@SuppressWarnings("unchecked")
				@Override
				public void onTaskSuccess(NetworkTask task, String result) {
					progressDialog.dismiss();
					SpecialListDataResponse<SpecificationsTypeBean> rs = (SpecialListDataResponse<SpecificationsTypeBean>) SpecialListDataResponse
							.parse(result, SpecificationsTypeBean.class);
					// Only code 100 updates the list; any other code shows the server message and
					// leaves the current rows untouched.
					if (rs.code == 100) {
						System.out
								.println("服务作品分类的数据=" + rs.data);
						setData(rs.data, loadMore);
					} else {
						Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT)
								.show();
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
					Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onTaskDone(NetworkTask task) {
					listView.setLoading(loadMore, false);
					// Clear the field before any reload below, or the null check in doGetTypes
					// would drop the follow-up request.
					networkTask = null;
					// Trace: process calls update(false, false), so this cache load ends with
					// firstLoad true and isNet false, which triggers update(true, false); that
					// network load ends with isNet true, so no further reload follows.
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

	private void setData(
			List<SpecificationsTypeBean> data,
			boolean loadMore) {
		// A non-loadMore result replaces the rows; loadMore appends. The adapter must already
		// exist, which process guarantees before the first load.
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
	}

	@Override
	protected void process() {
		adapter = new DadaAdapter();
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
		update(false, false);
	}

	class DadaAdapter extends BaseAdapter {

		public List<SpecificationsTypeBean> data = new ArrayList<SpecificationsTypeBean>();

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int i) {
			return data.get(i);
		}

		@Override
		public long getItemId(int i) {
			// Every row reports id 0, so item ids cannot tell rows apart.
			return 0;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			final SpecificationsTypeBean bean = data.get(i);
			ViewHolder holder;
			if (view == null) {
				view = inflater.inflate(R.layout.skill_car_category_list_item, viewGroup, false);
				holder = new ViewHolder();
				holder.name = (TextView) view.findViewById(R.id.category_name);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.name.setText(bean.getProduce_type_children_name());

			// The listener is reattached on every bind so a recycled row's click uses the bean of
			// its current position, not the one it first showed.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Both branches send the same typeId and typeName extras; only the broadcast
					// action differs.
					if(type==1){
						Intent intent=new Intent("update_type");
						intent.putExtra(
								"typeId",
								bean.getProduce_type_children_id());
						intent.putExtra(
								"typeName",
								bean.getProduce_type_children_name());	
						ctx.sendBroadcast(intent);
					}else if(type==2){
						Intent intent=new Intent("update_worktype");
						intent.putExtra(
								"typeId",
								bean.getProduce_type_children_id());
						intent.putExtra(
								"typeName",
								bean.getProduce_type_children_name());	
						ctx.sendBroadcast(intent);
					}
					finish();
				}
			});
			
			return view;
		}

		class ViewHolder {
			TextView name;
		}
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh always asks the network and replaces the list rather than appending.
		update(true, false);
	}
}
