/*
 * Shows a paged list of demands fetched by a POST request, with pull-to-refresh, load-more, and
 * filter values delivered by broadcast. process() creates the adapter and starts a cache-only
 * load; onRefresh resets pageNum to 1 and replaces the rows, while onLoadMore advances pageNum and
 * appends. The receiver registered in setEvent copies filter extras into the request fields and
 * then refreshes. The adapter sits in a static field so the static setData can reach it, so the
 * instance that ran process() most recently owns it.
 */
package com.oblania.xishibao.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.oblania.bean.DemandBean;
import com.oblania.constant.Constant;
import com.oblania.parser.ListDataResponse;
import com.oblania.utils.DateUtils;
import com.oblania.view.CustomProgressDialog;
import com.oblania.view.TopBar;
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

/**
 * 需求列表的Fragment
 */
public class RequireMentListFragment extends BaseFragment implements PullToRefreshAndLoadMoreListView.OnRefreshListener,
		PullToRefreshAndLoadMoreListView.OnLoadMoreListener {

	private PullToRefreshAndLoadMoreListView listView;
	/**
	 * Static so setData can reach it; each process() call replaces it, and request callbacks write
	 * into whichever adapter is current when they fire.
	 */
	public static DataAdapter adapter;
	private CustomProgressDialog progressDialog = null;
	private boolean firstLoad = true;
	private View emptyView;
	private LayoutInflater inflater;
	/**
	 * 1-based page number sent as "page", together with rowNum as "size", so each request asks for
	 * up to 10 rows.
	 */
	private int pageNum =1;
	private int rowNum = 10;
	private NetworkTask demandTask;
	/**
	 * Filter values sent with every request; they start at "0", "0" and "" and are overwritten by
	 * the broadcast receiver.
	 */
	private String price = "0";
	public  BroadcastReceiver receiver;
	public static final String ACTION_UPDATE = "update_require";
	private String  foreign_type = "0";
	private String  business_way = "0";
	private String  address = "";
	private TopBar topBar;
	
	
	/**
	 * Returns the receiver registered in setEvent, or null before setEvent runs; nothing in this
	 * class unregisters it.
	 */
	public BroadcastReceiver getReceiver() {
		return receiver;
	}

	@Override
	protected int initLayout() {
		return R.layout.requirement_list;
	}

	@Override
	protected void initViews(View view) {
		inflater = LayoutInflater.from(ctx);
		listView = (PullToRefreshAndLoadMoreListView) view.findViewById(R.id.ptr_requirement);
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(ctx);
		}
		// The empty view is kept only in this local; the emptyView field is not assigned. Tapping
		// its tip text reloads from the network and replaces the rows.
		View emptyView = inflater.inflate(R.layout.list_empty_view, null, false);
		TextView emptyTips = (TextView) emptyView.findViewById(R.id.empty_tips);
		emptyTips.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateDemand(true,false);
			}
		});
		listView.initEmptyView(emptyView);
	}

	/**
	 * With network true a live request is made, but without a connection it falls back to the
	 * cache and shows a toast; with network false only the cache is read. loadMore passes through
	 * to choose between appending and replacing.
	 */
	public void updateDemand(boolean network,boolean loadMore) {

		if (network) {
			if (CommonUtils.isNetworkAvailable(ctx)) {
				doGetDemand(true,loadMore);
			} else {
				doGetDemand(false,loadMore);
				Toast.makeText(ctx, "暂无网络连接", Toast.LENGTH_SHORT).show();
			}
		} else {
			doGetDemand(false,loadMore);
		}

	}

	/**
	 * 需求列表的网络数据加载
	 */

	private void doGetDemand(boolean isNet, final boolean loadMore) {

		// A non-null demandTask means a request is in flight, and every further call is ignored
		// until onTaskDone clears it; an ignored or failed load-more gives its page back. Request
		// bodies are built from pageNum and the filter fields as they are right now, so later
		// changes only apply to the next task.
		if (demandTask == null) {
			demandTask = NetworkTask.create(Constant.Url.BASE_URL)
					.appendBody("type", "34").appendBody("size",String.valueOf(rowNum))
					.appendBody("page", String.valueOf(pageNum))
					.appendBody("price", price)
					.appendBody("foreign_type",foreign_type)
					.appendBody("business_way",business_way)
					.appendBody("address",address);
			demandTask.doPost2(new NetworkTaskListener() {

				@Override
				public void onTaskCanceled(NetworkTask task) {
				}

				@Override
				public void onTaskSuccess(NetworkTask task, String result) {
					progressDialog.dismiss();
					ListDataResponse<DemandBean> rs = ListDataResponse.parse(result, DemandBean.class);
					// Only code 100 updates the list; any other code keeps the current rows and
					// shows the server message.
					if (rs.code == 100) {
						if (rs.data == null) {
							Toast.makeText(ctx, "没有数据", Toast.LENGTH_SHORT)
									.show();
							// A null data block empties the list, and on a load-more this also
							// drops the pages already shown.
							listView.removeAllViews();
							adapter.data.clear();
							adapter.notifyDataSetChanged();

						} else {
							System.out.println("需求列表的bean=" + rs.data.list);
							// With loadMore false the rows replace the old ones; with true they
							// are appended, e.g. page 2's 10 rows after page 1's 10 give 20.
							setData(rs.data.list, loadMore);
						}

					} else {
						Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT)
								.show();
					}
				}

				@Override
				public void onTaskReady(NetworkTask task) {
					// Shows the dialog and the list's loading indicator for either kind of load;
					// onTaskDone hides the indicator, and success or error dismisses the dialog.
					progressDialog.show();
					listView.setLoading(loadMore, true);
				}

				@Override
				public void onTaskError(NetworkTask task, String error) {
					progressDialog.dismiss();
					System.out.println(error);
					// Undoes the increment made in onLoadMore so the next load-more asks for the
					// same page again.
					if (loadMore) pageNum--;
				}

				@Override
				public void onTaskDone(NetworkTask task) {
					listView.setLoading(loadMore, false);
					demandTask = null;
					// process() starts with isNet false (CACHE_ONLY rather than NETWORK is passed to doPost2).
					// When that first load finishes, exactly one network load follows, and
					// firstLoad stops it from repeating.
					if (firstLoad && !isNet) {
						firstLoad = false;
						updateDemand(true,false);
					}
				}
			}, isNet ? NetworkTask.NETWORK : NetworkTask.CACHE_ONLY);
		} else if (loadMore) {
			pageNum--;
		}

	}

	/**
	 * Clears first unless appending; data must be non-null, since ArrayList.addAll throws
	 * NullPointerException on null, and process() must have created the adapter.
	 */
	public static void setData(List<DemandBean> data, boolean loadMore) {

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
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
					// Each broadcast overwrites all four filters; an extra missing from the intent
					// sets its field to null. onRefresh then reloads from page 1 with the new
					// values.
					business_way = intent.getStringExtra("traded_model");
					price =intent.getStringExtra("task_amount_price");
					address=intent.getStringExtra("address_text");
					foreign_type =intent.getStringExtra("category");
				System.out.println("交易模式="+business_way+"      类目="+foreign_type+"  价格="+price+"    地址="+address);
				onRefresh();
			}
		};
		// Registered against ctx each time setEvent runs.
		ctx.registerReceiver(receiver, new IntentFilter(
				ACTION_UPDATE));
	}

	@Override
	protected void process() {
        // A new adapter per process() call; the two listeners set in setEvent are set again here
        // on the same list.
        adapter = new DataAdapter();
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
		listView.setOnLoadListener(this);
		// The first load reads page pageNum from the cache only and replaces the rows.
		updateDemand(false,false);
	}

	private class DataAdapter extends BaseAdapter {

		public List<DemandBean> data;

		public DataAdapter() {
			data = new ArrayList<DemandBean>();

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
			// The row position doubles as the id, so ids move when rows are replaced.
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			
			final DemandBean demandBean = data.get(position);
			ViewHolder holder;
			// Rows are recycled: child views are looked up once per inflated row and kept in a
			// ViewHolder stored as the tag.
			if (view == null) {
				view = inflater.inflate(R.layout.requirement_list_item, parent,
						false);
				holder = new ViewHolder();
				holder.civ_head = (CircleImageView) view.findViewById(R.id.civ_head);
				holder.user_name = (TextView) view.findViewById(R.id.user_name);
				holder.title = (TextView) view.findViewById(R.id.title);
				holder.start_time = (TextView) view.findViewById(R.id.start_time);
				holder.bidnum = (TextView) view.findViewById(R.id.bidnum);
				holder.end_time = (TextView) view.findViewById(R.id.end_time);
				
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			if (TextUtils.isEmpty(demandBean.getHeader_url())) {
				holder.civ_head.setImageResource(R.drawable.default_avatar);
			} else {
				ImageLoader.getInstance()
						.displayImage(
								"http://images.example/"
										+ demandBean.getHeader_url(),
								holder.civ_head);
			}
			if(!TextUtils.isEmpty(demandBean.getUser_name())){
				holder.user_name.setText(demandBean.getUser_name());
			}
			
			if (!TextUtils.isEmpty(demandBean.getTitle())) {
				holder.title.setText(demandBean.getTitle());
			}
			if (!TextUtils.isEmpty(demandBean.getStart_time())) {
				System.out.println("demandBean.getStart_time()="+demandBean.getStart_time());
				Date date;
				try {
					// The start time is parsed as yyyy-MM-dd and formatted back the same way, so
					// any time text after the date is dropped; an unparseable value leaves the
					// text as it was.
					date = new SimpleDateFormat("yyyy-MM-dd").parse(demandBean.getStart_time());
					String nowTime =  new SimpleDateFormat("yyyy-MM-dd").format(date);
					holder.start_time.setText(nowTime);
				} catch (ParseException e) {
					
					e.printStackTrace();
				}
				
			}
			
			// A bid count of 0 still shows; only negative counts are skipped.
			if (demandBean.getBidnum()>=0) {
				holder.bidnum.setText(demandBean.getBidnum()+"个投标");
			}
			if(!TextUtils.isEmpty(demandBean.getEnd_time())){
				Calendar c = Calendar.getInstance();  
				 try {
					 // The end time must match yyyy-MM-dd HH:mm:ss; if parsing fails the Calendar
					 // keeps the current time, so the gap measured below comes out near zero.
					 c.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(demandBean.getEnd_time()));
				} catch (ParseException e) {
					
					e.printStackTrace();
				}
				long endTime = c.getTimeInMillis();
				Date dt = new Date();
			    long startTime = dt.getTime();
			    // The gap from now to the end time is formatted by DateUtils.dateDiff and shown
			    // with 到期 appended.
			    Object endtiem = DateUtils.dateDiff(startTime,endTime,5);
			    holder.end_time.setText(endtiem+"到期");
			}
			
			//点击进入 投标模块的需求详情界面 传值
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The listener is set again on every bind, so a recycled row opens the item it
					// now shows, passing that item's order_id and foreign_type.
					Intent intent = new Intent(ctx,DemandDetailsActivity.class);
					intent.putExtra("order_id",demandBean.getOrder_id());
					intent.putExtra("foreign_type",demandBean.getForeign_type());
					System.out.println("我投标中的需求详情id="+demandBean.getOrder_id()+"foreign_type="+demandBean.getForeign_type());
					startActivity(intent);
					
					
				}
			});
			
			return view;
		}

		class ViewHolder {
			CircleImageView civ_head;
			TextView user_name;
			TextView title;
			TextView start_time;
			TextView bidnum ;
			TextView end_time;
			
			
		}
	}
	
	@Override
	public void onLoadMore() {
		// Raised before the request; a failed request or a call made while another is running
		// steps it back.
		pageNum +=1;
		updateDemand(true,true);
		
	}

	@Override
	public void onRefresh() {
		// Returning to page 1 with loadMore false makes setData replace the whole list.
		pageNum = 1;
		updateDemand(true,false);
		
	}	
	
}
