/*
 * Shows a service provider's paged order list and sends the provider's order actions to the
 * server. process builds the adapter and loads page one from the cache; when that cached load
 * finishes, its onTaskDone starts one network refresh. Pull-to-refresh, load-more, a tap on the
 * empty view and an ACTION_UPDATE_ORDER broadcast all lead to doGetOrder, which posts page, size,
 * type and user id and fills the adapter. Most adapter button callbacks call one private method
 * per action; each checks connectivity and posts a typed request. On code 100 an action may
 * broadcast update_order_number, refresh the list and log the event through getTime, which fetches
 * the server time and hands it to tradingJourna. Four task fields act as busy slots: a call whose
 * slot is already set sends nothing, and each slot is cleared in its onTaskDone.
 */
package com.oblania.xishibao.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bryant.app.BaseFragment;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.oblania.parser.Response;
import com.bryant.utils.CommonUtils;
import com.oblania.app.JobnewApplication;
import com.oblania.bean.ServerTimeBean;
import com.oblania.bean.ServiceOrderBean;
import com.oblania.constant.Constant;
import com.oblania.parser.ListDataResponse;
import com.oblania.parser.SingleDataResponse;
import com.oblania.utils.OnOrderButtonListener;
import com.oblania.view.CustomProgressDialog;
import com.oblania.widget.PullToRefreshAndLoadMoreListView;
import com.oblania.xishibao.R;
import com.oblania.xishibao.adapter.ServiceOrderListAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * 服务商订单列表
 */
public class ServiceOrderFragment extends BaseFragment implements
		PullToRefreshAndLoadMoreListView.OnRefreshListener,
		PullToRefreshAndLoadMoreListView.OnLoadMoreListener {

	private LayoutInflater inflater;
	private PullToRefreshAndLoadMoreListView listView;
	/**
	 * Created in process, so a list reply must not reach setData before process has run.
	 */
	private ServiceOrderListAdapter adapter;
	/**
	 * True until the first cache-only list request finishes; that request's onTaskDone clears it
	 * and starts the single follow-up network refresh.
	 */
	private boolean firstLoad = true;
	/**
	 * pageNum is 1-based: onRefresh resets it to 1, onLoadMore raises it before the request, and a
	 * skipped or failed load-more lowers it again. rowNum is sent as size.
	 */
	private int pageNum = 1, rowNum = 10;
	/**
	 * Busy slots, each non-null while its request is in flight. orderTask serves the list,
	 * networkTask most order actions and the log line, changedNetworkTask confirmOrder and
	 * determineOrder, and timeTask getTime.
	 */
	private NetworkTask orderTask, networkTask, changedNetworkTask, timeTask;
	/**
	 * Passed to the adapter once in process and, when type is 9, sent as order_status with every
	 * list request.
	 */
	public int index = 0;

	public BroadcastReceiver receiver;
	/**
	 * Sent as type with every list request; only the value 9 also adds order_type 3 and
	 * order_status.
	 */
	public int type = 9;
	/**
	 * Action of the broadcast that the receiver built in setEvent turns into a page-1 refresh.
	 */
	public static final String ACTION_UPDATE_ORDER = "service_details_update_order";// 服务商更新列表
	/**
	 * Made once in initViews and kept when the view is rebuilt. It is shown when a list request
	 * starts and dismissed on that request's success or error.
	 */
	private CustomProgressDialog progressDialog = null;
	/**
	 * Holds the last current_time read by getTime; it is only read again within that same call.
	 */
	private String serverTime;

	/**
	 * Returns null until setEvent has run, and again once the view is destroyed.
	 */
	public BroadcastReceiver getReceiver() {
		return receiver;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// setEvent registers the receiver each time the view is made, on this fragment's own
		// activity (also after the activity is recreated), so the view's end releases it.
		ctx.unregisterReceiver(receiver);
		receiver = null;
	}

	@Override
	protected int initLayout() {
		return R.layout.be_determined;
	}

	@Override
	protected void initViews(View view) {
		inflater = LayoutInflater.from(ctx);
		listView = (PullToRefreshAndLoadMoreListView) view
				.findViewById(R.id.pull_be_determined);

		// The dialog outlives onDestroyView, so a rebuilt view reuses the same instance instead of
		// creating another.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(ctx);
		}

		View emptyView = inflater.inflate(R.layout.list_empty_view, null,
				false);
		TextView emptyTips = (TextView) emptyView.findViewById(R.id.empty_tips);
		// A tap on the empty view's tips text starts the same page-1 refresh as a pull.
		emptyTips.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRefresh();
			}
		});
		listView.initEmptyView(emptyView);
	}

	/**
	 * Chooses the source for doGetOrder: it uses the network only when asked and a connection
	 * exists, and otherwise the cache. An asked-for network load without a connection also shows a
	 * toast. Example: onLoadMore while offline gives doGetOrder(false, true), a cache-only read of
	 * the raised page.
	 */
	public void updateOrder(boolean network, boolean loadMore) {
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

	private void doGetOrder(final boolean isNet, final boolean loadMore) {
		// Only one list request runs at a time. A refresh or load-more that arrives while
		// orderTask is set does nothing (a load-more gives its page back), and onTaskDone frees
		// the slot again.
		if (orderTask == null) {
			// The body always carries size, page, type and the logged-in user's id, so
			// JobnewApplication.user must be set before the first list request.
			orderTask = NetworkTask.create(Constant.Url.BASE_URL)
					.appendBody("size", rowNum + "")
					.appendBody("page", pageNum + "").appendBody("type", type + "")
					.appendBody("user_id", JobnewApplication.user.getUser_id());
			// Only type 9 narrows the list, adding order_type 3 and the current index as
			// order_status.
			if (type == 9) {
				orderTask.appendBody("order_type", "3");
				orderTask.appendBody("order_status",index + "");
			}
			orderTask.doPost2(new NetworkTaskListener() {

				@Override
				public void onTaskReady(NetworkTask task) {
					// The list's loading flag for refresh or load-more is set here and reset in
					// onTaskDone.
					progressDialog.show();
					listView.setLoading(loadMore, true);
				}

				@Override
				public void onTaskSuccess(NetworkTask task, String result) {
					progressDialog.dismiss();
					// On code 100 the reply is expected to carry a data object; only its list is
					// null-checked.
					ListDataResponse<ServiceOrderBean> rs = ListDataResponse
							.parse(result, ServiceOrderBean.class);

					if (rs.code == 100) {
						// A code other than 100, a missing list, or an empty page on load-more
						// leaves the current rows untouched; an empty refresh empties the list.
						if (rs.data.list != null && (rs.data.list.size() != 0 || !loadMore)) {
							setData(rs.data.list, loadMore);
						}
					}
				}

				@Override
				public void onTaskError(NetworkTask task, String error) {
					progressDialog.dismiss();
					System.out.println(error);
					// A failed load-more gives its page back. Example: pageNum 2 goes to 3 and the
					// request fails, so it drops to 2 and the next onLoadMore asks for page 3
					// again.
					if (loadMore) pageNum--;
				}

				@Override
				public void onTaskDone(NetworkTask task) {
					// Clearing orderTask here, after success or error, is what lets the next
					// refresh or load-more send a request.
					listView.setLoading(loadMore, false);
					orderTask = null;
					// 首次加载本地数据后，再从网络刷新一次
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
			// Example: pageNum 2, onLoadMore raises it to 3 while a request is in flight, so it
			// falls back to 2 and nothing is sent.
			pageNum--;
		}
	}

	/**
	 * A refresh replaces all rows with the new page, while a load-more appends to the rows already
	 * shown; both end with one notifyDataSetChanged.
	 */
	private void setData(List<ServiceOrderBean> list, boolean loadMore) {
		if (!loadMore) {
			adapter.data.clear();
		}
		adapter.data.addAll(list);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void setEvent() {
		// Both list listeners point at this fragment, so pull and scroll-to-end come back to
		// onRefresh and onLoadMore.
		listView.setOnRefreshListener(this);
		listView.setOnLoadListener(this);
		// A new receiver is made for each view. Every broadcast with ACTION_UPDATE_ORDER resets to
		// page 1 and refreshes.
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				System.out.println("进入----服务刷新");
				onRefresh();
			}
		};
		ctx.registerReceiver(receiver,
				new IntentFilter(ACTION_UPDATE_ORDER));
	}

	@Override
	protected void process() {
		// The adapter receives index only here, so a later setIndex changes only the order_status
		// sent with later list requests.
		adapter = new ServiceOrderListAdapter(ctx, index);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
		listView.setOnLoadListener(this);
		updateOrder(false, false);

		// Each adapter button is routed to the matching private request method; onReturnDeposit
		// sends nothing.
		adapter.setListener(new OnOrderButtonListener() {

			/* 确认订单 */
			@Override
			public void onDetermineOrder(String orderStatus, String orderId) {
				determineOrder(orderStatus, orderId);
			}

			/* 仲裁时：双方同意退款 */
			@Override
			public void onReturnDeposit(String orderId, String price) {

			}

			/* 取消订单 */
			@Override
			public void onCancelOrder(String content, String orderId) {
				cancelOrder(content, orderId);
			}

			/* 催款 */
			@Override
			public void onReminderMoney(String empUserId, String orderId,
					String method_type) {
				reminderMoney(empUserId, orderId, method_type);

			}

			/* 延迟时间 */
			@Override
			public void onExtendedTime(String empUserId, String orderId,
					String content, int time) {
				System.out.println("延迟时间======empUserId="+empUserId+"orderId="+orderId+
						content+"tiem="+time);
				extendedTime(empUserId, orderId, content, time);
			}

			/* 强制取消 */
			@Override
			public void onCompulsoryCancelOrder(String userId, String content,
					String price, String orderId, String orderType) {
				compulsoryCancelOrder(userId, content, price, orderId, orderType);
			}

			/* 删除 */
			@Override
			public void onDelectOrder(String orderId) {
				delectOrder(orderId);
			}

			/* 评价 */
			@Override
			public void onEvaluation(String empUserId, String content,
					String level, String orderId, String orderType) {
				evaluation(empUserId, content, level, orderId, orderType);
			}

			/* 服务完成 */
			@Override
			public void onServiceCompletion(String empUserId, String orderId) {
				serviceCompletion(empUserId, orderId);
			}

			/* 确定退款 */
			@Override
			public void onConfirmationRefund(String orderId) {
				confirmationRefund(orderId);
			}

			/* 服务商确认订单 */
			@Override
			public void onConfirmOrder(String orderId) {
				confirmOrder(orderId);
			}

			// 服务商开工
			@Override
			public void onStarting(String orderId) {
				starting(orderId);
			}

		});

	}

	/* 服务商开工 */
	private void starting(final String orderId) {
		// Sends request type 109 for the order. On code 100 it broadcasts update_order_number and
		// refreshes page 1, but writes no log line.
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
		} else {
			// networkTask is shared by this method, the other order actions and tradingJourna, so
			// a tap while any of them is pending sends nothing and shows nothing.
			if (networkTask == null) {
				networkTask = NetworkTask.create(Constant.Url.BASE_URL)
						.appendBody("type", "109")
						.appendBody("order_id", orderId);
				networkTask.doPost2(new NetworkTaskListener() {
					@Override
					public void onTaskSuccess(NetworkTask task, String result) {
						Response rs = Response.parse(result);
						if (rs.code == 100) {
							Toast.makeText(ctx, rs.message,
									Toast.LENGTH_SHORT).show();
							Intent intent_order_number = new Intent(
									"update_order_number");
							ctx.sendBroadcast(intent_order_number);
							// onRefresh sends nothing if a list request is still in flight.
							onRefresh();
						} else {
							Toast.makeText(ctx, rs.message,
									Toast.LENGTH_SHORT).show();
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

	}
	/*添加交易日志*/
	private void tradingJourna(String orderId, String content) {
		// content arrives already percent-encoded from getTime and is sent unchanged with type 95.
		// Success only prints, and failure toasts the server message.
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
		} else {
			// The log shares networkTask with the order actions, so it is posted only if no action
			// is pending when the server time comes back.
			if (networkTask == null) {
				networkTask = NetworkTask.create(Constant.Url.BASE_URL)
						.appendBody("type", "95")
						.appendBody("order_id", orderId)
						.appendBody("content", content);
				networkTask.doPost2(new NetworkTaskListener() {
					@Override
					public void onTaskSuccess(NetworkTask task, String result) {
						Response rs = Response.parse(result);
						if (rs.code == 100) {
							System.out.println("添加日志记录"+rs.message);
						} else {
							Toast.makeText(ctx, rs.message,
									Toast.LENGTH_SHORT).show();
						}
					}

					private void sendBroadcast(Intent intent_order_number) {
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
	}
	
	/* 仲裁时服务商确定退款 */
	private void confirmationRefund(final String orderId) {
		// Sends type 82. On code 100 it logs the refresh, then calls determineOrder with status
		// 17, whose own success broadcasts and refreshes the list. determineOrder also calls
		// getTime, which sends nothing if this first time request is still pending.
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
		} else {
			if (networkTask == null) {
				networkTask = NetworkTask.create(Constant.Url.BASE_URL)
						.appendBody("type", "82")
						.appendBody("order_id", orderId);
				networkTask.doPost2(new NetworkTaskListener() {
					@Override
					public void onTaskSuccess(NetworkTask task, String result) {
						Response rs = Response.parse(result);
						if (rs.code == 100) {
							// getTime has its own task, so the log line and the status "17"
							// are both sent.
							getTime(orderId, "服务商确认退款！");
							Toast.makeText(ctx, rs.message,
									Toast.LENGTH_SHORT).show();
							determineOrder("17", orderId);
						} else {
							Toast.makeText(ctx, rs.message,
									Toast.LENGTH_SHORT).show();
						}
					}

					private void sendBroadcast(Intent intent_order_number) {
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
	}

	/* 服务完成 */
	private void serviceCompletion(String empUserId, final String orderId) {
		// Sends type 80 with emp_user_id. On code 100 it logs the event, broadcasts
		// update_order_number and refreshes page 1.
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
		} else {
			if (networkTask == null) {
				networkTask = NetworkTask.create(Constant.Url.BASE_URL)
						.appendBody("type", "80")
						.appendBody("emp_user_id", empUserId)
						.appendBody("order_id", orderId);
				networkTask.doPost2(new NetworkTaskListener() {
					@Override
					public void onTaskSuccess(NetworkTask task, String result) {
						Response rs = Response.parse(result);
						if (rs.code == 100) {
							getTime(orderId, "服务商确认服务完成！");
							Toast.makeText(ctx, rs.message,
									Toast.LENGTH_SHORT).show();
							 Intent intent_order_number = new Intent(
							 "update_order_number");
							 ctx.sendBroadcast(intent_order_number);
							 onRefresh();
						} else {
							Toast.makeText(ctx, rs.message,
									Toast.LENGTH_SHORT).show();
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
	}

	/* 评价 */
	private void evaluation(String empUserId, String content, String level,
			final String orderId, String orderType) {
		// Sends type 77 with the employer id, this user's id as ser_user_id, level, content and
		// order type. On code 100 it only logs and toasts, so the list is not refreshed.
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
		} else {
			if (networkTask == null) {
				networkTask = NetworkTask.create(Constant.Url.BASE_URL)
						.appendBody("type", "77")
						.appendBody("emp_user_id", empUserId)
						.appendBody("content", content)
						.appendBody("ser_user_id",
								JobnewApplication.user.getUser_id())
						.appendBody("level", level)
						.appendBody("order_id", orderId)
						.appendBody("order_type", orderType);
				networkTask.doPost2(new NetworkTaskListener() {
					@Override
					public void onTaskSuccess(NetworkTask task, String result) {
						Response rs = Response.parse(result);
						if (rs.code == 100) {
							getTime(orderId, "服务商评价了雇主！");
							Toast.makeText(ctx, rs.message,
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(ctx, rs.message,
									Toast.LENGTH_SHORT).show();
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
	}

	/* 删除 */
	private void delectOrder(final String orderId) {
		// Sends type 10 with fixed order_type 2 and user_type 1. On code 100 it broadcasts and
		// refreshes but writes no log line.
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
		} else {
			if (networkTask == null) {
				networkTask = NetworkTask.create(Constant.Url.BASE_URL)
						.appendBody("type", "10")
						.appendBody("order_id", orderId)
						.appendBody("order_type", "2")
						.appendBody("user_type", "1");
				networkTask.doPost2(new NetworkTaskListener() {
					@Override
					public void onTaskSuccess(NetworkTask task, String result) {
						Response rs = Response.parse(result);
						if (rs.code == 100) {
							Toast.makeText(ctx, rs.message,
									Toast.LENGTH_SHORT).show();
							Intent intent_order_number = new Intent(
									"update_order_number");
							ctx.sendBroadcast(intent_order_number);
							onRefresh();
						} else {
							Toast.makeText(ctx, rs.message,
									Toast.LENGTH_SHORT).show();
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
	}

	/* 强制取消 */
	private void compulsoryCancelOrder(String userId, String content,
			String price, final String orderId, String orderType) {
		// Sends type 74 with user id, price and order type. On code 100 it logs, broadcasts
		// update_order_number and refreshes page 1.
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
		} else {
			if (networkTask == null) {
				networkTask = NetworkTask.create(Constant.Url.BASE_URL)
						.appendBody("type", "74")
						.appendBody("user_id", userId)
						.appendBody("price", price)
						.appendBody("order_type", orderType)
						.appendBody("order_id", orderId);
				String str;
				// content is percent-encoded as UTF-8 before it is appended, so it must not be
				// null, as URLEncoder.encode would throw. UTF-8 is supported on every Java
				// platform; the catch would only leave content out of a request that is still
				// sent.
				try {
					str = URLEncoder.encode(content, "UTF-8");
					networkTask.appendBody("content", str);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				networkTask.doPost2(new NetworkTaskListener() {
					@Override
					public void onTaskSuccess(NetworkTask task, String result) {
						Response rs = Response.parse(result);
						if (rs.code == 100) {
							getTime(orderId, "服务商强制取消订单！");
							Toast.makeText(ctx, rs.message,
									Toast.LENGTH_SHORT).show();
							Intent intent_order_number = new Intent(
									"update_order_number");
							ctx.sendBroadcast(intent_order_number);
							onRefresh();
						} else {
							Toast.makeText(ctx, rs.message,
									Toast.LENGTH_SHORT).show();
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
	}	

	private void extendedTime(String empUserId, final String orderId,
			String content, int time) {
		// Sends type 76 with time as minute and content percent-encoded as UTF-8. On code 100 it
		// logs the request but does not refresh the list.
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
		} else {
			if (networkTask == null) {
				networkTask = NetworkTask.create(Constant.Url.BASE_URL)
						.appendBody("type", "76")
						.appendBody("emp_user_id", empUserId)
						.appendBody("order_id", orderId)
						.appendBody("minute", time + "");
				String str;
				try {
					str = URLEncoder.encode(content, "UTF-8");
					networkTask.appendBody("content", str);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				networkTask.doPost2(new NetworkTaskListener() {
					@Override
					public void onTaskSuccess(NetworkTask task, String result) {
						Response rs = Response.parse(result);
						if (rs.code == 100) {
							getTime(orderId, "服务商请求延长时间！");
							Toast.makeText(ctx, rs.message,
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(ctx, rs.message,
									Toast.LENGTH_SHORT).show();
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
	}


	private void reminderMoney(String empUserId, final String orderId,
			String method_type) {
		// Sends type 70 with method_type. Both outcomes only show the server message, with no log,
		// broadcast or refresh.
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
		} else {
			if (networkTask == null) {
				System.out.println("催款=emp_user_id="+empUserId+"order_id="+ orderId);
				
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
							Toast.makeText(ctx, rs.message,
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(ctx, rs.message,
									Toast.LENGTH_SHORT).show();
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
	}

	/* 服务商确认订单*/
	private void confirmOrder(String order_id) {
		// Sends type 108. On code 100 it broadcasts update_order_number and refreshes page 1, with
		// no log line.
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
		} else {
			// This uses changedNetworkTask, so it can run alongside the networkTask actions but not
			// alongside determineOrder.
			if (changedNetworkTask == null) {
				changedNetworkTask = NetworkTask.create(Constant.Url.BASE_URL)
						.appendBody("type", "108")
						.appendBody("order_id", order_id);
				System.out.println("order_id"+order_id);
				changedNetworkTask.doPost2(new NetworkTaskListener() {
					@Override
					public void onTaskSuccess(NetworkTask task, String result) {
						Response rs = Response.parse(result);
						if (rs.code == 100) {
							Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT)
									.show();
							Intent intent_order_number = new Intent(
									"update_order_number");
							ctx.sendBroadcast(intent_order_number);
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
	}

	/*
	 * 确认接单
	 */
	private void determineOrder(final String orderStatus, final String orderId) {
		// Posts type 37 with the given status to BASE_URL_CUSTOM rather than BASE_URL. orderStatus
		// must not be null, since equals is called on it after a successful reply.
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
		} else {
			if (changedNetworkTask == null) {

				changedNetworkTask = NetworkTask.create(Constant.Url.BASE_URL_CUSTOM)
						.appendBody("type", "37")
						.appendBody("order_status", orderStatus)
						.appendBody("order_id", orderId);

				changedNetworkTask.doPost2(new NetworkTaskListener() {

					@Override
					public void onTaskSuccess(NetworkTask task, String result) {
						Response rs = Response.parse(result);
						if (rs.code == 100) {
							getTime(orderId, "服务商确认订单！");
							Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT)
									.show();
							Intent intent_order_number = new Intent(
									"update_order_number");
							ctx.sendBroadcast(intent_order_number);
							onRefresh();
							// Only status 11 also broadcasts update_arbitration_order; the 17
							// passed by confirmationRefund does not.
							if (orderStatus.equals("11")) {
								Intent intent_arbitration = new Intent(
										"update_arbitration_order");
								ctx.sendBroadcast(intent_arbitration);
							}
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
	}

	private void cancelOrder(String content, final String orderId) {
		// Sends type 68 as user_type 2 with this user's id and the UTF-8-encoded reason. On code
		// 100 it logs, broadcasts update_order_number and refreshes page 1.
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
		} else {
			if (networkTask == null) {
				networkTask = NetworkTask.create(Constant.Url.BASE_URL)
						.appendBody("type", "68")
						.appendBody("order_type", "2")
						.appendBody("user_type", "2")
						.appendBody("order_id", orderId)
						.appendBody("user_id", JobnewApplication.user.getUser_id());
				String str;
				try {
					str = URLEncoder.encode(content, "UTF-8");
					networkTask.appendBody("content", str);
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				networkTask.doPost2(new NetworkTaskListener() {
					@Override
					public void onTaskSuccess(NetworkTask task, String result) {
						Response rs = Response.parse(result);
						if (rs.code == 100) {
							getTime(orderId, "服务商取消订单！");
							Toast.makeText(ctx, rs.message,
									Toast.LENGTH_SHORT).show();
							Intent intent_order_number = new Intent(
									"update_order_number");
							ctx.sendBroadcast(intent_order_number);
							onRefresh();
						} else {
							Toast.makeText(ctx, rs.message,
									Toast.LENGTH_SHORT).show();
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
	}

	@Override
	public void onLoadMore() {
		// The page is raised before the request, and doGetOrder or onTaskError lower it again when
		// the load-more is skipped or fails.
		pageNum++;
		updateOrder(true, true);
	}

	@Override
	public void onRefresh() {
		System.out
				.println("刷新订单列表！！！！！！！！！！type=" + type);
		// A refresh restarts at page 1 and asks for the network, falling back to the cache when
		// offline. A refresh that arrives while a list request is in flight sends nothing.
		pageNum = 1;
		updateOrder(true, false);
	}

	public void setIndex(int index) {
		// Must run before process for the adapter to get the value; after that it only affects
		// order_status in type-9 list requests.
		this.index = index;
	}

	public void setType(int type) {
		// Takes effect with the next list request; the receiver's refresh prints the current
		// value.
		this.type = type;
	}

	/*从服务端取出时间，并以此添加交易日志*/
	private void getTime(final String orderId, final String logText) {
		// Posts type 100 and, on code 100 with a non-empty current_time, sends that time plus
		// logText as the trade log through tradingJourna. A missing data object shows a toast, and
		// an empty time sends no log.
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
		} else {
			// The time request has its own task, so it is posted while an order action is pending.
			if (timeTask == null) {

				timeTask = NetworkTask.create(Constant.Url.BASE_URL)
						.appendBody("type", "100");

				timeTask.doPost2(new NetworkTaskListener() {
					@Override
					public void onTaskSuccess(NetworkTask task, String result) {
						SingleDataResponse<ServerTimeBean> rs = SingleDataResponse
								.parse(result, ServerTimeBean.class);
						if (rs.code == 100) {
							if (rs.data != null) {
								serverTime = rs.data.getCurrent_time();
								System.out.println("time="+rs.data.getCurrent_time());
								if (!TextUtils.isEmpty(serverTime)) {
									String content;
									try {
										// The log text is the server time followed by logText,
										// percent-encoded as UTF-8; tradingJourna appends it
										// unchanged. For example, a space becomes "+" and 服
										// becomes "%E6%9C%8D".
										content = URLEncoder.encode(serverTime+logText,"UTF-8");
										tradingJourna(orderId,content);
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
								}
							} else {
								Toast.makeText(ctx, "没有数据", Toast.LENGTH_SHORT)
										.show();
							}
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
						timeTask = null;
					}

					@Override
					public void onTaskCanceled(NetworkTask task) {
					}
				});
			}
		}
	}
}
