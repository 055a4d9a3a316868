/*
 * Loads a paged list of orders from the server into a pull-to-refresh list, and sends the
 * per-order actions that the adapter's buttons or incoming broadcasts ask for. Refresh and
 * load-more both go through updateOrder to doGetOrder, which posts a list request built from
 * pageNum, rowNum, initOrder, index and the current user's id, then replaces or appends the
 * adapter's rows when the reply code is 100. Each order action posts one request with its own type
 * value. Most actions share networkTask, so only one of them runs at a time; status changes use
 * changedNetworkTask and list loads use orderTask. Deleting, cancelling, force-cancelling and
 * changing status broadcast "update_order_number" on success, and those and deposit returns then
 * reload from page one.
 */
package com.oblania.xishibao.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.bryant.app.BaseFragment;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.oblania.parser.Response;
import com.bryant.utils.CommonUtils;
import com.oblania.app.JobnewApplication;
import com.oblania.bean.OrderBean;
import com.oblania.constant.Constant;
import com.oblania.parser.ListDataResponse;
import com.oblania.utils.OnOrderButtonListener;
import com.oblania.view.CustomProgressDialog;
import com.oblania.widget.PullToRefreshAndLoadMoreListView;
import com.oblania.xishibao.CommodityOrederDetailsActivity;
import com.oblania.xishibao.R;
import com.oblania.xishibao.adapter.OrderListAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * OrderFragment   获取订单列表及处理订单操作的网络请求
 */
public class OrderFragment extends BaseFragment implements PullToRefreshAndLoadMoreListView.OnRefreshListener,
		PullToRefreshAndLoadMoreListView.OnLoadMoreListener {

	/**
	 * Broadcasting this action makes the receiver registered in setEvent call onRefresh, which
	 * reloads the list from page one.
	 */
	public static final String ACTION_UPDATE_ORDER_SHUAXIN = "details_update_order";//刷新
	/** 更改订单状态接收广播 */
	public static final String ACTION_CHANGED_ORDER = "changed_order_status";

	private PullToRefreshAndLoadMoreListView listView;
	/**
	 * There are three request slots: orderTask for list loads, changedNetworkTask for
	 * determineOrder, and networkTask for every other order action. A slot is non-null only while
	 * its request runs and is cleared in onTaskDone. A new call is dropped while its slot is
	 * taken, so two networkTask actions cannot overlap.
	 */
	private NetworkTask networkTask , orderTask, changedNetworkTask;
	private OrderListAdapter adapter;//下拉刷新的adapter;
	private LayoutInflater inflater;
	/**
	 * Read only in doGetOrder's onTaskDone, for a load that ran with isNet false (cache only).
	 * That case clears the flag and starts a single network load.
	 */
	private boolean firstLoad = true;

	/**
	 * One-based page number sent as "page". onRefresh resets it to 1 and onLoadMore raises it
	 * before loading. A load-more that fails or is dropped lowers it back.
	 */
	private int pageNum = 1;
	/**
	 * Page size, sent as "size", so page 3 asks for rows 21 to 30.
	 */
	private int rowNum = 10;
	private CustomProgressDialog  progressDialog = null;//刷新动画

	/*** 初始化fragment的值    采用的值 ***/
	public int index;//区分是时候进入详情时候传值的标识符
	/**
	 * index and initOrder are sent as order_status and order_type in the list request, given to
	 * OrderListAdapter and passed to the detail activity. Call the setters before process runs,
	 * because the adapter takes their values only once, when it is built.
	 */
	public int initOrder = 0;//订单类型

	/**
	 * Returns the refresh receiver created in setEvent; it is null after onDestroyView.
	 */
	public BroadcastReceiver getReceiver() {
		return receiver;
	}

	/**
	 * Returns the status-change receiver created in setEvent; it is null after onDestroyView.
	 */
	public BroadcastReceiver getChangedReceiver() {
		return changedReceiver;
	}

	public BroadcastReceiver receiver;//刷新订单的广播
	public BroadcastReceiver changedReceiver;//更改订单状态的广播

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// setEvent registers both receivers each time the view is made, on this fragment's own
		// activity (also after the activity is recreated), so the view's end releases them.
		ctx.unregisterReceiver(receiver);
		ctx.unregisterReceiver(changedReceiver);
		// Dropping both references makes the getters report null once the view is gone.
		receiver = null;
		changedReceiver = null;
	}

	@Override
	protected int initLayout() {
		return R.layout.be_determined;
	}

	@Override
	protected void initViews(View v) {
		// The inflater is used only to build the empty view below.
		inflater = LayoutInflater.from(ctx);

		listView = (PullToRefreshAndLoadMoreListView ) v.findViewById(R.id.pull_be_determined);
		// The dialog outlives view rebuilds, so it is created only the first time and later views
		// reuse it.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(ctx);
		}
		// Tapping the empty view's tips text runs onRefresh, so the user can retry from page one
		// while the list shows no rows.
		View emptyView = inflater.inflate(R.layout.list_empty_view,null,false);
		TextView emptyTips = (TextView) emptyView.findViewById(R.id.empty_tips);
		emptyTips.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onRefresh();
			}
		});
		listView.initEmptyView(emptyView);
	}


	/**
	 * Every branch calls doGetOrder with isNet true. The network flag only decides whether a
	 * no-network toast follows, and that toast appears after the request has already been started.
	 */
	@SuppressWarnings({ "static-access" })
	public void updateOrder(boolean network,boolean loadMore) {
		if (network) {
			if (CommonUtils.isNetworkAvailable(ctx)) {
				doGetOrder(true,loadMore);
			} else {
				doGetOrder(true,loadMore);
				Toast.makeText(ctx, "暂无网络连接", Toast.LENGTH_SHORT).show();
			}
		} else {
			doGetOrder(true,loadMore);
		}
	}

	/**
	 * isNet picks a network fetch or a cache-only fetch. loadMore decides whether rows are
	 * appended or replaced, and whether pageNum is rolled back on failure.
	 */
	private void doGetOrder(final boolean isNet,final boolean loadMore) {
		// Only one list load runs at a time. While orderTask is busy a new call sends nothing, and
		// a load-more call undoes onLoadMore's increment: pageNum 2 becomes 3, then drops back to
		// 2.
		if (orderTask == null) {
			// The body values are read now, so pageNum must already hold the wanted page when
			// doGetOrder is called.
			orderTask = NetworkTask.create(Constant.Url.BASE_URL)
					.appendBody("size", rowNum + "").appendBody("page", pageNum + "")
					.appendBody("type", "9")
					.appendBody("order_type", initOrder + "")
					.appendBody("order_status", index + "")
					.appendBody("user_id", JobnewApplication.user.getUser_id());
			System.out.println("fragment中的  index============" +index);
			orderTask.doPost2(new NetworkTaskListener() {
				@Override
				public void onTaskSuccess(NetworkTask task, String result) {
					progressDialog.dismiss();
					// Only code 100 is handled. Any other code, and any failure, leaves the shown
					// rows as they were.
					ListDataResponse<OrderBean> rs = ListDataResponse.parse(result, OrderBean.class);
					System.out.println("订单列表返回的result=:" + result);
					if (rs.code == 100 ) {
						// A refresh that returns an empty list clears the rows, so the empty view
						// shows. A load-more that returns an empty list keeps the rows already
						// shown. A null list changes nothing.
						if (rs.data.list != null && (rs.data.list.size() != 0 || !loadMore)) {
							System.out.println("订单列表=:" + rs.data.list );
							setData(rs.data.list, loadMore);
						}
					}
				}

				@Override
				public void onTaskReady(NetworkTask task) {
					// setLoading receives loadMore so the list can tell a refresh indicator from a
					// load-more indicator. onTaskDone turns it off again.
					progressDialog.show();
					listView.setLoading(loadMore, true);
				}

				@Override
				public void onTaskError(NetworkTask task, String error) {
					progressDialog.dismiss();
					System.out.println(error);
					// Rolls back the page increment so the next load-more asks for the same page
					// again. If page 3 fails, pageNum returns to 2, and the next scroll requests
					// page 3 again.
					if (loadMore) pageNum--;
				}

				@Override
				public void onTaskDone(NetworkTask task) {
					listView.setLoading(loadMore, false);
					// Freeing the slot here lets the next refresh or load-more start, whether this
					// load succeeded or failed.
					orderTask = null;
					// This runs only for a cache-only load, and it starts a network load for page
					// one.
					if (firstLoad && !isNet) {
						firstLoad = false;
						updateOrder(true,false);
					}
				}

				@Override
				public void onTaskCanceled(NetworkTask task) {

				}
			}, isNet ? NetworkTask.NETWORK : NetworkTask.CACHE_ONLY);
		} else if (loadMore) {
			pageNum--;
		}
	}
	/**
	 * A refresh (loadMore false) replaces every row and a load-more appends. The adapter must
	 * already exist, because process creates it.
	 */
	private void setData(List<OrderBean> data, boolean loadMore) {
		if (!loadMore )
			adapter.data.clear();
		adapter.data.addAll(data);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void setEvent() {
		// process sets these two listeners again, so each is attached whichever of the two methods
		// runs.
		listView.setOnRefreshListener(this);
		listView.setOnLoadListener(this);

        /*** 设置条目点击事件监听     到商品详情页面*********/
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list's position runs one ahead of adapter.data, so position 1 maps to data
                // index 0.
                OrderBean orderBean = adapter.data.get(position - 1);
                Intent intent = new Intent(ctx, CommodityOrederDetailsActivity.class);
                // The detail screen receives the same index and initOrder this fragment uses, plus
                // the tapped order's id.
                intent.putExtra("index", index);
                intent.putExtra("initOrder", initOrder);
                intent.putExtra("order_id", orderBean.getOrder_id());
                startActivity(intent);
				System.out.println("订单id=" + orderBean.getOrder_id());
            }
        });

		/** 注册刷新广播 */
		receiver = new  BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				OrderFragment.this.onRefresh();
			}
		};
		ctx.registerReceiver(receiver, new IntentFilter(ACTION_UPDATE_ORDER_SHUAXIN));
		changedReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				System.out.println("进入更改状态的广播");
				// Both extras are read as strings, and the orderId key differs from the "order_id"
				// body key. determineOrder posts only when the network is up and no other status
				// change is running.
				String order_status = intent.getStringExtra("order_status");
				String orderId = intent.getStringExtra("orderId");
				determineOrder(order_status, orderId);
			}
		};
		ctx.registerReceiver(changedReceiver, new IntentFilter(ACTION_CHANGED_ORDER));
	}

	@Override
	protected void process() {
        /*** 获取当前适配器的数据列表 *****/
        adapter = new OrderListAdapter(ctx ,index ,initOrder);
        // The adapter is built with the current index and initOrder, so later setter calls do not
        // reach it.
        listView.setAdapter(adapter);

        listView.setOnRefreshListener(this);
        listView.setOnLoadListener(this);
        // The first load sends a page-one request as a network fetch, because updateOrder passes
        // true to doGetOrder.
        updateOrder(false,false);
        // Adapter button callbacks are routed to the private request methods below.
        // onServiceCompletion, onConfirmOrder and onStarting do nothing.
        adapter.setListener(new OnOrderButtonListener() {

			/**     订单状态列表更改方法    ***/
			@Override
			public void onDetermineOrder(String orderStatus, String orderId) {
				determineOrder(orderStatus, orderId);
			}

			/**     取消订单方法     ***/
			@Override
			public void onCancelOrder(String content, String orderId) {
				cancelOrder(content, orderId);
			}

			/**      提醒付款接口      **/
			@Override
			public void onReminderMoney(String empUserId, String orderId, String method_type) {
				reminderMoney(empUserId, orderId, method_type);
			}

			/**     延时付款接口     ***/
			@Override
			public void onExtendedTime(String empUserId, String orderId, String content, int time) {
				extendedTime(empUserId, orderId, content, time);
			}

			/**    强制取消订单订单    ***/
			@Override
			public void onCompulsoryCancelOrder(String userId, String content, String price, String orderId, String order_type) {
				compulsoryCancelOrder(userId, content, price, orderId, order_type);
			}

			/**     删除订单     ****/
			@Override
			public void onDelectOrder(String orderId) {
				delectOrder(orderId);
			}
			/**     订单评论    ***/
			@Override
			public void onEvaluation(String empUserId, String content, String level, String orderId, String orderType) {
				evaluation(empUserId, content, level, orderId, orderType);
			}

			/**      服务完成   **/
			@Override
			public void onServiceCompletion(String empUserId, String orderId) {

			}

			/**      确认退款    ***/
			@Override
			public void onConfirmationRefund(String orderId) {
				confirmationRefund(orderId);
			}

			@Override
			public void onConfirmOrder(String orderId) {

			}

			@Override
			public void onStarting(String orderId) {

			}

			/**    退还押金接口    ***/
			@Override
			public void onReturnDeposit(String orderId,String price) {
				returnDeposit(orderId,price);
			}
		});
	}

	/**    确认退款     ***/
	private void confirmationRefund(String orderId) {
		// Every action follows one pattern. With no network it shows a toast and sends nothing.
		// While networkTask is busy the call is dropped with no message. Otherwise it posts once.
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
		} else if (networkTask == null) {
			networkTask = NetworkTask.create(Constant.Url.BASE_URL)
					.appendBody("type", "85")
					.appendBody("order_id", orderId);
			networkTask.doPost2(new NetworkTaskListener() {

				@Override
				public void onTaskSuccess(NetworkTask task, String result) {
					Response rs = Response.parse(result);
					// The server's message is shown whatever the code, and the list is not
					// refreshed after this action.
					if (rs.code == 100) {
						Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
					}
				}

				private void sendBroadcast(Intent intent) {

				}

				@Override
				public void onTaskReady(NetworkTask task) {

				}

				@Override
				public void onTaskError(NetworkTask task, String error) {
					Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onTaskDone(NetworkTask task) {
					// Clearing the shared slot on every outcome lets the next order action run.
					networkTask = null;
				}

				@Override
				public void onTaskCanceled(NetworkTask task) {

				}
			});
		}
	}

	/**
	 * On code 100 this reloads from page one, but it does not broadcast "update_order_number".
	 */
	private void returnDeposit(String orderId,String price) {
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
		} else if (networkTask == null) {
			networkTask = NetworkTask.create(Constant.Url.BASE_URL)
					.appendBody("type", "115")
					.appendBody("order_id", orderId)
					.appendBody("price",price);
			networkTask.doPost2(new NetworkTaskListener() {

				@Override
				public void onTaskSuccess(NetworkTask task, String result) {
					// The raw reply is printed before parsing.
					System.out.println("退还押金===="+result);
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

				}

				@Override
				public void onTaskError(NetworkTask task, String error) {
					Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onTaskDone(NetworkTask task) {
					networkTask = null;
				}

				@Override
				public void onTaskCanceled(NetworkTask task) {

				}
			});
		}
	}

	/**     订单评论    *****/
	private void evaluation(String empUserId, String content, String level, String orderId, String orderType) {
		// The current user's id is sent as ser_user_id, with the employee id, rating level and
		// text from the adapter. On success it only shows a toast.
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
		} else if (networkTask == null) {
			networkTask = NetworkTask.create(Constant.Url.BASE_URL)
					.appendBody("type", "77")
					.appendBody("emp_user_id", empUserId)
					.appendBody("content", content)
					.appendBody("ser_user_id", JobnewApplication.user.getUser_id())
					.appendBody("level", level)
					.appendBody("order_id", orderId)
					.appendBody("order_type", orderType);
			networkTask.doPost2(new NetworkTaskListener() {

				@Override
				public void onTaskSuccess(NetworkTask task, String result) {
					Response rs = Response.parse(result);
					if (rs.code == 100) {
						Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onTaskReady(NetworkTask task) {

				}

				@Override
				public void onTaskError(NetworkTask task, String error) {
					Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onTaskDone(NetworkTask task) {
					networkTask = null;
				}

				@Override
				public void onTaskCanceled(NetworkTask task) {

				}
			});
		}
	}

	/**    订单删除    **/
	private void delectOrder(final String orderId) {
		// order_type and user_type are sent as fixed "1" values, whatever initOrder holds.
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
		} else if (networkTask == null) {
			networkTask = NetworkTask.create(Constant.Url.BASE_URL)
					.appendBody("type", "10")
					.appendBody("order_id", orderId)
					.appendBody("order_type", "1")
					.appendBody("user_type", "1");
			networkTask.doPost2(new NetworkTaskListener() {

				@Override
				public void onTaskSuccess(NetworkTask task, String result) {
					Response rs = Response.parse(result);
					if (rs.code == 100) {
						Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
						// Other listeners for "update_order_number" learn that the counts changed,
						// and onRefresh then reloads this list from page one.
						Intent intent = new Intent("update_order_number");
						ctx.sendBroadcast(intent);
						onRefresh();
					} else {
						Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onTaskReady(NetworkTask task) {

				}

				@Override
				public void onTaskError(NetworkTask task, String error) {
					Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onTaskDone(NetworkTask task) {
					networkTask = null;
				}

				@Override
				public void onTaskCanceled(NetworkTask task) {

				}
			});
		}
	}


	/**   强制取消订单    *******/
	private void compulsoryCancelOrder(String userId, String content, String price, final String orderId, String order_type) {
		// Unlike cancelOrder, the user_id sent here comes from the caller, not from the logged-in
		// user.
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
		} else if (networkTask == null) {
			networkTask = NetworkTask.create(Constant.Url.BASE_URL)
					.appendBody("type", "74")
					.appendBody("user_id", userId)
					.appendBody("order_type", order_type)
					.appendBody("price", price)
					.appendBody("order_id", orderId);
			// content is URL-encoded before it is added. If encoding throws, content is left out
			// and the request is still sent.
			try {
				String str = URLEncoder.encode(content, "UTF-8");
				networkTask.appendBody("content", str);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			networkTask.doPost2(new NetworkTaskListener() {

				@Override
				public void onTaskSuccess(NetworkTask task, String result) {
					Response rs = Response.parse(result);
					if (rs.code == 100) {
						Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
						Intent intent = new Intent("update_order_number");
						ctx.sendBroadcast(intent);
						onRefresh();
					} else {
						Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onTaskReady(NetworkTask task) {

				}

				@Override
				public void onTaskError(NetworkTask task, String error) {
					Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onTaskDone(NetworkTask task) {
					networkTask = null;
				}

				@Override
				public void onTaskCanceled(NetworkTask task) {

				}
			});
		}
	}



	/**      延时到账接口    ***/
	private void extendedTime(String empUserId, String orderId, String content, int time) {
		// time is sent as its decimal string. The text is URL-encoded as in the other cancel
		// requests.
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
		} else if (networkTask == null) {
			// On success it only shows a toast, so the list is not reloaded.
			networkTask = NetworkTask.create(Constant.Url.BASE_URL)
					.appendBody("type", "69")
					.appendBody("emp_user_id", empUserId)
					.appendBody("order_id", orderId)
					.appendBody("time", time + "");
			try {
				String str = URLEncoder.encode(content, "UTF-8");
				networkTask.appendBody("content", str);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			networkTask.doPost2(new NetworkTaskListener() {

				@Override
				public void onTaskSuccess(NetworkTask task, String result) {
					Response rs = Response.parse(result);
					if (rs.code == 100) {
						Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onTaskReady(NetworkTask task) {

				}

				@Override
				public void onTaskError(NetworkTask task, String error) {
					Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onTaskDone(NetworkTask task) {
					networkTask = null;
				}

				@Override
				public void onTaskCanceled(NetworkTask task) {

				}
			});
		}
	}


	/**       提醒付款接口       **/
	private void reminderMoney(String empUserId, String orderId, String method_type) {
		// This posts the employee id, method_type and order id, then shows the server's message
		// without refreshing.
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
		} else if (networkTask == null) {
			networkTask = NetworkTask.create(Constant.Url.BASE_URL)
					.appendBody("type", "70")
					.appendBody("emp_user_id", empUserId)
					.appendBody("method_type", method_type)
					.appendBody("order_id", orderId);
			networkTask.doPost2(new NetworkTaskListener() {

				@Override
				public void onTaskSuccess(NetworkTask task, String result) {
					Response rs = Response.parse(result);
					if (rs.code == 100) {
						Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onTaskReady(NetworkTask task) {

				}

				@Override
				public void onTaskError(NetworkTask task, String error) {
					Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onTaskDone(NetworkTask task) {
					networkTask = null;
				}

				@Override
				public void onTaskCanceled(NetworkTask task) {

				}
			});
		}
	}
	/**
	 * 确认订单
	 */
	private void determineOrder(String orderStatus, final String orderId) {
		// determineOrder uses its own slot, so a status change can run while another action holds
		// networkTask. It is reached both from the adapter and from changedReceiver.
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
		} else if (changedNetworkTask == null) {
			changedNetworkTask = NetworkTask.create(Constant.Url.BASE_URL)
					.appendBody("type", "67")
					.appendBody("order_status", orderStatus)
					.appendBody("order_id", orderId);
			changedNetworkTask.doPost2(new NetworkTaskListener() {

				@Override
				public void onTaskSuccess(NetworkTask task, String result) {
					Response rs = Response.parse(result);
					if (rs.code == 100) {
						Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT)
								.show();
						// The count broadcast goes out before the reload, the same order delete
						// and cancel use.
						Intent intent = new Intent("update_order_number");
						ctx.sendBroadcast(intent);
						onRefresh();
					} else {
						Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT)
								.show();
					}
				}

				@Override
				public void onTaskReady(NetworkTask task) {

				}

				@Override
				public void onTaskError(NetworkTask task, String error) {
					Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onTaskDone(NetworkTask task) {
					changedNetworkTask = null;
				}

				@Override
				public void onTaskCanceled(NetworkTask task) {

				}
			});
		}
	}
	/**    订单取消     ****/
	private void cancelOrder(String content, final String orderId) {
		// The logged-in user's id is sent, with fixed order_type and user_type values of "1".
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
		} else if (networkTask == null) {
			networkTask = NetworkTask.create(Constant.Url.BASE_URL)
					.appendBody("type", "68")
					.appendBody("order_type", "1")
					.appendBody("user_type", "1")
					.appendBody("order_id", orderId)
					.appendBody("user_id", JobnewApplication.user.getUser_id());
			try {
				// The text is URL-encoded first. If that fails, the request goes out without
				// content.
				String str = URLEncoder.encode(content, "UTF-8");
				networkTask.appendBody("content", str);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			networkTask.doPost2(new NetworkTaskListener() {

				@Override
				public void onTaskSuccess(NetworkTask task, String result) {
					Response rs = Response.parse(result);
					if (rs.code == 100) {
						Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
						System.out.println("取消成功的次数---------");
						Intent intent = new Intent("update_order_number");
						ctx.sendBroadcast(intent);
						onRefresh();
					} else {
						Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onTaskReady(NetworkTask task) {

				}

				@Override
				public void onTaskError(NetworkTask task, String error) {
					Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onTaskDone(NetworkTask task) {
					networkTask = null;
				}

				@Override
				public void onTaskCanceled(NetworkTask task) {

				}
			});
		}
	}


	@Override
	public void onLoadMore() {
		// The increment happens before the request is built, so the load asks for the next page.
		// doGetOrder rolls it back if the load is dropped or fails.
		pageNum++;
		updateOrder(true,true);
	}

	@Override
	public void onRefresh() {
		// Resetting to page one means the reply replaces all rows. If a load is running, the
		// refresh is dropped but pageNum stays 1.
		pageNum = 1;
		updateOrder(true,false);
	}

	/**
	 * Set this before process runs, because both the adapter and the list request take the value
	 * from here.
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	public void setInitOrder(int initOrder) {
		this.initOrder = initOrder;
	}
}
