/*
 * Backs a pull-to-refresh, load-more list whose adapter always reports 15 rows, inflating the item
 * layout and binding no data into it. Refresh resets pageNum to 0 and load-more advances it; both
 * go through update, which chooses a network or cache-only request in doGetPicture. pictureTask,
 * pageNum and firstLoad are shared across these calls and the request callbacks. Tapping a row
 * opens ArbitrationOrderDetailsActivity. Nothing here starts a load on its own: only pull gestures
 * or outside callers of update do.
 */
package com.oblania.xishibao.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bryant.app.BaseFragment;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.oblania.parser.Response;
import com.bryant.utils.CommonUtils;
import com.oblania.widget.PullToRefreshAndLoadMoreListView;
import com.oblania.xishibao.ArbitrationOrderDetailsActivity;
import com.oblania.xishibao.R;

// 我的仲裁
public class MineArbitrationFragment extends BaseFragment
	implements PullToRefreshAndLoadMoreListView.OnRefreshListener, PullToRefreshAndLoadMoreListView.OnLoadMoreListener {

	private LayoutInflater inflater;
	private PullToRefreshAndLoadMoreListView listView;
	private DataAdapter adapter;
	/**
	 * Non-null exactly while a request is in flight; doGetPicture uses it as its gate.
	 */
	private NetworkTask pictureTask;
	
	/**
	 * Lets the first load, if it was served from cache, chain into a single network load.
	 */
	private boolean firstLoad = true;
	
	/**
	 * Zero-based page; the request offset is pageNum * rowNum.
	 */
	private int pageNum = 0;
	private int rowNum = 10;

	@Override
	protected int initLayout() {
		return R.layout.mine_arbitration_list;
	}

	@Override
	protected void initViews(View view) {

		inflater = LayoutInflater.from(ctx);

		listView = (PullToRefreshAndLoadMoreListView) view.findViewById(R.id.ptr_mine_arbitration);
	}
	
	/**
	 * With network=true and connectivity the request goes to the network; otherwise it reads cache
	 * only, and a toast is shown when network was asked for but is unavailable.
	 */
	public void update(boolean network, boolean loadMore) {
		if ( network ) {
			if ( CommonUtils.isNetworkAvailable(ctx) ) {
				doGetPicture(true, loadMore);
			} else {
				doGetPicture(false, loadMore);
				Toast.makeText(ctx, "暂无网络连接", Toast.LENGTH_SHORT).show();
			}
		} else {
			doGetPicture(false, loadMore);
		}
	}
	
	/**
	 * Only one request runs at a time. While pictureTask is set, further calls are dropped; a
	 * dropped or failed load-more gives back the page that onLoadMore advanced. onTaskDone clears
	 * the field so the next call can start.
	 */
	private void doGetPicture(boolean isNet, boolean loadMore) {
		if (pictureTask == null) {
			// Offset of the first row, e.g. pageNum 2 with rowNum 10 sends pn=20.
			int startIndex = pageNum * rowNum;
			pictureTask = NetworkTask.create("http://image.baidu.com/channel/listjson")
					.appendBody("pn", startIndex + "")
					.appendBody("rn", rowNum + "")
					.appendBody("tag1", "壁纸")
					.appendBody("tag2", "全部")
					.appendBody("ie", "utf8");
			
			pictureTask.doGet(new NetworkTaskListener() {

						@Override
						public void onTaskSuccess(NetworkTask task, String result) {
							System.out.println("result=========" + result);
							Response rs = Response.parse(result);
						} 

						@Override
						public void onTaskReady(NetworkTask task) {
							listView.setLoading(loadMore, true);
						}

						@Override
						public void onTaskError(NetworkTask task, String error) {
							System.out.println("error================" + error);
							// Undoes the increment from onLoadMore so the next load-more asks for
							// the same page again.
							if (loadMore) pageNum--;
						}

						@Override
						public void onTaskDone(NetworkTask task) {
							listView.setLoading(loadMore, false);
							// Cleared after both success and error, which reopens the gate for the
							// next call.
							pictureTask = null;
							// firstLoad is flipped before calling update, so the network follow-up
							// runs at most once even if it also falls back to cache.
							if(firstLoad && !isNet) {
								firstLoad = false;
								update(true, false);
							}
						}

						@Override
						public void onTaskCanceled(NetworkTask task) {
						}

					}, isNet ? NetworkTask.NETWORK : NetworkTask.CACHE_ONLY);
		} else if (loadMore) {
			// The request was dropped, so the page onLoadMore added is given back.
			pageNum--;
		}
	}

	@Override
	protected void setEvent() {
		listView.setOnRefreshListener(this);
		listView.setOnLoadListener(this);
		// Every row opens the same details screen; no extras identify the tapped row.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				Intent intent = new Intent(ctx, ArbitrationOrderDetailsActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void process() {
		adapter = new DataAdapter();
		listView.setAdapter(adapter);

		listView.setOnRefreshListener(this);
		listView.setOnLoadListener(this);

	}

	@Override
	public void onLoadMore() {
		// The page is advanced before the request; doGetPicture rolls it back if the request is
		// dropped or fails.
		pageNum ++;
		update(true, true);
	}

	@Override
	public void onRefresh() {
		// Restarts at offset 0.
		pageNum = 0;
		update(true, false);
	}

	private class DataAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The row count is fixed and does not depend on any loaded data.
			return 15;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Each row view is inflated once and keeps its view lookups in a ViewHolder tag for
			// reuse.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.mine_arbitration_item,
						parent, false);

				ViewHolder holder = new ViewHolder();

				holder.pictur_img = (ImageView) convertView
						.findViewById(R.id.pictur_img);
				holder.theme_title = (TextView) convertView
						.findViewById(R.id.theme_title);
				holder.sort_title = (TextView) convertView
						.findViewById(R.id.sort_title);
				holder.count = (TextView) convertView.findViewById(R.id.count);
				convertView.setTag(holder);

			} else {

				ViewHolder tag = (ViewHolder) convertView.getTag();
			}

			return convertView;
		}

		class ViewHolder {

			ImageView pictur_img;
			TextView theme_title;
			TextView sort_title;
			TextView count;
		}
	}
}
