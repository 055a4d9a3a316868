/*
 * Shows the works of JobnewApplication.user in a pull-to-refresh list with paging, opens a work on
 * tap and deletes one after a long-press confirmation. process creates the adapter and starts a
 * cache-only load, and when that load finishes, onTaskDone starts one network load. A refresh sets
 * pageNum to 1 and replaces the rows, while load-more raises pageNum and appends. workTask lets
 * one list request run at a time and networkTask does the same for deletes. An ACTION_WORK_UPDATE
 * broadcast and a successful delete both reload page 1.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bryant.app.BaseActivity;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.oblania.parser.Response;
import com.bryant.utils.CommonUtils;
import com.oblania.app.JobnewApplication;
import com.oblania.bean.WorkBean;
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

public class WorkManagementActivity extends BaseActivity implements PullToRefreshAndLoadMoreListView.OnRefreshListener ,
PullToRefreshAndLoadMoreListView.OnLoadMoreListener{
	private static final String TAG="WorkMnagementActivity";
	private TopBar topBar;
	private LayoutInflater inflater;
	private PullToRefreshAndLoadMoreListView listView;
	private DataAdapter adapter;
	private View emptyView;
	private NetworkTask workTask;
	private CustomProgressDialog progressDialog = null;
	private BroadcastReceiver receiver;
	public static final String ACTION_WORK_UPDATE = "update_work_adapter";
	/**
	 * Turned false after the first cache-only load finishes, so only that load chains into a
	 * network fetch.
	 */
	private boolean firstLoad = true;
    /**
     * Guards the delete request the same way workTask guards list loads: it is non-null while a
     * delete runs and is cleared in that request's onTaskDone.
     */
    private NetworkTask networkTask;
	// 加载参数
	private int pageNum = 1;
	/**
	 * Sent as the "size" body field beside pageNum as "page", so each load-more asks for the next
	 * block of this many rows.
	 */
	private int rowNum = 10;
	@Override
	protected int initLayout() {
		return R.layout.work_management;
	}

	@Override
	protected void initViews() {
		topBar = (TopBar) findViewById(R.id.work_management_tbr);
		inflater = LayoutInflater.from(this);
		listView = (PullToRefreshAndLoadMoreListView) findViewById(R.id.ptr_work_management);

		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
		}
		

		View emptyView = inflater.inflate(R.layout.list_empty_view, null, false);
		TextView emptyTips = (TextView) emptyView.findViewById(R.id.empty_tips);
		// Tapping the empty-list tips retries a network load that replaces the list, using the
		// current pageNum.
		emptyTips.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updateWork(true, false);
			}

		});
		listView.initEmptyView(emptyView);
	}

	/**
	 * Picks the source: network=true with a connection fetches from the server, network=true
	 * offline falls back to the cache and shows a toast, and network=false reads only the cache.
	 * loadMore is passed through and later decides whether setData appends or replaces.
	 */
	public void updateWork(boolean network, boolean loadMore) {
		if(network) {
			if(CommonUtils.isNetworkAvailable(ctx)) {
				doGetWork(true, loadMore);			
			} else {
				doGetWork(false, loadMore);
				Toast.makeText(ctx, "暂无网络连接", Toast.LENGTH_SHORT).show();	
			}
		} else {
			doGetWork(false, loadMore);			
		}		
	}

    private void doGetWork(final boolean isNet, final boolean loadMore) {
        // Only one list request runs at a time. A call made while workTask is still set is
        // dropped, and onTaskDone clears it.
        if (workTask == null) {
        	
        	 // Body fields are size=rowNum, page=pageNum, type "31" and the user id from
        	 // JobnewApplication.user, which must be set before this runs. With pageNum 2 and
        	 // rowNum 10 the request sends size 10, page 2.
        	 workTask = NetworkTask.create(Constant.Url.BASE_URL)
                     .appendBody("size",
                             rowNum + "")
                     .appendBody("page",
                             pageNum + "")
                    .appendBody("type", "31")
                    .appendBody("user_id", JobnewApplication.user.getUser_id());
        	 
            workTask.doPost2(new NetworkTaskListener() {
                @Override
                public void onTaskReady(NetworkTask task) {
                	progressDialog.show();
                	listView.setLoading(loadMore, true);
                }

                @Override
                public void onTaskSuccess(NetworkTask task, String result) {
                	progressDialog.dismiss();
                	ListDataResponse<WorkBean> rs = ListDataResponse.parse(result, WorkBean.class);
                    // Code 100 counts as success and its list goes to setData; any other code only
                    // shows the server message and leaves the rows unchanged.
                    if (rs.code == 100) {
                    	setData(rs.data.list, loadMore);
                    } else {
                        Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT)
                                .show();
                    }
                }

                @Override
                public void onTaskError(NetworkTask task, String error) {
                	progressDialog.dismiss();
                    System.out.println(error);
                }

                @Override
                public void onTaskCanceled(NetworkTask task) {

                }

                @Override
                public void onTaskDone(NetworkTask task) {
                	listView.setLoading(loadMore, false);
                    // Cleared before the updateWork call below, because doGetWork ignores calls
                    // while workTask is set and the chained network fetch would otherwise be
                    // dropped.
                    workTask = null;
                	// 首次加载缓存后再从网络获取
                	if (firstLoad && !isNet) {
                		firstLoad = false;
                		updateWork(true, false);
                	}
                }
            }, isNet ? NetworkTask.NETWORK : NetworkTask.CACHE_ONLY);
        }

    }
	
	// 填充数据
	private void setData(List<WorkBean> data, boolean loadMore) {
		// A refresh or first load (loadMore false) replaces the rows and load-more appends them,
		// e.g. 10 shown rows plus a 10-row page 2 give 20.
		if(!loadMore) {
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
				Intent intent = new Intent(ctx,AddingWorkActivity.class);
				startActivity(intent);
			}
			
			@Override
			public void leftBtnClick() {
				finish();
			}
		});
		
		listView.setOnRefreshListener(this);
		listView.setOnLoadListener(this);
		
		// 跳转到作品详情
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list's position runs one ahead of adapter.data, so position 1 maps to data
				// index 0.
				String workId = adapter.data.get(position-1).getWork_id();
				Intent intent = new Intent(ctx, WorkDetailsActivity.class);
				intent.putExtra("work_id", workId);
				startActivity(intent);
			}
		});
		
		
		// 长按删除作品
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The id is read now so the dialog's delete button acts on the row that was
				// pressed; returning true consumes the long press.
				final String wId = adapter.data.get(position-1).getWork_id();
				new AlertDialog.Builder(ctx).setMessage("确定删除作品吗？")
				.setPositiveButton("删除作品", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						delectWork(wId);	
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						
					}
				}).show();
				return true;
			}
		});

		// 收到作品更新广播时刷新列表
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Any ACTION_WORK_UPDATE broadcast reloads page 1 from the network, replacing the
				// list.
				onRefresh();
			}
		};
		registerReceiver(receiver, new IntentFilter(ACTION_WORK_UPDATE));

	}

	/**
	 * Sends a delete (type "27") for one work id when online. Offline it only shows a toast, and a
	 * call while networkTask is set does nothing. A success with code 100 shows the message and
	 * reloads page 1 through onRefresh.
	 */
	private void delectWork(String workId) {
		if(!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
		} else if(networkTask == null) {
			networkTask = NetworkTask.create(Constant.Url.BASE_URL)
	        .appendBody("type", "27")
	        .appendBody("work_id", workId);

			networkTask.doPost2(new NetworkTaskListener() {

				@Override
				public void onTaskReady(NetworkTask task) {
					progressDialog.show();
				}

				@Override
				public void onTaskSuccess(NetworkTask task, String result) {
					progressDialog.dismiss();
					Response rs = Response.parse(result);
					if(rs.code == 100) {
						Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
						onRefresh();
					} else {
						Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onTaskError(NetworkTask task, String error) {
					Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onTaskCanceled(NetworkTask task) {
					
				}

				@Override
				public void onTaskDone(NetworkTask task) {
					// Dismissing here and clearing networkTask lets the next delete through.
					progressDialog.dismiss();
					networkTask = null;
				}

			});
		}
	}

	@Override
	protected void process() {
		// 设置数据适配器
		adapter = new DataAdapter();
		// The adapter is created before the first load so setData always has adapter.data to fill.
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
		listView.setOnLoadListener(this);

		
		// 加载数据
		updateWork(false, false);
	}

	
	@Override
	public void onLoadMore() {
		  // The page number moves before the request, so from page 1 this fetches page 2 and
		  // setData appends it.
		  ++pageNum;
		updateWork(true, true);
		
	}

	@Override
	public void onRefresh() {
		// Back to page 1 and a network load that replaces the rows.
		pageNum = 1;
		updateWork(true, false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		 unregisterReceiver(receiver);

	}

	/**
	 * Holds the rows in its public data list, which only setData fills, and binds each to
	 * work_management_item through a ViewHolder kept in the row's tag.
	 */
	private class DataAdapter extends BaseAdapter {
		public List<WorkBean> data = new ArrayList<WorkBean>();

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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			WorkBean workBean = data.get(position);
			ViewHolder holder = null;
			if (convertView == null) {
				convertView =inflater.inflate(
						R.layout.work_management_item, parent,
						false);
				holder = new ViewHolder();
				holder.pictur_img = (ImageView) convertView
						.findViewById(R.id.pictur_img);
				holder.theme_title = (TextView) convertView
						.findViewById(R.id.theme_title);
				holder.content_text = (TextView) convertView
						.findViewById(R.id.content_text);
				convertView.setTag(holder);
				
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			//填充数据
			if(TextUtils.isEmpty(workBean.getWork_picurl())) {
				holder.pictur_img.setImageResource(R.drawable.default_img);
			} else {
				 // Image paths are relative and are prefixed with the image host; an empty path
				 // shows default_img instead.
				 ImageLoader.getInstance().displayImage("http://img.example/"
						 + workBean.getWork_picurl(), holder.pictur_img, ImageLoderUtil.getInstance().getoptions());
			}
			if(!TextUtils.isEmpty(workBean.getTitle())) {
				holder.theme_title.setText(workBean.getTitle());
			}
			if(!TextUtils.isEmpty(workBean.getContent())) {
				holder.content_text.setText(workBean.getContent());
			}
			return convertView;
		}

		class ViewHolder {
			ImageView pictur_img;
			TextView theme_title;
			TextView content_text;

		}
	}

}
