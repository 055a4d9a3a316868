/*
 * Exercises the service order screens against a StubServer: OrderListTabActivity's tab sets,
 * ServiceOrderFragment lists of one status index, and ServiceOrederDetailsActivity. It also checks
 * what each action writes to the service_order, message, buyer_eval, user and log tables. Every
 * test calls start() first, which fills the server and me fields that order() and logOf() read.
 * order() returns the map the server keeps for the row, so assertions on it see the server's later
 * changes, and putting a new status into it moves the order before a screen opens. Lists come from
 * list(), details from details() and loaded(); ok(), act() and forceCancel() work the latest
 * dialog, and the waits poll callables because answers arrive asynchronously.
 */
package com.oblania.xishibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.oblania.bean.User;
import com.oblania.stubserver.StubServer;
import com.oblania.xishibao.adapter.OrderListAdapter;
import com.oblania.xishibao.adapter.ServiceOrderListAdapter;
import com.oblania.xishibao.fragment.ServiceOrderFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** Service orders: the order tabs, the list of a status (ServiceOrderFragment), its actions, the details, my service orders. */
@RunWith(RobolectricTestRunner.class)
public class ServiceOrdersTest extends ScreenTestBase {

	/**
	 * A log line starts with the server's time: four digits, then two and two, then hours, minutes
	 * and seconds. Checks therefore match this prefix followed by the fixed text.
	 */
	private static final String LOG_TIME = "\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}";

	/**
	 * Set by start() and null before it, so every test calls start() before any helper that uses
	 * these fields.
	 */
	private StubServer server;
	private User me;

	@Test
	public void theExtrasPickTheTabSetAndTheStartingTabAndEachTabListsItsStatus() {
		start();
		order("1", "甲");
		order("16", "丙");
		// This sale order of the same user is kept in commodity_order, so only the sale tab set
		// below lists it, through OrderListAdapter.
		server.insert("commodity_order", Ui.row("order_type", "1", "order_status", "7", "ser_user_id", me.getUser_id(),
				"receive_username", "商品买家", "order_time", "2024-05-01 10:30:00", "allprice", "300.00", "produce_num", 2,
				"produceList", new ArrayList<Object>()));

		// initOrder 3 gives the eight service tabs, and index 2 opens the third page, whose list
		// holds the order inserted with status "16".
		ActivityController<OrderListTabActivity> service = tabs(3, 2);
		OrderListTabActivity screen = service.get();
		assertEquals(Arrays.asList("待确认", "待付款", "待出发", "已到位", "待结算", "待评价", "已完成", "售后"),
				Ui.texts(screen.findViewById(R.id.tabs)));
		assertEquals(2, pager(screen).getCurrentItem());
		Ui.waitFor(shows(page(screen, 2), 1, "丙"));
		((ViewGroup) ((ViewGroup) screen.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(0).performClick();
		// Clicking the inner view of the first tab moves the pager to page 0, the list of status
		// "1" orders.
		assertEquals(0, pager(screen).getCurrentItem());
		Ui.waitFor(shows(page(screen, 0), 1, "甲"));
		// turned: the fragments that the FragmentManager restores release their receivers too
		service.recreate().destroy();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(
				new Intent(ServiceOrderFragment.ACTION_UPDATE_ORDER)).isEmpty());

		// initOrder 1 gives the seven sale tabs, and page 4 lists the status "7" sale order.
		ActivityController<OrderListTabActivity> sale = tabs(1, 4);
		assertEquals(Arrays.asList("待确认", "待付款", "待发货", "待收货", "待评价", "已完成", "售后"),
				Ui.texts(sale.get().findViewById(R.id.tabs)));
		final Fragment review = page(sale.get(), 4);
		Ui.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((OrderListAdapter) rows(review)).data.size() == 1;
			}
		});
		sale.destroy();

		// Without extras no tab set is chosen and the pager has no pages, yet back still closes
		// the screen.
		OrderListTabActivity none = Robolectric.buildActivity(OrderListTabActivity.class).setup().get();
		assertEquals(0, pager(none).getAdapter().getCount());
		Ui.back(none, R.id.order_details_tbr);
		assertTrue(none.isFinishing());
	}

	@Test
	public void eachStatusListsItsOrdersPagesAndRefreshes() {
		start();
		// Twelve orders of index 16 fill a first page of ten and a second page of two, with the
		// last one inserted shown first.
		for (int i = 1; i <= 12; i++) {
			order("16", "买家" + i);
		}
		order("1", "待确认买家");
		ServiceOrderFragment depart = list(16);
		Ui.waitFor(shows(depart, 10, "买家12"));
		// The total 1600.0 is price 800.00 times server_num 2 from order(), and the last four
		// texts are this index's row buttons.
		assertEquals(Arrays.asList("雇主：", "买家12", "2024-05-01", "婚礼主持", "￥800.00", "X2", "共2件商品", "总额￥1600.0",
				"强制取消", "联系买家", "延长时间", "出发"), Ui.texts(Ui.row(depart, 0)));
		Ui.listView(depart).onLoadMore();
		Ui.waitFor(shows(depart, 12, "买家12"));
		// Row 11 of the table is the twelfth insert, 买家12, and moving it to "5" drops it from this
		// list.
		server.table("service_order").get(11).put("order_status", "5");
		Ui.listView(depart).onRefresh();
		// The load-more issued right after the refresh is expected to leave the list at the
		// refreshed first page of ten, now headed by 买家11.
		Ui.listView(depart).onLoadMore();
		Ui.waitFor(shows(depart, 10, "买家11"));
		Ui.listView(depart).onLoadMore();
		// Eleven orders remain, which load as ten and then one more.
		Ui.waitFor(shows(depart, 11, "买家11"));

		ServiceOrderFragment confirm = list(1);
		Ui.waitFor(shows(confirm, 1, "待确认买家"));
		// Texts 9 to 11 are the row's three buttons, which for index 1 are contact, cancel and
		// confirm.
		assertEquals(Arrays.asList("联系买家", "取消", "确认"), Ui.texts(Ui.row(confirm, 0)).subList(9, 12));
	}

	@Test
	public void confirmRemindCancelDepartAndExtendFromTheLists() {
		start();
		// The map is the server's row, so a.get() reads the status that the actions write.
		Map<String, Object> a = order("1", "甲");
		ServiceOrderFragment confirm = list(1);
		Ui.waitFor(shows(confirm, 1, "甲"));
		Ui.row(confirm, 0).findViewById(R.id.three_button).performClick();
		// No reason is typed, because the confirm dialog only needs its OK.
		ok(null);
		// Once confirmed, the order leaves index 1, becomes "15" and sends the update_order_number
		// broadcast.
		Ui.waitFor(shows(confirm, 0, null));
		assertEquals("15", a.get("order_status"));
		assertTrue(Ui.broadcasts().contains("update_order_number"));

		ServiceOrderFragment pay = list(15);
		Ui.waitFor(shows(pay, 1, "甲"));
		Ui.row(pay, 0).findViewById(R.id.three_button).performClick();
		ok(null);
		Ui.waitFor(Ui.toast("已提醒买家付款"));
		// The reminder is addressed to the buyer, emp_user_id "90" from order().
		assertEquals("90", server.table("message").get(0).get("user_id"));
		Ui.row(pay, 0).findViewById(R.id.two_button).performClick();
		ok("");
		// An empty reason is refused with a toast, and the same dialog stays the latest one and
		// takes the reason next.
		assertEquals("请填写取消原因", ShadowToast.getTextOfLatestToast());
		ok("不需要了");
		Ui.waitFor(shows(pay, 0, null));
		assertEquals(Arrays.asList("6", "不需要了"), Arrays.asList(a.get("order_status"), a.get("cancel_reason")));
		// Exactly one log line is expected: the server's time followed by the cancel text.
		assertTrue(logOf(a, 1).get(0).matches(LOG_TIME + "服务商取消订单！"));

		Map<String, Object> c = order("16", "丙");
		final ServiceOrderFragment depart = list(16);
		Ui.waitFor(shows(depart, 1, "丙"));
		Ui.row(depart, 0).findViewById(R.id.three_button).performClick();
		ok(null);
		// The depart request ends by disabling the button, so the wait polls for that before the
		// fields are read.
		Ui.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !Ui.row(depart, 0).findViewById(R.id.three_button).isEnabled();
			}
		});
		assertEquals(Arrays.asList("1", "16"), Arrays.asList(c.get("is_setout"), c.get("order_status")));
		assertEquals("已出发", ((TextView) Ui.row(depart, 0).findViewById(R.id.three_button)).getText().toString());
		Ui.row(depart, 0).findViewById(R.id.two_button).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.extended_time)).setText("720");
		ok("路上堵车");
		assertEquals("可延长时间在30至720分钟,请仔细填写时间！", ShadowToast.getTextOfLatestToast());
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.extended_time)).setText("45");
		// With 45 minutes the request goes through: the minutes and the reason are stored on the
		// order, and one log line is written.
		ok("路上堵车");
		Ui.waitFor(Ui.toast("已申请延长服务时间，等待雇主确认"));
		assertEquals(Arrays.asList("45", "路上堵车"), Arrays.asList(c.get("extend_minute"), c.get("extend_content")));
		assertTrue(logOf(c, 1).get(0).matches(LOG_TIME + "服务商请求延长时间！"));
	}

	@Test
	public void completeForceCancelReviewDeleteRefundArbitrationAndChatFromTheLists() {
		start();
		Map<String, Object> done = order("5", "丁");
		ServiceOrderFragment arrived = list(5);
		Ui.waitFor(shows(arrived, 1, "丁"));
		Ui.row(arrived, 0).findViewById(R.id.three_button).performClick();
		ok(null);
		// Completing an order at index 5 moves it to "25".
		Ui.waitFor(shows(arrived, 0, null));
		assertEquals("25", done.get("order_status"));

		Map<String, Object> dropped = order("5", "戊");
		ServiceOrderFragment arrived2 = list(5);
		Ui.waitFor(shows(arrived2, 1, "戊"));
		forceCancel(Ui.row(arrived2, 0).findViewById(R.id.compulsory_cancellation_button));
		ok(null);
		Ui.waitFor(shows(arrived2, 0, null));
		assertEquals("6", dropped.get("order_status"));
		// The signed-in user's balance reads -50.00 once the 50.00 bond named in the dialog is
		// taken.
		assertEquals("-50.00", server.table("user").get(0).get("balance"));

		Map<String, Object> gone = order("7", "己");
		Map<String, Object> rated = order("7", "庚");
		ServiceOrderFragment review = list(7);
		// There are two orders at index 7, and 庚, inserted last, comes first.
		Ui.waitFor(shows(review, 2, "庚"));
		Ui.row(review, 0).findViewById(R.id.three_button).performClick();
		((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.comments_btn)).setChecked(true);
		// The comments choice stores level "3" in buyer_eval, against "5" for the praise choice in
		// the details test.
		ok("沟通顺畅");
		Ui.waitFor(Ui.toast("评价成功"));
		Map<String, Object> eval = server.table("buyer_eval").get(0);
		assertEquals(Arrays.asList(rated.get("order_id"), "90", "3", "3", "沟通顺畅"), Arrays.asList(eval.get("order_id"),
				eval.get("emp_user_id"), eval.get("level"), eval.get("order_type"), eval.get("content")));
		assertEquals("8", rated.get("order_status"));
		// After rating, 庚 moves to "8", so a fresh list of index 7 holds only 己.
		ServiceOrderFragment review2 = list(7);
		Ui.waitFor(shows(review2, 1, "己"));
		// The second button deletes the order, so its row leaves the table itself.
		Ui.row(review2, 0).findViewById(R.id.two_button).performClick();
		ok(null);
		Ui.waitFor(shows(review2, 0, null));
		assertFalse(server.table("service_order").contains(gone));

		Map<String, Object> refund = order("9", "辛");
		ServiceOrderFragment afterSales = list(9);
		Ui.waitFor(shows(afterSales, 1, "辛"));
		View r = Ui.row(afterSales, 0);
		r.findViewById(R.id.three_button).performClick();
		ok(null);
		Ui.waitFor(shows(afterSales, 0, null));
		// Both back_status and order_status move, and two log lines follow.
		assertEquals(Arrays.asList("1", "17"), Arrays.asList(refund.get("back_status"), refund.get("order_status")));
		// the refund's line, then the one that the status change writes, each with the server's time
		List<String> lines = logOf(refund, 2);
		assertTrue(lines.get(0).matches(LOG_TIME + "服务商确认退款！"));
		assertTrue(lines.get(1).matches(LOG_TIME + "服务商确认订单！"));
		// The second button on the same row starts arbitration with the buyer's id and type 2.
		r.findViewById(R.id.two_button).performClick();
		assertArbitration(shadowOf(afterSales.getActivity()).getNextStartedActivity(), refund);

		order("25", "壬");
		ServiceOrderFragment settle = list(25);
		// There are two rows: 壬, and 丁, which moved to "25" at the start of this test.
		Ui.waitFor(shows(settle, 2, "壬"));
		// At this index the first button is hidden, and the third opens a chat with the buyer.
		assertEquals(View.GONE, Ui.row(settle, 0).findViewById(R.id.one_button).getVisibility());
		Ui.row(settle, 0).findViewById(R.id.three_button).performClick();
		assertChat(shadowOf(settle.getActivity()).getNextStartedActivity(), "壬");
	}

	@Test
	public void detailsFollowTheIndexAndShowTheOrderAndItsTradeLog() {
		start();
		Map<String, Object> o = order("16", "李四");
		o.put("is_setout", "1");
		// This log row is put straight into the table, and the tracking list shows its context and
		// then its time.
		server.insert("log", Ui.row("order_id", o.get("order_id"), "time", "2024-05-01 10:30:00", "context", "买家下单"));
		ServiceOrderFragment depart = list(16);
		Ui.waitFor(shows(depart, 1, "李四"));
		Ui.row(depart, 0).performClick();
		Intent open = shadowOf(depart.getActivity()).getNextStartedActivity();
		// The row passes its list's index to the details, here 16.
		assertEquals(16, open.getIntExtra("index", 0));
		// loaded() waits for the shop name, which appears only once the order has come back.
		ServiceOrederDetailsActivity screen = loaded(Robolectric.buildActivity(ServiceOrederDetailsActivity.class, open)
				.setup().get());

		assertEquals(Arrays.asList("待出发", "雇用人：李四", "地址：杭州市西湖区", "李四", "任务名：婚礼主持", "任务类型：主持人", "订单金额 ￥800.00",
				"婚礼主持"), Arrays.asList(Ui.text(screen, R.id.order_text), Ui.text(screen, R.id.consignee),
				Ui.text(screen, R.id.receiving_address), Ui.text(screen, R.id.theme_title), Ui.text(screen, R.id.name),
				Ui.text(screen, R.id.type), Ui.text(screen, R.id.allprice), Ui.text(screen, R.id.bz)));
		assertEquals(Arrays.asList("强制取消", "延长时间", "已出发", "联系买家"), Arrays.asList(
				Ui.text(screen, R.id.service_order_cancellation_button), Ui.text(screen, R.id.order_state_select_one),
				Ui.text(screen, R.id.order_state_select_two), Ui.text(screen, R.id.order_state_select_three)));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.service_order_cancellation_button).getVisibility());
		// The depart button is disabled because is_setout was set to "1" above.
		assertFalse(screen.findViewById(R.id.order_state_select_two).isEnabled());
		ListView steps = (ListView) screen.findViewById(R.id.ptr_order_tracking_list);
		assertEquals(Arrays.asList("买家下单", "2024-05-01 10:30:00"), Ui.texts(steps.getAdapter().getView(0, null, steps)));

		screen.findViewById(R.id.order_state_select_one).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.extended_time)).setText("29");
		// 29 minutes is refused with the range toast, while 60 goes through and closes the
		// details.
		ok("路远");
		assertEquals("可延长时间在30至720分钟,请仔细填写时间！", ShadowToast.getTextOfLatestToast());
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.extended_time)).setText("60");
		ok("路远");
		Ui.waitFor(Ui.finishing(screen));
		assertEquals("60", o.get("extend_minute"));
		String line = logOf(o, 2).get(1);
		assertTrue(line, line.matches(LOG_TIME + "服务商请求延长时间！"));

		screen = details(16, o);
		steps = (ListView) screen.findViewById(R.id.ptr_order_tracking_list);
		// After reopening, the tracking list shows the new line second.
		assertEquals(line, Ui.texts(steps.getAdapter().getView(1, null, steps)).get(0));
		screen.findViewById(R.id.order_state_select_three).performClick();
		assertChat(shadowOf(screen).getNextStartedActivity(), "李四");

		o.put("order_status", "8");
		// With status "8" put into the row, the same order opens as finished, with the first two
		// action buttons hidden.
		screen = details(8, o);
		assertEquals("已完成", Ui.text(screen, R.id.order_text));
		assertEquals(View.GONE, screen.findViewById(R.id.order_state_select_one).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.order_state_select_two).getVisibility());

		server.table("service_order").remove(o);
		// Built without loaded(), because a missing order never shows the shop name; instead the
		// screen toasts and hides its layout.
		screen = Robolectric.buildActivity(ServiceOrederDetailsActivity.class, open).setup().get();
		Ui.waitFor(Ui.toast("订单不存在"));
		assertEquals(View.GONE, screen.findViewById(R.id.service_order_details_layout).getVisibility());
	}

	@Test
	public void eachActionOfTheDetailsMovesTheOrderClosesThemAndTheListFollows() {
		start();
		Map<String, Object> o = order("1", "李四");
		ServiceOrderFragment confirm = list(1);
		Ui.waitFor(shows(confirm, 1, "李四"));
		// act() presses the button, confirms and waits for the details to finish, and confirming
		// moves "1" to "15".
		act(details(1, o), R.id.order_state_select_two, null);
		assertEquals("15", o.get("order_status"));
		assertTrue(Ui.broadcasts().contains(ServiceOrderFragment.ACTION_UPDATE_ORDER));
		// The list of index 1, still open, empties after the update broadcast.
		Ui.waitFor(shows(confirm, 0, null));

		// At "15" the second button sends the payment reminder, and the first one cancels with a
		// reason.
		act(details(15, o), R.id.order_state_select_two, null);
		assertEquals("付款提醒", server.table("message").get(0).get("title"));
		act(details(15, o), R.id.order_state_select_one, "改期了");
		assertEquals(Arrays.asList("6", "改期了"), Arrays.asList(o.get("order_status"), o.get("cancel_reason")));

		// A status is put into the row before each details() call, so one order walks through
		// every index.
		o.put("order_status", "16");
		act(details(16, o), R.id.order_state_select_two, null);
		assertEquals("1", o.get("is_setout"));

		o.put("order_status", "5");
		ServiceOrederDetailsActivity arrived = details(5, o);
		// Force-cancel from the details takes the same 50.00 bond as from the list.
		forceCancel(arrived.findViewById(R.id.service_order_cancellation_button));
		ok(null);
		Ui.waitFor(Ui.finishing(arrived));
		assertEquals(Arrays.asList("6", "-50.00"), Arrays.asList(o.get("order_status"), server.table("user").get(0).get("balance")));
		// Reset to "5" so that completion can be tried on the same order.
		o.put("order_status", "5");
		act(details(5, o), R.id.order_state_select_two, null);
		assertEquals("25", o.get("order_status"));

		o.put("order_status", "7");
		ServiceOrederDetailsActivity review = details(7, o);
		review.findViewById(R.id.order_state_select_two).performClick();
		((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.praise_btn)).setChecked(true);
		ok("好买家");
		Ui.waitFor(Ui.finishing(review));
		// The praise choice stores level "5", with order_type "3" as in the list's review.
		assertEquals(Arrays.asList("5", "3", "好买家"), Arrays.asList(server.table("buyer_eval").get(0).get("level"),
				server.table("buyer_eval").get(0).get("order_type"), server.table("buyer_eval").get(0).get("content")));

		o.put("order_status", "9");
		ServiceOrederDetailsActivity afterSales = details(9, o);
		afterSales.findViewById(R.id.order_state_select_one).performClick();
		// The arbitration intent is read before the refund, because the refund closes the screen.
		assertArbitration(shadowOf(afterSales).getNextStartedActivity(), o);
		act(afterSales, R.id.order_state_select_two, null);
		assertEquals(Arrays.asList("1", "17"), Arrays.asList(o.get("back_status"), o.get("order_status")));
		// Six lines have gathered for this order across the actions above, and the refund's two
		// lines are the last.
		List<String> lines = logOf(o, 6);
		assertTrue(lines.get(4).matches(LOG_TIME + "服务商确认退款！"));
		assertTrue(lines.get(5).matches(LOG_TIME + "服务商确认订单！"));

		// At "7" the first button of the details deletes the order.
		act(details(7, o), R.id.order_state_select_one, null);
		assertFalse(server.table("service_order").contains(o));
	}

	// ---------------------------------------------------------------- helpers

	private void start() {
		// Fills the fields the other helpers read; without it order() and logOf() would work on a
		// null server.
		server = Ui.server();
		me = Ui.signIn(server);
	}

	/**
	 * The fixed values feed the assertions: price and server_num give the 1600.0 total, and
	 * emp_user_id "90" is the buyer that reminders, chats and arbitration target. The returned map
	 * is the server's row.
	 */
	private Map<String, Object> order(String status, String buyer) {
		return server.insert("service_order", Ui.row("order_status", status, "ser_user_id", me.getUser_id(), "emp_user_id",
				"90", "user_name", buyer, "receive_username", buyer, "header_url", "", "create_time", "2024-05-01 10:30:00",
				"price", "800.00", "server_num", "2", "bz", "婚礼主持", "is_setout", "0", "title", "婚礼主持", "service_name",
				"主持人", "address", "杭州市西湖区", "picture_url", ""));
	}

	private static ActivityController<OrderListTabActivity> tabs(int initOrder, int index) {
		// initOrder picks the tab set, 3 for the service tabs and 1 for the sale tabs, and index
		// picks the page that opens first.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderListTabActivity.class)
				.putExtra("initOrder", initOrder).putExtra("index", index);
		// The controller is returned already set up, so a test can recreate or destroy the screen.
		return Robolectric.buildActivity(OrderListTabActivity.class, intent).setup();
	}

	private static ViewPager pager(Activity screen) {
		return (ViewPager) screen.findViewById(R.id.pager);
	}

	private static Fragment page(Activity screen, int position) {
		return ((FragmentPagerAdapter) pager(screen).getAdapter()).getItem(position);
	}

	/** A list of one status, set up as OrderListTabActivity sets up its service tabs. */
	private static ServiceOrderFragment list(int index) {
		ServiceOrderFragment fragment = new ServiceOrderFragment();
		fragment.setIndex(index);
		if (index == 1) {
			fragment.setType(107);
		}
		// A bare FragmentActivity hosts the fragment, and commitNow attaches it at once, so its
		// view exists when list() returns.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		return fragment;
	}

	private static Object rows(Fragment fragment) {
		// The list view wraps the app's adapter in a HeaderViewListAdapter for its header and
		// footer, so the rows are reached through getWrappedAdapter().
		return ((HeaderViewListAdapter) Ui.listView(fragment).getAdapter()).getWrappedAdapter();
	}

	/** The list holds count orders, the first one for this buyer. */
	private static Callable<Boolean> shows(final Fragment fragment, final int count, final String firstBuyer) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ServiceOrderListAdapter rows = (ServiceOrderListAdapter) rows(fragment);
				// With count 0 the buyer is not checked, so null is passed for an empty list.
				return rows.data.size() == count && (count == 0 || rows.data.get(0).getUser_name().equals(firstBuyer));
			}
		};
	}

	private ServiceOrederDetailsActivity details(int index, Map<String, Object> order) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceOrederDetailsActivity.class)
				.putExtra("index", index).putExtra("order_id", (String) order.get("order_id"));
		return loaded(Robolectric.buildActivity(ServiceOrederDetailsActivity.class, intent).setup().get());
	}

	private static ServiceOrederDetailsActivity loaded(final ServiceOrederDetailsActivity screen) {
		Ui.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The shop name is filled in only after the order loads, so waiting for it means
				// the details are ready.
				return Ui.text(screen, R.id.shop_name).equals("喜事宝婚庆");
			}
		});
		return screen;
	}

	/** Presses the button of the details, confirms its dialog (with the text, unless null) and waits for them to close. */
	private static void act(ServiceOrederDetailsActivity screen, int button, String text) {
		screen.findViewById(button).performClick();
		ok(text);
		// Confirming closes the details, and that is what the wait checks.
		Ui.waitFor(Ui.finishing(screen));
	}

	/** Presses force-cancel once, waits for the dialog that shows the order's bond, then types a reason. */
	private static void forceCancel(View button) {
		button.performClick();
		// The dialog does not show at once, so the latest dialog is polled until it is showing
		// before its text is read.
		Ui.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Dialog dialog = ShadowDialog.getLatestDialog();
				return dialog != null && dialog.isShowing();
			}
		});
		assertEquals("当前取消交易会被扣除50.00元保证金，请谨慎操作！",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.conent)).getText().toString());
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.fill_edit)).setText("临时有事");
	}

	/** Types the text (unless null) into the dialog's field and presses its OK. */
	private static void ok(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (text != null) {
			((EditText) dialog.findViewById(R.id.fill_edit)).setText(text);
		}
		// finished_select is the dialog's OK button, and fill_edit is its text field.
		dialog.findViewById(R.id.finished_select).performClick();
	}

	/** Waits until the order's trade log has count lines; @return their texts. */
	private List<String> logOf(final Map<String, Object> order, final int count) {
		final List<String> lines = new ArrayList<String>();
		Ui.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Cleared on each poll, so lines from an earlier, shorter poll are not counted
				// twice.
				lines.clear();
				for (Map<String, Object> log : server.table("log")) {
					// Only this order's lines count, matched on order_id.
					if (log.get("order_id").equals(order.get("order_id"))) {
						lines.add((String) log.get("context"));
					}
				}
				// The count must match exactly, so more lines than expected also keep the wait
				// going.
				return lines.size() == count;
			}
		});
		return lines;
	}

	private static void assertArbitration(Intent intent, Map<String, Object> order) {
		assertEquals(AddArbitrationOrderActivity.class.getName(), intent.getComponent().getClassName());
		// Both the list and the details pass the buyer id "90" and type 2.
		assertEquals(Arrays.asList(order.get("order_id"), "90", 2), Arrays.asList(intent.getStringExtra("orderId"),
				intent.getStringExtra("empUserId"), intent.getIntExtra("type", 0)));
	}

	private static void assertChat(Intent chat, String title) {
		// The chat goes to the buyer, "90", and is titled with the buyer's name.
		assertEquals("io.rong.imkit.PRIVATE_CHAT", chat.getAction());
		assertEquals(Arrays.asList("90", title), Arrays.asList(chat.getStringExtra("targetId"), chat.getStringExtra("title")));
	}

}
