/*
 * Shows a pull-to-refresh list of after-sales orders that loads one page at a time. process builds
 * the adapter and first reads the cached response. When that first cache read finishes, onTaskDone
 * starts a network request. Refresh resets the page to 1 and load-more advances it. At most one
 * request runs at a time; while orderTask is non-null, further calls are dropped.
 */
package com.oblania.xishibao.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bryant.app.BaseFragment;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.bryant.utils.CommonUtils;
import com.oblania.app.JobnewApplication;
import com.oblania.bean.OrderBean;
import com.oblania.constant.Constant;
import com.oblania.parser.ListDataResponse;
import com.oblania.view.CustomProgressDialog;
import com.oblania.widget.PullToRefreshAndLoadMoreListView;
import com.oblania.xishibao.R;
import com.oblania.xishibao.adapter.OrderListAdapter;

import java.util.List;

/**
 * 售后
 *
 */
public class AfterSalesFragment extends BaseFragment  implements PullToRefreshAndLoadMoreListView.OnRefreshListener, PullToRefreshAndLoadMoreListView.OnLoadMoreListener{
	
	/**
	 * Static, so every instance shares these; callers set them before process runs, because they
	 * feed both the adapter and each request body as order_type and order_status.
	 */
	public static int initOrder=0;
	public static int index=0; 
	
	
	private LayoutInflater inflater;
	private PullToRefreshAndLoadMoreListView listView;
	private NetworkTask orderTask;
	private CustomProgressDialog progressDialog= null;
	private OrderListAdapter adapter;
	private boolean firstLoad = true;
	/**
	 * One-based page number sent with each request; rowNum is the page size.
	 */
	private int pageNum = 1;
	private int rowNum = 10;

	@Override
	protected int initLayout() {
		return R.layout.be_determined;
	}

	@Override
	protected void initViews(View view) {
		inflater = LayoutInflater.from(ctx);
		
		listView = (PullToRefreshAndLoadMoreListView) view.findViewById(R.id.pull_be_determined);
		
		if (progressDialog == null) {
			progressDialog= CustomProgressDialog.createDialog(ctx);
		}
		
		// Tapping the empty-list tip retries a network refresh with the current pageNum.
		View emptyView = inflater.inflate(R.layout.list_empty_view, null, false);
		TextView emptyTips = (TextView) emptyView.findViewById(R.id.empty_tips);
		emptyTips.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateOrder(true, false);
			}
		});
		listView.initEmptyView(emptyView);
		
	}
	
	/*
	 * 访问网络
	 */
	public void updateOrder(boolean network, boolean loadMore){

		// A requested network load falls back to the cache when no connection is available, and a
		// toast explains why.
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
	/*
	 * post请求数据
	 */
	private void doGetOrder(final boolean isNet, final boolean loadMore) {
		
		// A non-null orderTask means a request is still running; onTaskDone clears it.
		if (orderTask == null) {
			orderTask = NetworkTask.create(Constant.Url.BASE_URL)
					.appendBody("size", "" + rowNum)
					.appendBody("page", "" + pageNum)
					.appendBody("type", "9")//接口类型：9
					.appendBody("order_type", initOrder+"")
					.appendBody("order_status",index+"")
					.appendBody("user_id", JobnewApplication.user.getUser_id());
			System.out.println("打印传入的参数    order_type:"+initOrder+"order_status:           "+index);
			orderTask.doPost2(new NetworkTaskListener() {
				@Override
				public void onTaskSuccess(NetworkTask task, String result) {
					progressDialog.dismiss();
					ListDataResponse<OrderBean> rs = ListDataResponse.parse(result, OrderBean.class);
					System.out.println("rs=============="+rs);
					// Only code 100 counts as success; any other code shows the server's message.
					if (rs.code == 100) {
						if (rs.data.list != null&&rs.data.list.size() > 0) {
							System.out.println("售后==========="+rs.data.list);
							setData(rs.data.list, loadMore);
						} else {
							// An empty page on refresh clears the list, but on load-more the rows
							// already shown are kept.
							if (!loadMore) {
								// an empty refresh empties the list
								adapter.data.clear();
								adapter.notifyDataSetChanged();
							}
							Toast.makeText(ctx, "没有数据", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onTaskReady(NetworkTask task) {
					progressDialog.show();
					// setLoading(loadMore, …) drives the refresh header or the load-more footer,
					// depending on which gesture started the request.
					listView.setLoading(loadMore, true);
				}
				@Override
				public void onTaskError(NetworkTask task, String error) {
					progressDialog.dismiss();
					Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
					// Undoes the increment from onLoadMore so the failed page is asked for again;
					// for example, page 2 fails, pageNum returns to 1, and the next load-more asks
					// for 2 again.
					if (loadMore) pageNum--;
				}
				@Override
				public void onTaskDone(NetworkTask task) {
					listView.setLoading(loadMore, false);
					// Cleared here rather than in the success or error callbacks so the in-flight
					// guard is released on every outcome.
					orderTask = null;
					// Only the very first cache-only load chains a network refresh; firstLoad is
					// switched off first so the chain runs once.
					if (firstLoad && !isNet) {
						firstLoad = false;
						updateOrder(true, false);
					}
				}
				@Override
				public void onTaskCanceled(NetworkTask task) {
				}
				
				
			}, isNet ? NetworkTask.NETWORK : NetworkTask.CACHE_ONLY);
			
		} else if (loadMore) {
			// A request is already in flight, so this load-more is dropped and its page increment
			// is undone.
			pageNum--;
		}
	}
	
	/**
	 * @param data
	 * @param loadMore 设置数据
	 */
	private void setData(List<OrderBean> data, boolean loadMore) {
		// A refresh replaces the rows, while load-more appends the new page after them.
		if (!loadMore) {
			adapter.data.clear();
		}
		adapter.data.addAll(data);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void setEvent() {
		listView.setOnRefreshListener(this);
		listView.setOnLoadListener(this);
	}

	@Override
	protected void process() {
		// The adapter captures the static order type and status at creation, so later changes to
		// them do not reach it.
		adapter=new OrderListAdapter(ctx,index,initOrder);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
		listView.setOnLoadListener(this);
		// The first load reads only the cache; the network refresh follows from onTaskDone.
		updateOrder(false, false);
	}

	@Override
	public void onLoadMore() {
		pageNum++;
		updateOrder(true, true);
	}

	@Override
	public void onRefresh() {
		pageNum = 1;
		updateOrder(true, false);
	}


}
