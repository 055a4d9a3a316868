/*
 * Lets the user pick at most two specification groups of a product kind, and the values within
 * them, then sends the choice back by broadcast. process() attaches the adapters and starts a
 * cache-only load, and when that load first finishes a network load follows. Each successful load
 * marks the values already present in the specifications passed in by the intent. onStateChange()
 * then rebuilds the lower list of groups that have at least one chosen value. Group rows and value
 * cells toggle the same ischoose flags on shared beans, and the right top-bar button turns those
 * flags back into the specifications list.
 */
package com.oblania.xishibao;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bryant.app.BaseActivity;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.bryant.utils.CommonUtils;
import com.bryant.utils.UIUtils;
import com.oblania.bean.SpecificationsBean;
import com.oblania.bean.SpecificationsTypeBean;
import com.oblania.constant.Constant;
import com.oblania.parser.SpecialListDataResponse;
import com.oblania.view.CustomProgressDialog;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;
import com.oblania.widget.ExpandGridView;
import com.oblania.widget.ExpandableHeightListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 选择商品规格
 */
public class SelectCommoditySpecificationActivity extends BaseActivity{
	private LayoutInflater inflater;
	private TopBar topBar;
	private ExpandableHeightListView listView;
	private SelectDataAdapter selectDataAdapter;
	private ExpandableHeightListView selectListView;
	private NetworkTask networkTask;
	private DadaAdapter adapter;
	/**
	 * Product kind id, sent with each request as produce_kind_id.
	 */
	private String commodityTypeChildrenId;
	/**
	 * Read in initData to pre-mark values, then cleared and refilled with the final choice on
	 * confirm; this same list object is put into the broadcast.
	 */
	private ArrayList<SpecificationsBean> specifications;
	private CustomProgressDialog progressDialog = null;
	/**
	 * True until the first cache-only load completes, so the follow-up network load is triggered
	 * only once.
	 */
	private boolean firstLoad = true;
	private Map<String, List<String>> mapList = null;
	@Override
	protected int initLayout() {
		return R.layout.commodity_specifications;
	}
	@Override
	protected void initViews() {
		commodityTypeChildrenId = getIntent().getStringExtra("commodityTypeChildrenId");
		specifications = (ArrayList<SpecificationsBean>) getIntent().getSerializableExtra("specifications");//传过来的规格数据
		inflater = LayoutInflater.from(ctx);
		if (progressDialog == null)
			progressDialog = CustomProgressDialog.createDialog(this);
		topBar = (TopBar)findViewById(R.id.commodity_specifications_topBar);
		listView = (ExpandableHeightListView) findViewById(R.id.commodity_specifications_list);
		listView.setExpanded(true);
		selectListView = (ExpandableHeightListView) findViewById(R.id.selected_specifications);
		selectListView.setExpanded(true);
	}

	@Override
	protected void setEvent() {
		topBar.setTopBarClickListener(new TopBarClickListener() {
			@Override
			public void rightBtnClick() {
				Intent intent=new Intent("UPDATE_ATTRIBUTE");
				// The selected adapter holds only groups with a chosen value, so an empty list
				// means nothing was picked and the screen stays open with a toast.
				if(selectDataAdapter.data.size()!=0){
					specifications.clear();//每次点确定前先将上一次选择的规格清空再重新添加
					// Groups are merged by produce_type_id. A value whose group is already in
					// specifications is appended to that entry; otherwise a new entry holding only
					// the group id, name and this value is added. For example, two chosen values
					// of one group give one entry with two children, not two entries.
					for(SpecificationsBean sb:selectDataAdapter.data){
						for(SpecificationsTypeBean stb:sb.getChildrenlist()){
							if(stb.isIschoose()){
								SpecificationsBean temp = null;
								for(SpecificationsBean ssb:specifications){
									if(ssb.getProduce_type_id().equals(sb.getProduce_type_id())){
										temp=ssb;
										break;
									}
								}
								if(temp!=null){
									temp.getChildrenlist().add(stb);
								}else{
									SpecificationsBean newSb = new SpecificationsBean();
									newSb.setProduce_type_id(sb.getProduce_type_id());
									newSb.setProduce_type_name(sb.getProduce_type_name());
									newSb.getChildrenlist().add(stb);
									specifications.add(newSb);	
								}								
							}
						}
					}
					// Receivers of UPDATE_ATTRIBUTE get what = 2 together with the rebuilt list.
					intent.putExtra("what", 2);
					intent.putExtra("specifications", specifications);
					System.out.println("点击确定后的specifications==="+specifications);
					ctx.sendBroadcast(intent);
					finish();
				}else {
					Toast.makeText(ctx, "请选择规格", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void leftBtnClick() {
				finish();
			}
		});
		
	}
	
	/**
	 * Picks the source. If the network is requested and available, it loads from the network; if
	 * requested but unavailable, it falls back to the cache and shows a toast; otherwise it reads
	 * the cache only. loadMore is passed along as given.
	 */
	public void update(boolean network, boolean loadMore) {
		if (network) {
			if (CommonUtils.isNetworkAvailable(ctx)) { 
				doGetSpecifications(true, loadMore); 
			} else { //若网络不可用则先请求缓存
				doGetSpecifications(false, loadMore);
				Toast.makeText(ctx, "暂无网络连接", Toast.LENGTH_SHORT).show();
			}
		} else {
			doGetSpecifications(false, loadMore);
		}
	}
	/**
	 * 请求商品规格
	 * @param isNet 是否从网络请求，否则请求缓存
	 */
	private void doGetSpecifications(final boolean isNet,final boolean loadMore) {
		// A non-null task means a request is still running, so a second call made while one is in
		// flight does nothing.
		if (networkTask == null) {
			networkTask = NetworkTask.create(Constant.Url.BASE_URL).appendBody("type", "54").appendBody("produce_kind_id", commodityTypeChildrenId);
			networkTask.doPost2(new NetworkTaskListener() {
				@Override
				public void onTaskReady(NetworkTask task) {
					progressDialog.show();
				}
				@Override
				public void onTaskSuccess(NetworkTask task, String result) {
					System.out.println("result============="+result);
					progressDialog.dismiss();
					SpecialListDataResponse<SpecificationsBean> rs = SpecialListDataResponse.parse(result, SpecificationsBean.class);
					// Only code 100 counts as success. initData runs before the adapter receives
					// the list, so the first draw already shows the pre-chosen values.
					if (rs.code == 100) {
						initData(rs.data);
						adapter.data = rs.data;
						adapter.notifyDataSetChanged();
						// Refreshes the selected-groups list from the new data; it also notifies
						// the adapter a second time.
						onStateChange();
					} else {
						Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
					}
				}
				@Override
				public void onTaskError(NetworkTask task, String error) {
					progressDialog.dismiss();
					Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
				}
				@Override
				public void onTaskCanceled(NetworkTask task) {
				}
				@Override
				public void onTaskDone(NetworkTask task) {
					// Cleared before calling update, because otherwise the null check in
					// doGetSpecifications would skip the follow-up network request.
					networkTask = null;
					//首次从缓存加载后，再从网络请求
					if (firstLoad && !isNet) {
						firstLoad = false;
						update(true, false);
					}
				}
			}, isNet ? NetworkTask.NETWORK : NetworkTask.CACHE_ONLY);// 若不走网络，先请求缓存
		}
	}
	
	/**
	 * Marks as chosen each loaded value whose produce_type_children_id equals the id of any value
	 * in the passed-in specifications. It only ever sets flags to true and does nothing for a null
	 * list. For example, if the intent carried one group with ids a and b, the loaded values a and
	 * b become chosen and every other value keeps its parsed flag.
	 */
	private void initData(List<SpecificationsBean> sbs) {
		if(sbs!=null){
			for (SpecificationsBean sb : sbs) {
				for(SpecificationsTypeBean stb:sb.getChildrenlist()){
					for(SpecificationsBean sb2:specifications){
						for(SpecificationsTypeBean stb2:sb2.getChildrenlist()){
							if(stb.getProduce_type_children_id().equals(stb2.getProduce_type_children_id())){
								stb.setIschoose(true);
							}
						}
					}
				}
			}
		}
	}


	@Override
	protected void process() {
		adapter = new DadaAdapter();
		listView.setAdapter(adapter);
		
		selectDataAdapter = new SelectDataAdapter();
		selectListView.setAdapter(selectDataAdapter);
		// Starts with the cache; onTaskDone then chains the network load.
		update(false,false);
	}
	
	/**
	 * Redraws the group rows, which gives every row a fresh TagAdapter. It then collects, in
	 * adapter.data order, each group that has at least one chosen value. That list drives the
	 * lower display, the two-group limit in check() and the group header click handler.
	 */
	private void onStateChange() {
		adapter.notifyDataSetChanged();

		ArrayList<SpecificationsBean> selectData = new ArrayList<SpecificationsBean>();
		for (SpecificationsBean bean : adapter.data) {
			boolean isChoose=false;
			for(SpecificationsTypeBean typeBean:bean.getChildrenlist()){
				if(typeBean.isIschoose()){
					isChoose=true;
					break;
				}
			}
			if (isChoose) {
				selectData.add(bean);
			}
		}
		selectDataAdapter.data = selectData;
		selectDataAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Upper list with one row per loaded group, each showing a header toggle and a grid of its
	 * values.
	 */
	class DadaAdapter extends BaseAdapter {
		
		public List<SpecificationsBean> data = new ArrayList<>();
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
			final SpecificationsBean bean = data.get(position);
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.commodity_specifications_item, parent, false);
				 holder = new ViewHolder();
				holder.stateLayout = convertView.findViewById(R.id.state_layout);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.state = (ImageView) convertView.findViewById(R.id.state);
				holder.tagsGrid = (ExpandGridView) convertView.findViewById(R.id.tags_grid);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(bean.getProduce_type_name());
			boolean choose=false;
			// The header shows as selected when any value in the group is chosen, not only when
			// all of them are.
			for(SpecificationsTypeBean typebean:bean.getChildrenlist()){
				if(typebean.isIschoose()){
					choose=true;
					break;
				}
			}				
			holder.state.setSelected(choose);
			
			final ViewHolder holder1 = holder;
			holder.stateLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean selected = holder1.state.isSelected();
					// Turning a group on chooses all of its values, but only while fewer than two
					// groups are selected; a third group is refused with a toast. Turning it off
					// clears every value, and this also happens for a partly chosen group.
					if (!selected) {
						if(selectDataAdapter.data.size()<2){//最多设置两种规格
							for(SpecificationsTypeBean bean1:bean.getChildrenlist()){//父类全选，子类全选
								bean1.setIschoose(true);
							}
						}else {
							UIUtils.toast(act, "最多设置两种规格", Toast.LENGTH_SHORT);
						}
					} else {
						for(SpecificationsTypeBean typebean:bean.getChildrenlist()){
							typebean.setIschoose(false);
						}
					}
					onStateChange();
				}
			});
			// A new TagAdapter is bound on each draw over the group's own children list, so value
			// clicks change the same beans this row reads.
			holder.tagsGrid.setAdapter(new TagAdapter(bean.getChildrenlist()));
			return convertView;
		}
		
		class ViewHolder {
			View stateLayout;
			TextView name;
			ExpandGridView tagsGrid;
			ImageView state;
		}
	}
	
	/**
	 * Lower list of the groups that have chosen values; onStateChange() replaces it as a whole.
	 */
	class SelectDataAdapter extends BaseAdapter {
		private ArrayList<SpecificationsBean> data = new ArrayList<SpecificationsBean>();

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SpecificationsBean bean = data.get(position);
			ViewHolder holder;
			if (convertView == null) {
				holder= new ViewHolder();
				convertView = inflater.inflate(R.layout.commodity_selected_specifications_item, null, false);
				holder.name=(TextView) convertView.findViewById(R.id.name);
				holder.child=(TextView) convertView.findViewById(R.id.child);
				convertView.setTag(holder);
			}
			else {
				holder=(ViewHolder) convertView.getTag();
			}
			holder.name.setText(bean.getProduce_type_name());
			// Joins the names of the chosen values with two tabs between them. For example, chosen
			// values Red and Blue give "Red\t\tBlue", and a group with none gives empty text.
			String childStr="";
			for(SpecificationsTypeBean typeBean:bean.getChildrenlist()){
				if(typeBean.isIschoose()){
					if("".equals(childStr)){
						childStr+=typeBean.getProduce_type_children_name();
					}else{
						childStr+="\t\t"+typeBean.getProduce_type_children_name();
					}
				}
			}
			holder.child.setText(childStr);
			return convertView;
		}

		class ViewHolder {
			TextView name;
			TextView child;
		}
	}
	
	/**
	 * Grid of one group's values, where each cell toggles that value's flag.
	 */
	class TagAdapter extends BaseAdapter {
		private List<SpecificationsTypeBean> data;
		
		public TagAdapter(List<SpecificationsTypeBean> childrenlist) {
			data=childrenlist;
		}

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
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.specification_taggrid_item, parent, false);
				holder = new ViewHolder();
				holder.state = (ImageView) convertView.findViewById(R.id.item_state);
				holder.name = (TextView) convertView.findViewById(R.id.item_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(bean.getProduce_type_children_name());
			holder.state.setSelected(bean.isIschoose());
			
			final ViewHolder holder1 = holder;
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The flag is read from the drawn icon state, which getView set from
					// bean.isIschoose().
					boolean selected = holder1.state.isSelected();
					if (!selected) {
						// Choosing a value is allowed only when check() passes; clearing a value
						// is always allowed.
						if(check(bean)){
							bean.setIschoose(true);
						}else {
							UIUtils.toast(act, "最多设置两种规格", Toast.LENGTH_SHORT);
						}
					} else {
						bean.setIschoose(false);
					}
					onStateChange();
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView name;
			ImageView state;
		}
	}
	/**
	 * 校验规格选择
	 */
	private boolean check(SpecificationsTypeBean typeBean) {
		// Decides whether a value may be chosen under the two-group limit. With fewer than two
		// selected groups it passes. With two, it passes only when one of those groups' children
		// lists contains the value, meaning its group is already counted. For example, with size
		// and color selected, another color passes and a material value fails.
		boolean pass=false;
		if(selectDataAdapter.data.size()<2){
			pass=true;
			return pass;
		}else{
			Iterator<SpecificationsBean> it=selectDataAdapter.data.iterator();
			while(it.hasNext()){
				SpecificationsBean selectedGroup=it.next();
				// contains compares with equals on the value beans. The selected groups are the
				// same bean objects as in adapter.data, so a value from an already selected group
				// is found.
				if(selectedGroup.getChildrenlist().contains(typeBean)){//只要此次选择的规格已被选择过，则个数不增加
					pass=true;
					break;
				}
			}
			return pass;
		}
	}
}
