/*
 * Loads the current user's paged list of DemandBean records by POST and shows each one with
 * avatar, name, title, start date, bid count and time left until expiry. process creates the
 * adapter and starts the first load. Refresh, load-more and the empty-view tap all go through
 * updateDemand, which picks a network or cache-only request in doGetDemand. demandTask, pageNum
 * and firstLoad are shared between these paths and the request callbacks. Results reach the list
 * through the static adapter and the static setData, so process must have run before any result
 * arrives. Tapping a row opens DemandDetailsActivity with that row's order_id and foreign_type.
 */
package com.oblania.xishibao.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.bryant.app.BaseFragment;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.bryant.utils.CommonUtils;
import com.oblania.app.JobnewApplication;
import com.oblania.bean.DemandBean;
import com.oblania.constant.Constant;
import com.oblania.parser.ListDataResponse;
import com.oblania.utils.DateUtils;
import com.oblania.view.CustomProgressDialog;
import com.oblania.widget.CircleImageView;
import com.oblania.widget.PullToRefreshAndLoadMoreListView;
import com.oblania.xishibao.DemandDetailsActivity;
import com.oblania.xishibao.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MyRequireMentFragment extends BaseFragment implements
		PullToRefreshAndLoadMoreListView.OnRefreshListener, PullToRefreshAndLoadMoreListView.OnLoadMoreListener {

	public static final String ACTION_UPDATE = "update_require";
	private LayoutInflater inflater;

	private PullToRefreshAndLoadMoreListView listView;
	/**
	 * Static so the static setData can reach it; it is null until process runs, and the instance
	 * that called process most recently owns it.
	 */
	public static DataAdapter adapter;
	/**
	 * Non-null while a request is in flight; doGetDemand uses it as its gate.
	 */
	private NetworkTask demandTask;
	/**
	 * Created once in initViews, shown when a request starts and dismissed on success or error.
	 */
	private CustomProgressDialog progressDialog = null;

	private boolean firstLoad = true;
	/**
	 * One-based page, sent unchanged as the page parameter.
	 */
	private int pageNum = 1;
	private int rowNum = 10;
	private String price = "0";
	private String foreign_type = "0";
	private String business_way = "0";
	private String address = "";

	@Override
	protected int initLayout() {
		return R.layout.my_requirement_fragment;
	}

	@Override
	protected void initViews(View view) {
		inflater = LayoutInflater.from(ctx);

		listView = (PullToRefreshAndLoadMoreListView) view
				.findViewById(R.id.my_requirement);
		// The null check keeps one dialog per fragment instance when initViews runs again.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(ctx);
		}
		View emptyView = inflater.inflate(R.layout.list_empty_view, null, false);
		TextView tv_tips = (TextView) emptyView.findViewById(R.id.empty_tips);
		// Tapping the empty-state tip retries a network load of the current page, replacing the
		// list.
		tv_tips.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updateDemand(true, false);
			}
		});
		listView.initEmptyView(emptyView);

	}

	/**
	 * With network=true and connectivity the request goes to the network; otherwise it reads cache
	 * only, and a toast warns when network was asked for but is unavailable.
	 */
	public void updateDemand(boolean network, boolean loadMore) {
		if (network) {
			if (CommonUtils.isNetworkAvailable(ctx)) {
				doGetDemand(true, loadMore);
			} else {
				doGetDemand(false, loadMore);
				Toast.makeText(ctx, "暂无网络连接", Toast.LENGTH_SHORT).show();
			}
		} else {
			doGetDemand(false, loadMore);
		}
	}

	private void doGetDemand(boolean isNet, final boolean loadMore) {
		// Only one request runs at a time. Calls made while demandTask is set are ignored until
		// onTaskDone clears it; an ignored or failed load-more gives its page back.
		if (demandTask == null) {
			demandTask = NetworkTask.create(Constant.Url.BASE_URL)
					.appendBody("type", "99")
					.appendBody("size", rowNum + "")
					.appendBody("page", pageNum + "")
					.appendBody("user_id", JobnewApplication.user.getUser_id());

			demandTask.doPost2(new NetworkTaskListener() {

				@Override
				public void onTaskSuccess(NetworkTask networkTask, String result) {
					progressDialog.dismiss();
					ListDataResponse<DemandBean> rs = ListDataResponse.parse(
							result, DemandBean.class);
					// Code 100 is the only success path; any other code shows the server's message
					// and leaves the list unchanged.
					if (rs.code == 100) {
						// A success without data empties the adapter, so the list shows no rows.
						if (rs.data == null) {
							Toast.makeText(ctx, "没有数据", Toast.LENGTH_SHORT)
									.show();
							listView.removeAllViews();
							adapter.data.clear();
							adapter.notifyDataSetChanged();
						} else {
							System.out.println("需求列表的bean="+rs.data.list);
							setData(rs.data.list, loadMore);

						}
					} else {
						Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT)
								.show();
					}
				}

				@Override
				public void onTaskReady(NetworkTask networkTask) {

					progressDialog.show();
					listView.setLoading(loadMore, true);
				}

				@Override
				public void onTaskError(NetworkTask networkTask, String error) {
					progressDialog.dismiss();
					System.out.println(error);
					// Gives back the page that onLoadMore advanced, so the next load-more retries
					// it.
					if (loadMore) pageNum--;

				}

				@Override
				public void onTaskDone(NetworkTask networkTask) {
					listView.setLoading(loadMore, false);
					demandTask = null;
					// Trace while offline: process asks for network, falls back to cache, and when
					// that finishes firstLoad is cleared and updateDemand(true, false) runs once
					// more. That second call falls back to cache again but does not chain further.
					if (firstLoad && !isNet) {
						firstLoad = false;
						updateDemand(true, false);
					}
				}

				@Override
				public void onTaskCanceled(NetworkTask networkTask) {

				}
			}, isNet ? NetworkTask.NETWORK : NetworkTask.CACHE_ONLY);
		} else if (loadMore) {
			pageNum--;
		}
	}

	/**
	 * A refresh replaces the rows and a load-more appends to them; list must be non-null, because
	 * addAll throws on null.
	 */
	public static void setData(List<DemandBean> list, boolean loadMore) {
		if (!loadMore) {
			adapter.data.clear();
		}
		adapter.data.addAll(list);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void setEvent() {
		listView.setOnRefreshListener(this);
		listView.setOnLoadListener(this);
	}

	@Override
	protected void process() {
		adapter = new DataAdapter();
		listView.setAdapter(adapter);

		listView.setOnRefreshListener(this);
		listView.setOnLoadListener(this);
		// Starts the first load only after the adapter exists, because the callbacks write into
		// it.
		updateDemand(true, false);
	}

	@Override
	public void onLoadMore() {
		// The page is advanced before the request and rolled back if the request is dropped or
		// fails.
		pageNum++;
		updateDemand(true, true);
	}

	@Override
	public void onRefresh() {
		// Restarts at page 1, which the server receives as its first page.
		pageNum = 1;
		updateDemand(true, false);
	}

	private class DataAdapter extends BaseAdapter {
		public List<DemandBean> data = new ArrayList<DemandBean>();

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
			final DemandBean demandBean = data.get(position);

			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.requirement_list_item, parent, false);

				holder = new ViewHolder();

				holder.civ_head = (CircleImageView) convertView
						.findViewById(R.id.civ_head);
				holder.user_name = (TextView) convertView
						.findViewById(R.id.user_name);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.start_time = (TextView) convertView
						.findViewById(R.id.start_time);
				holder.bidnum = (TextView) convertView
						.findViewById(R.id.bidnum);
				holder.end_time = (TextView) convertView
						.findViewById(R.id.end_time);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// An empty header_url shows the default avatar; otherwise the value is appended to a
			// fixed image host.
			if (TextUtils.isEmpty(demandBean.getHeader_url())) {
				holder.civ_head.setImageResource(R.drawable.default_avatar);
			} else {
				ImageLoader
						.getInstance()
						.displayImage(
								"http://images.example/"
										+ demandBean.getHeader_url(),
								holder.civ_head);
			}

			if (!TextUtils.isEmpty(demandBean.getUser_name())) {
				holder.user_name.setText(demandBean.getUser_name());
			}

			if (!TextUtils.isEmpty(demandBean.getTitle())) {
				holder.title.setText(demandBean.getTitle());
			}
			if (!TextUtils.isEmpty(demandBean.getStart_time())) {
				// parse reads only the leading year-month-day part, so any trailing time is
				// dropped when the date is formatted again. On a parse failure the field is left
				// as it was.
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
						"yyyy-MM-dd");

				try {
					Date date = simpleDateFormat.parse(demandBean
							.getStart_time());
					String nowTime = new SimpleDateFormat("yyyy-MM-dd")
							.format(date);
					holder.start_time.setText(nowTime);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}

			// Zero or more bids shows the count followed by the bid label; a negative count leaves
			// the field untouched.
			if (demandBean.getBidnum() >= 0) {
				holder.bidnum.setText(demandBean.getBidnum() + "个投标");

			}

			if (!TextUtils.isEmpty(demandBean.getEnd_time())) {
				Calendar c = Calendar.getInstance();

				try {
					// If parsing fails, c keeps the current time, so the end time computed below
					// is close to now.
					c.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
							.parse(demandBean.getEnd_time()));
				} catch (ParseException e) {

					e.printStackTrace();
				}

				Long endTime = c.getTimeInMillis();
				Date dt = new Date();
				Long startTime = dt.getTime();
				// The gap from now to the end time is computed by DateUtils.dateDiff, and its
				// result is shown with the expiry suffix.
				Object endtiem = DateUtils.dateDiff(startTime, endTime, 5);
				holder.end_time.setText(endtiem + "到期");
			}

			// The listener is set again on every bind so that a recycled view opens the bean of
			// its current row.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(ctx,
							DemandDetailsActivity.class);
					intent.putExtra("order_id", demandBean.getOrder_id());
					intent.putExtra("foreign_type",
							demandBean.getForeign_type());
					System.out.println("全部列表中的需求详情id="
							+ demandBean.getOrder_id() + "foreign_type="
							+ demandBean.getForeign_type());
					startActivity(intent);
				}
			});
			return convertView;
		}

		class ViewHolder {
			CircleImageView civ_head;
			TextView user_name;
			TextView title;
			TextView start_time;
			TextView bidnum;
			TextView end_time;
		}
	}

}
