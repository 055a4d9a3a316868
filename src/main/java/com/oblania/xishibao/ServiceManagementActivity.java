/*
 * Shows the current user's services in a pull-to-refresh list that asks for ten rows per page, and
 * lets the user open, add or delete a service. process() starts with a cache-only read, and when
 * that read finishes onTaskDone clears firstLoad and issues one network read of page one. Refresh,
 * load-more, a tap on the empty-view tip and the ACTION_SERVICE_UPDATE broadcast all go through
 * update() into doGetService(), and these share pageNum and the serviceTask guard. Results land in
 * DataAdapter's list, which a refresh replaces and a load-more appends to. Deleting a service runs
 * its own guarded request and then refreshes from page one.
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
import com.oblania.bean.ServiceBean;
import com.oblania.constant.Constant;
import com.oblania.parser.ListDataResponse;
import com.oblania.utils.DistanceUtil;
import com.oblania.utils.ImageLoderUtil;
import com.oblania.view.CustomProgressDialog;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;
import com.oblania.widget.PullToRefreshAndLoadMoreListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

//服务管理
public class ServiceManagementActivity extends BaseActivity implements PullToRefreshAndLoadMoreListView.OnRefreshListener,PullToRefreshAndLoadMoreListView.OnLoadMoreListener{
	private static final String TAG = "ServiceMnagementActivity";
	private TopBar topBar;
	private PullToRefreshAndLoadMoreListView listView; 
	private PopupWindow guideActionPop;
	private LinearLayout head_pop_text;
	private LinearLayout my_head;
	private ImageButton actionMore;
	private TextView head_select_text;
	private View service_or_commodity_sort_head;
	private DataAdapter adapter;
	private LayoutInflater inflater;
	private View emptyView;

	/**
	 * The delete request in flight, or null. delectService starts a new request only while this is
	 * null, and onTaskDone clears it.
	 */
	private NetworkTask networkTask;
	/**
	 * The list request in flight, or null. It is the one guard that keeps list loads from
	 * overlapping.
	 */
	private NetworkTask serviceTask;
	/**
	 * While this is true, a finished cache-only load sets it false and starts a network load, so
	 * the cache-then-network chain runs once.
	 */
	private boolean firstLoad = true;
	/**
	 * The page sent as "page", starting at 1. onRefresh resets it to 1 and onLoadMore raises it
	 * before asking, and the load-more paths that add no rows lower it again.
	 */
	private int pageNum = 1;
	private int rowNum = 10;
	private CustomProgressDialog progressDialog = null;
	private BroadcastReceiver receiver;
	/**
	 * Broadcast action that makes this screen reload from page one. setEvent registers the
	 * receiver and onDestroy unregisters it.
	 */
	public static final String ACTION_SERVICE_UPDATE = "update_service_adapter";
	
	
	@Override
	protected int initLayout() {
		return R.layout.service_management;
	}

	@Override
	protected void initViews() {
		inflater = LayoutInflater.from(this);
		topBar = (TopBar) findViewById(R.id.service_management_tbr);
		
		head_pop_text = (LinearLayout) findViewById(R.id.service_head_pop_text);
		// The sort header is inflated with no parent. Its child views are looked up here and given
		// click handling in setEvent.
		service_or_commodity_sort_head = inflater.inflate(R.layout.service_or_commodity_sort_head, null);
		
		// Created once per instance and shared by the list and delete requests to show progress.
		if(progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
		}
		my_head = (LinearLayout) service_or_commodity_sort_head.findViewById(R.id.my_head);
		actionMore = (ImageButton) service_or_commodity_sort_head.findViewById(R.id.action_more);
		head_select_text = (TextView) service_or_commodity_sort_head.findViewById(R.id.head_select_text);
		

		listView = (PullToRefreshAndLoadMoreListView) findViewById(R.id.ptr_service_management);
		
		// Tapping the empty-list tip asks the network for the current pageNum and replaces the
		// rows rather than appending to them.
		View emptyView = inflater.inflate(R.layout.list_empty_view, null, false);
		TextView emptyTips = (TextView) emptyView.findViewById(R.id.empty_tips);
		emptyTips.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				update(true,false);
			}
		});
		listView.initEmptyView(emptyView);
	}

	/**
	 * With network=true it uses the network, but falls back to a cache-only read and shows a toast
	 * when the device is offline. With network=false it always reads the cache only. For example,
	 * update(true,true) while offline becomes doGetService(false,true), so that load-more is
	 * answered from the cache.
	 */
	public void update(boolean network,boolean loadMore) {
		if(network){
			if (CommonUtils.isNetworkAvailable(ctx)) {
				doGetService(true,loadMore);
			}else{
				doGetService(false,loadMore);
				Toast.makeText(ctx, "暂无网络连接", Toast.LENGTH_SHORT).show();
			}
		}else{
			doGetService(false,loadMore);
		}
	}

	/**
	 * Only one list request runs at a time. A call made while serviceTask is set is dropped, not
	 * queued; a dropped or failed load-more gives its page back.
	 */
	private void doGetService(boolean isNet,final boolean loadMore) {
		if(serviceTask == null){
	       // The body carries the page size, the current page, the request type code and the
	       // logged-in user's id, so pageNum must already hold the page wanted when this runs.
	       serviceTask = NetworkTask.create(Constant.Url.BASE_URL)
	    		   .appendBody("size", rowNum+"")
	    		   .appendBody("page", pageNum+"")
	    		   .appendBody("type", "17")
	    		   .appendBody("user_id",JobnewApplication.user.getUser_id());
	       serviceTask.doPost2(new NetworkTaskListener() {
	    	  
			@Override
			public void onTaskSuccess(NetworkTask task, String result) {
				progressDialog.dismiss();
				ListDataResponse<ServiceBean> rs = ListDataResponse.parse(result, ServiceBean.class);
				// Code 100 marks success. Any other code leaves the adapter untouched and shows
				// the server's message.
				if (rs.code == 100) {
					System.out.println("服务列表"+rs.data);
					setData(rs.data.list, loadMore);
				} else {
					// This undoes the increment from onLoadMore, so a retry asks for the same
					// page. If page 2 fails, pageNum goes back to 1 and the next load-more asks
					// for 2 again.
					if (loadMore) pageNum--;
					Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onTaskReady(NetworkTask task) {
				progressDialog.show();
				// Marks the list as loading for this kind of request. onTaskDone clears the same
				// flag.
				listView.setLoading(loadMore, true);
			}
			@Override
			public void onTaskError(NetworkTask task, String error) {
				if (loadMore) pageNum--;
				progressDialog.dismiss();
				System.out.println(error);
			}
			
			@Override
			public void onTaskDone(NetworkTask task) {
				listView.setLoading(loadMore, false);
				// The guard is cleared before the chained update below, because that call would be
				// dropped while serviceTask is still set.
				serviceTask = null;
				// after the first load from cache, fetch from the network
				if (firstLoad) {
					if (!isNet) {
						firstLoad = false;
						update(true, false);
					}
				}
			}
			@Override
			public void onTaskCanceled(NetworkTask task) {
			}
		},isNet ? NetworkTask.NETWORK : NetworkTask.CACHE_ONLY);
	} else if (loadMore) {
		// The request was dropped because another one is running, so a load-more gives back the
		// page that onLoadMore added.
		pageNum--;
	}
  }
	
	/**
	 * A refresh replaces the rows and a load-more appends to them. adapter.data is changed only
	 * here.
	 */
	private void setData(List<ServiceBean> data,boolean loadMore) {
		if(!loadMore)
			adapter.data.clear();
		adapter.data.addAll(data);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void setEvent() {
		topBar.setTopBarClickListener(new TopBarClickListener() {
			@Override
			public void rightBtnClick() {
				Intent intent = new Intent(ctx,AddingServiceActivity.class);
				startActivity(intent);
			}
			
			@Override
			public void leftBtnClick() {
				finish();
			}
		});
	
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The code subtracts one from the clicked list position to index the adapter, so
				// list position 1 picks data[0].
				String serviceId = ((ServiceBean)(adapter.getItem(position-1))).getService_id();
				Intent intent = new Intent(ctx,ServiceDetailsActivity.class);
				intent.putExtra("service_id", serviceId);
				startActivity(intent);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Same offset as the click handler. The id is kept final so the dialog callback
				// can use it after this method returns.
				final String sId = ((ServiceBean)(adapter.getItem(position-1))).getService_id();
				
				new AlertDialog.Builder(ctx)
				.setMessage("确定删除服务吗？")
				.setPositiveButton("删除服务", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The delete starts only on confirmation. The cancel button does nothing
						// beyond closing the dialog.
						delectService(sId);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
				
				// Returning true consumes the long press, so the ordinary item click does not fire
				// as well.
				return true;
			}
			
		});
		my_head.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(guideActionPop.isShowing()){
					guideActionPop.dismiss();
				}else{
					actionMore.setImageResource(R.drawable.more_bank_icon_up);
					guideActionPop.showAsDropDown(my_head, 0, 0);
				}
			}
		});
		
		// Each ACTION_SERVICE_UPDATE broadcast reloads from page one through onRefresh.
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				onRefresh();
			}
			
		};
		registerReceiver(receiver, new IntentFilter(ACTION_SERVICE_UPDATE));
		
	}
	/**
	 * When online, deletes one service by id and reloads from page one on success. While a delete
	 * is in flight, further calls do nothing, and when offline the method only shows a toast.
	 */
	private void delectService(final String serviceId) {
		if (CommonUtils.isNetworkAvailable(ctx)) {
			if(networkTask == null){
				networkTask = NetworkTask.create(Constant.Url.BASE_URL)
						.appendBody("type", "26")
						.appendBody("service_id",serviceId);
				networkTask.doPost2(new NetworkTaskListener() {
					@Override
					public void onTaskSuccess(NetworkTask task, String result) {
						progressDialog.dismiss();
						Response rs = Response.parse(result);
						if (rs.code == 100) {
							Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
							onRefresh();
						} else {
							Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
						}
					}
					@Override
					public void onTaskReady(NetworkTask task) {
						progressDialog.show();
					}
					
					@Override
					public void onTaskError(NetworkTask task, String error) {
						Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
					}
					
					@Override
					public void onTaskDone(NetworkTask task) {
						progressDialog.dismiss();
						// Clearing the guard here, after success or error, allows the next delete.
						networkTask = null;
					}
					
					@Override
					public void onTaskCanceled(NetworkTask task) {
					}
				});
			}
		} else {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	protected void process() {
		// The adapter must exist before any load, because setData writes into its list. The first
		// load is cache only and chains to the network in onTaskDone.
		adapter = new DataAdapter();
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
		listView.setOnLoadListener(this);
		update(false,false);
	}
	
	@Override
	public void onLoadMore() {
		// This is raised before the request, and doGetService lowers it again if the request is
		// dropped, fails or returns a non-100 code.
		pageNum ++;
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
		// Pairs with the registerReceiver call in setEvent.
		unregisterReceiver(receiver);
	}
	
	/**
	 * Keeps the rows in a public list that setData fills, and reuses row views through a
	 * ViewHolder stored in each row's tag.
	 */
	private class DataAdapter extends BaseAdapter {

		public List<ServiceBean> data = new ArrayList<ServiceBean>();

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
			// Every row reports id 0. The item handlers look rows up by position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ServiceBean serviceBean = data.get(position);
			ViewHolder holder;
			// A new row is inflated and its child views are cached once. A recycled row takes them
			// back from its tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.service_management_item, parent, false);
				holder = new ViewHolder();
				holder.pictur_img = (ImageView) convertView.findViewById(R.id.pictur_img);
				holder.theme_title = (TextView) convertView.findViewById(R.id.theme_title);
				holder.sort_title = (TextView) convertView.findViewById(R.id.sort_title);
				holder.is_vip = (ImageView) convertView.findViewById(R.id.is_vip);
				holder.done_order_num = (TextView) convertView.findViewById(R.id.done_order_num);
				holder.nice_order_percent = (TextView) convertView.findViewById(R.id.nice_order_percent);
				holder.shop_name = (TextView) convertView.findViewById(R.id.shop_name);
				holder.level = (TextView) convertView.findViewById(R.id.level);
				holder.distance = (TextView) convertView.findViewById(R.id.distance);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Without a picture path the row shows the default image. Otherwise the path is
			// appended to a fixed base URL and loaded through the shared ImageLoader with the
			// app's display options.
			if(TextUtils.isEmpty(serviceBean.getService_picurl())){
				holder.pictur_img.setImageResource(R.drawable.default_img);
			}else{
				ImageLoader.getInstance().displayImage("http://cdn.example/"+serviceBean.getService_picurl(), holder.pictur_img,ImageLoderUtil.getInstance().getoptions());
			}
			holder.theme_title.setText(serviceBean.getTitle());
			holder.sort_title.setText(serviceBean.getPrice());
			holder.done_order_num.setText("成交"+serviceBean.getDoneOrderNum()+"%");
			holder.nice_order_percent.setText("好评"+serviceBean.getNiceOrderPercent()+"%");
			holder.shop_name.setText(serviceBean.getShop_name());
			holder.level.setText(serviceBean.getLevel()+"级");
			// A reused row hides the badge again for a service that is not VIP.
			if(serviceBean.getIs_vip()==1){
				holder.is_vip.setVisibility(View.VISIBLE);
			}else{
				holder.is_vip.setVisibility(View.GONE);
			}
			
			if(!TextUtils.isEmpty(serviceBean.getLongitude()+"") && !TextUtils.isEmpty(serviceBean.getLatitude()+"")){
				// Distance from the app's stored location to the service, passing longitude before
				// latitude for both points, then formatted by DistanceUtil for display.
				double distance = DistanceUtil.distance(JobnewApplication.mLocation.getLongitude(), JobnewApplication.mLocation.getLatitude(), 
						   serviceBean.getLongitude(), serviceBean.getLatitude());
				holder.distance.setText(DistanceUtil.formatDistance(distance));
			}else{
				holder.distance.setText("未知");
			}
			
			return convertView;
		}
		
		/**
		 * Caches a row's child views so findViewById runs only when the row is first inflated.
		 */
		class ViewHolder{
			ImageView pictur_img;
			TextView theme_title;
			TextView sort_title;
			ImageView is_vip;
			TextView done_order_num;
			TextView nice_order_percent;
			TextView shop_name;
			TextView level;
			TextView distance;
		}
	}

	

}
