/*
 * Lists the child categories of the kind passed in the "id" extra, lets the user tick at most one
 * of them, and reports the choice by broadcast. Loading follows the same pattern as
 * CommodityTypeActivity: update picks network or non-network mode, doGetCommodityTypeChildren runs
 * one NetworkTask at a time, and the first non-network load chains one network load. After each
 * successful load, setData fills the adapter and initData rebuilds isSelected, a map from row
 * position to ticked state that getView and the checkbox listener both read and write. The top
 * bar's right button sends the chosen id and name in an "UPDATE_ATTRIBUTE" broadcast.
 */
package com.oblania.xishibao;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.bryant.app.BaseActivity;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.bryant.utils.CommonUtils;
import com.oblania.bean.SpecificationsTypeBean;
import com.oblania.constant.Constant;
import com.oblania.parser.SpecialListDataResponse;
import com.oblania.view.CustomProgressDialog;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;
import com.oblania.widget.PullToRefreshAndLoadMoreListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommodityTypeChildrenActivity extends BaseActivity implements
		PullToRefreshAndLoadMoreListView.OnRefreshListener {

	private String id;
	private String typeName;
	/**
	 * Id and name of the ticked row, or null when nothing is ticked. The checkbox listener sets
	 * them and initData clears them.
	 */
	private String commodityTypeChildrenId;
	private String commodityTypeChildrenName;
	private LayoutInflater inflater;

	private TopBar topBar;
	private PullToRefreshAndLoadMoreListView listView;

	private DadaAdapter adapter;
	private CustomProgressDialog progressDialog = null;

	private NetworkTask networkTask;
	private boolean firstLoad = true;

	private List<SpecificationsTypeBean> typeBean;
	/**
	 * One entry per row position of typeBean. getView unboxes isSelected.get(position), so every
	 * row shown needs an entry.
	 */
	private Map<Integer, Boolean> isSelected;
	/**
	 * Holds the ticked row's name, so it never has more than one element.
	 */
	private List beSelectedData = new ArrayList();

	@Override
	protected int initLayout() {
		return R.layout.commodity_type_children;
	}

	@Override
	protected void initViews() {
		id = getIntent().getStringExtra("id");
		typeName = getIntent().getStringExtra("typeName");
		inflater = LayoutInflater.from(ctx);
		topBar = (TopBar) findViewById(R.id.commodity_type_children_topBar);
		listView = (PullToRefreshAndLoadMoreListView) findViewById(R.id.commodity_type_children_list);

		if (progressDialog == null)
			progressDialog = CustomProgressDialog.createDialog(this);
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

	public void update(boolean network, boolean loadMore) {
		if (network) {
			if (CommonUtils.isNetworkAvailable(ctx)) {
				doGetCommodityTypeChildren(true, loadMore);
			} else {
				doGetCommodityTypeChildren(false, loadMore);
				Toast.makeText(ctx, "暂无网络连接", Toast.LENGTH_SHORT).show();
			}
		} else {
			doGetCommodityTypeChildren(false, loadMore);
		}
	}

	private void doGetCommodityTypeChildren(final boolean isNet, final boolean loadMore) {
		if (networkTask == null) {
			// Posts type "61" with the kind id from the intent as produce_kind_id.
			networkTask = NetworkTask.create(Constant.Url.BASE_URL).appendBody("type", "61").appendBody("produce_kind_id", id);
			networkTask.doPost2(new NetworkTaskListener() {

				@Override
				public void onTaskSuccess(NetworkTask task, String result) {

					progressDialog.dismiss();
					SpecialListDataResponse<SpecificationsTypeBean> rs = SpecialListDataResponse.parse(result,SpecificationsTypeBean.class);
					// The adapter rows and the isSelected keys are both built from rs.data, so
					// each row position matches a map key.
					if (rs.code == 100) {
						setData(rs.data, loadMore);
						typeBean = rs.data;
						initData();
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
					Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onTaskDone(NetworkTask task) {
					listView.setLoading(loadMore, false);
					networkTask = null;
					// After the first non-network load, firstLoad becomes false and exactly one
					// network load follows.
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

	private void setData(List<SpecificationsTypeBean> data, boolean loadMore) {
		if (!loadMore)
			adapter.data.clear();
		// A null data list is skipped here. The list is then left cleared, or unchanged when
		// appending.
		if (data != null)
			adapter.data.addAll(data);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void setEvent() {
		topBar.setTopBarClickListener(new TopBarClickListener() {

			@Override
			public void rightBtnClick() {
				Intent intent = new Intent("UPDATE_ATTRIBUTE");
				// A choice is demanded only when both id and name are empty; a row with either
				// value set gets through.
				if(TextUtils.isEmpty(commodityTypeChildrenId)
						&& TextUtils.isEmpty(commodityTypeChildrenName)){
					Toast.makeText(ctx, "请选择分类", Toast.LENGTH_SHORT).show();
				} else {
					// what = 1 makes the receiver in CommodityTypeActivity finish that screen, so
					// both screens close together after a choice.
					intent.putExtra("what", 1);
					intent.putExtra("typeName", typeName);
					intent.putExtra("commodityTypeChildrenId", commodityTypeChildrenId);
					intent.putExtra("commodityTypeChildrenName", commodityTypeChildrenName);
					ctx.sendBroadcast(intent);
					finish();
				}
			}

			@Override
			public void leftBtnClick() {
				finish();
			}
		});
	}
	
	private void initData() {
		// A null or empty result returns before any reset, so the earlier map and choice stay in
		// place.
		if(typeBean == null || typeBean.size() == 0)
			return;
		if(isSelected != null) {
			isSelected = null;
		}
		// On every successful load all rows start unchecked, and any earlier choice (beSelectedData,
		// name and id) is dropped.
		commodityTypeChildrenName = null;
		commodityTypeChildrenId = null;
		// For example, three rows give {0=false, 1=false, 2=false}.
		isSelected = new HashMap<Integer, Boolean>();
		for (int i = 0; i < typeBean.size(); i++) {
			isSelected.put(i, false);
		}
		if(beSelectedData.size() > 0)
			beSelectedData.clear();
	}

	@Override
	protected void process() {
		adapter = new DadaAdapter();
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
		update(false, false);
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			final SpecificationsTypeBean bean = data.get(position);
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.commodity_type_children_item, parent, false);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.state = (CheckBox) convertView.findViewById(R.id.commodity_type_checkbox);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(bean.getProduce_type_children_name());
			// Single-choice toggle. With rows 0 to 2 and row 1 ticked, a click on row 2 reads
			// false, so selected becomes true. Every entry is reset to false, entry 2 becomes
			// true, and the name and id come from row 2. The redraw then unticks row 1. Clicking
			// row 2 again gives selected = false and leaves nothing ticked.
			holder.state.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					boolean selected;
					//获取当前复选框状态的相反状态
					if(isSelected.get(position)) 
						selected = false;
					else 
						selected = true;
					//将所有的map数据设为false
					for (Integer p : isSelected.keySet()) { 
						isSelected.put(p, false);
					}
					//修改当前copy数据
					isSelected.put(position, selected);
					// Name and id are cleared when this click unchecks the row, so the top-bar
					// button then asks for a choice.
					commodityTypeChildrenName = selected ? data.get(position).getProduce_type_children_name() : null;
					commodityTypeChildrenId = selected ? data.get(position).getProduce_type_children_id() : null;
					//更新页面
					DadaAdapter.this.notifyDataSetChanged();
					// beSelectedData follows the choice: it is emptied on every click and refilled
					// only when a row was ticked.
					beSelectedData.clear();
					if(selected) {
						beSelectedData.add(data.get(position).getProduce_type_children_name());
					}
				}
			});
			
			// Applied on every bind, so a recycled checkbox shows this row's state from the map
			// instead of the state of the row it showed before.
			holder.state.setChecked(isSelected.get(position));
			
			return convertView;
		}

		class ViewHolder {
			TextView name;
			CheckBox state;
		}

	}
}
