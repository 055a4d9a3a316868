/*
 * Lists the evaluations for one service in a pull-to-refresh list that asks for ten rows per page.
 * The service id comes from the starting intent's service_id extra. process() reads page one from
 * the cache, and the finished cache read starts one network read. Refresh, load-more and a tap on
 * the empty-view tip all pass through update() into doGetEvaluation(), and these share pageNum and
 * the networkTask guard. Rows go into EvaluationAdapter's list, which a refresh replaces and a
 * load-more appends to.
 */
package com.oblania.xishibao;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bryant.app.BaseActivity;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.bryant.utils.CommonUtils;
import com.oblania.bean.EvalBean;
import com.oblania.constant.Constant;
import com.oblania.parser.ListDataResponse;
import com.oblania.view.CustomProgressDialog;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;
import com.oblania.widget.PullToRefreshAndLoadMoreListView;
import com.oblania.xishibao.adapter.EvaluationAdapter;

import java.util.List;

public class ServiceOrCommodityEvaluationActivity extends BaseActivity 
implements PullToRefreshAndLoadMoreListView.OnRefreshListener,PullToRefreshAndLoadMoreListView.OnLoadMoreListener {
	
	private static final String TAG = "ServiceEvaluationActivity";
	private TopBar topBar;
	private PullToRefreshAndLoadMoreListView listView;
	private LayoutInflater inflater;
	private EvaluationAdapter adapter;
	private NetworkTask networkTask;
	private CustomProgressDialog progressDialog = null;
	/**
	 * While this is true, a finished cache-only load clears it and starts a single network load.
	 */
	private boolean firstLoad = true;
	private int pageNum = 1;
	private int rowNum = 10;
	/**
	 * Sent with every request. getStringExtra gives null when the intent has no service_id extra.
	 */
	private String selectId;
	
	@Override
	protected int initLayout() {
		return R.layout.evaluation_list;
	}
	
	@Override
	protected void initViews() {
		topBar = (TopBar) findViewById(R.id.service_details_tbr);
		selectId = getIntent().getStringExtra("service_id");
		if(progressDialog == null){
			progressDialog = CustomProgressDialog.createDialog(this);
		}
		inflater = LayoutInflater.from(this);
		listView = (PullToRefreshAndLoadMoreListView) findViewById(R.id.ptr_evaluation_list);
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
	 * The network is used only when it is asked for and available. Otherwise the read is cache
	 * only, with a toast when the network was wanted but missing.
	 */
	public void update(boolean network,boolean loadMore) {
		if(network){
			if (CommonUtils.isNetworkAvailable(ctx)) {
				doGetEvaluation(true,loadMore);
			}else{
				doGetEvaluation(false,loadMore);
				Toast.makeText(ctx, "暂无网络连接", Toast.LENGTH_SHORT).show();
			}
		}else{
			doGetEvaluation(false,loadMore);
		}
	}
	
	private void doGetEvaluation(boolean isNet,final boolean loadMore) {
		// Only one request at a time. Calls made while networkTask is set are dropped; a dropped or
		// failed load-more gives its page back.
		if(networkTask == null){
			// Page size, current page, request type code and service id go in the body, so pageNum
			// must hold the wanted page before this call.
			networkTask = NetworkTask.create(Constant.Url.BASE_URL)
                	.appendBody("size", rowNum+"")
                	.appendBody("page", pageNum+"")
                	.appendBody("type", "15")
                	.appendBody("service_id", selectId);
			networkTask.doPost2(new NetworkTaskListener() {
				@Override
				public void onTaskSuccess(NetworkTask task, String result) {
					progressDialog.dismiss();
					ListDataResponse<EvalBean> rs = ListDataResponse.parse(result, EvalBean.class);
					if (rs.code == 100) {
						setData(rs.data.list, loadMore);
					} else {
						// A load-more that gets a non-100 code gives its page back, so the next
						// attempt asks for the same page.
						if (loadMore) pageNum--;
						Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
					}
				}
				@Override
				public void onTaskReady(NetworkTask task) {
					// Marks the list as loading. onTaskDone clears the flag for the same kind of
					// request.
					listView.setLoading(loadMore, true);
				}
				
				@Override
				public void onTaskError(NetworkTask task, String error) {
					if (loadMore) pageNum--;
					Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void onTaskDone(NetworkTask task) {
					listView.setLoading(loadMore, false);
					// The guard must be null before the chained update below, or that call would
					// be dropped.
					networkTask = null;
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
			// The request was dropped because another is running, so the page that onLoadMore
			// added is taken back.
			pageNum--;
		}
	}
	
	/**
	 * A refresh clears the adapter's rows first. A load-more appends after the existing ones.
	 */
	private void setData(List<EvalBean> data, boolean loadMore) {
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
		listView.setOnRefreshListener(this);
        listView.setOnLoadListener(this);
	}
	
	@Override
	protected void process() {
		// The adapter is created before the first load because setData writes into its list.
		adapter = new EvaluationAdapter(ctx);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
		listView.setOnLoadListener(this);
		update(false, false);
	}

	@Override
	public void onLoadMore() {
		// Raised before the request. doGetEvaluation lowers it again on a drop, an error or a
		// non-100 code.
		pageNum ++;
		update(true, true);
	}
	@Override
	public void onRefresh() {
		// A refresh always restarts at page one and replaces the shown rows.
		pageNum = 1;
		update(true, false);
	}
	
}
