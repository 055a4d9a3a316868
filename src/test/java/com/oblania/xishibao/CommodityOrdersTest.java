/*
 * Robolectric tests of the seller's commodity orders. start() must run first: it creates the
 * server and signs in, and order() uses both to insert rows into commodity_order. list() hosts an
 * OrderFragment whose initOrder matches a row's order_type and whose index matches its
 * order_status. Row buttons and the details screen open dialogs that ok() fills and confirms. The
 * tests then check the returned row maps, which the app edits in place, and poll the lists with
 * shows() until they reload. Several tests also change those maps directly to set up a case before
 * a screen reads them.
 */
package com.oblania.xishibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.InputType;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import com.oblania.bean.User;
import com.oblania.stubserver.StubServer;
import com.oblania.xishibao.adapter.OrderListAdapter;
import com.oblania.xishibao.fragment.AfterSalesFragment;
import com.oblania.xishibao.fragment.OrderFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNumberPicker;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** Commodity orders: the list of a status (OrderFragment), its actions, the details screen and shipping. */
@RunWith(RobolectricTestRunner.class)
public class CommodityOrdersTest extends ScreenTestBase {

	/**
	 * Set by start(), which every test calls first; order() reads both fields.
	 */
	private StubServer server;
	private User me;

	@Test
	public void eachStatusListsItsOrdersPagesAndRefreshes() {
		start();
		// Twelve sale orders at status 1, plus one at status 2 and one rental, so each list must
		// pick only its own type and status.
		for (int i = 1; i <= 12; i++) {
			order("1", "1", "买家" + i);
		}
		order("1", "2", "待付款买家");
		order("2", "1", "租赁买家");
		OrderFragment confirm = list(1, 1);
		// A page holds ten orders, and the last inserted comes first.
		Ui.waitFor(shows(confirm, 10, "买家12"));
		assertEquals(Arrays.asList("收货人：", "买家12", "2024-05-01", "共2件商品", "总额￥300.00", "强制取消", "联系买家",
				"取消", "确认"), Ui.texts(Ui.row(confirm, 0)));
		// On a sale order's goods row the deposit and the rental period stay empty even though the
		// row carries them.
		assertEquals(Arrays.asList("白色婚纱", "租金：", "￥150.00", "X2", "押金", "", "租赁时间", "", ""), goods(Ui.row(confirm, 0)));

		Ui.listView(confirm).onLoadMore();
		// Loading more adds the remaining two orders.
		Ui.waitFor(shows(confirm, 12, "买家12"));
		// Index 11 is the twelfth insert, the one shown first, so after the refresh eleven orders
		// remain at status 1 and the eleventh buyer leads.
		server.table("commodity_order").get(11).put("order_status", "2");
		Ui.listView(confirm).onRefresh();
		// a load-more while the refresh runs is dropped; the next one still brings page 2
		Ui.listView(confirm).onLoadMore();
		Ui.waitFor(shows(confirm, 10, "买家11"));
		Ui.listView(confirm).onLoadMore();
		Ui.waitFor(shows(confirm, 11, "买家11"));

		OrderFragment pay = list(1, 2);
		Ui.waitFor(shows(pay, 2, "待付款买家"));
		// At status 2 the third button is the reminder to pay.
		assertEquals("催款", ((TextView) Ui.row(pay, 0).findViewById(R.id.three_button)).getText().toString());
		OrderFragment rent = list(2, 1);
		Ui.waitFor(shows(rent, 1, "租赁买家"));
		// A rental shows the deposit and the period as start and end joined.
		assertEquals(Arrays.asList("白色婚纱", "租金：", "￥150.00", "X2", "押金", "￥100.00", "租赁时间", "2024-05-02至2024-05-04",
				""), goods(Ui.row(rent, 0)));
	}

	@Test
	public void listActionsMoveTheOrderAndTheListFollows() {
		start();
		Map<String, Object> a = order("1", "1", "甲");
		OrderFragment confirm = list(1, 1);
		Ui.waitFor(shows(confirm, 1, "甲"));
		// Confirming moves the order to status 2, empties the status 1 list and sends the
		// order-number broadcast.
		Ui.row(confirm, 0).findViewById(R.id.three_button).performClick();
		ok(null);
		Ui.waitFor(shows(confirm, 0, null));
		assertEquals("2", a.get("order_status"));
		assertTrue(Ui.broadcasts().contains("update_order_number"));

		Map<String, Object> b = order("1", "2", "乙");
		OrderFragment pay = list(1, 2);
		// The first order now sits at status 2 as well, so this list holds two, the newer one
		// first.
		Ui.waitFor(shows(pay, 2, "乙"));
		Ui.row(pay, 0).findViewById(R.id.two_button).performClick();
		// An empty cancel reason is refused; a filled one stores status "6" together with the
		// reason.
		ok("");
		assertEquals("请填写取消原因", ShadowToast.getTextOfLatestToast());
		ok("买家 不要了");
		Ui.waitFor(shows(pay, 1, "甲"));
		assertEquals("6", b.get("order_status"));
		assertEquals("买家 不要了", b.get("cancel_reason"));
		Ui.row(pay, 0).findViewById(R.id.three_button).performClick();
		ok(null);
		Ui.waitFor(Ui.toast("已提醒买家付款"));
		// The reminder is stored as a message for the buyer, the order's emp_user_id.
		assertEquals("90", server.table("message").get(0).get("user_id"));

		Map<String, Object> c = order("1", "3", "丙");
		OrderFragment ship = list(1, 3);
		Ui.waitFor(shows(ship, 1, "丙"));
		View shipRow = Ui.row(ship, 0);
		shipRow.findViewById(R.id.two_button).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.extended_time)).setText("12");
		ok("路远");
		// An extension of 12 hours is refused by the 1 to 11 rule; 5 is accepted and stored as
		// extend_time.
		assertEquals("可延长时间在1至11个小时,请仔细填写时间！", ShadowToast.getTextOfLatestToast());
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.extended_time)).setText("5");
		ok("路远");
		Ui.waitFor(Ui.toast("已申请延长时间，等待买家确认"));
		assertEquals("5", c.get("extend_time"));

		// one tap: the dialog opens when this order's bond arrives
		shipRow.findViewById(R.id.compulsory_cancellation_button).performClick();
		// The dialog opens only after the bond amount arrives, so the test waits for it to show.
		Ui.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowDialog.getLatestDialog().isShowing();
			}
		});
		assertEquals("当前取消交易会被扣除50.00元保证金，请谨慎操作！", text(ShadowDialog.getLatestDialog(), R.id.conent));
		ok("缺货");
		Ui.waitFor(shows(ship, 0, null));
		assertEquals("6", c.get("order_status"));
		// The 50.00 bond named in the dialog is taken from the seller's user row, which ends at
		// -50.00.
		assertEquals("-50.00", server.table("user").get(0).get("balance"));
	}

	@Test
	public void reviewDeleteAndDepositReturnFromTheLists() {
		start();
		Map<String, Object> d = order("1", "7", "丁");
		OrderFragment review = list(1, 7);
		Ui.waitFor(shows(review, 1, "丁"));
		Ui.row(review, 0).findViewById(R.id.three_button).performClick();
		ok("爽快的买家");
		// A review needs a rating; praise is stored as level "5" together with the buyer, the
		// order type and the text.
		assertEquals("请选择评价", ShadowToast.getTextOfLatestToast());
		((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.praise_btn)).setChecked(true);
		ok("爽快的买家");
		Ui.waitFor(Ui.toast("评价成功"));
		Map<String, Object> eval = server.table("buyer_eval").get(0);
		assertEquals(Arrays.asList("90", "5", "1", "爽快的买家"), Arrays.asList(eval.get("emp_user_id"), eval.get("level"),
				eval.get("order_type"), eval.get("content")));
		// On a status 7 row the second button deletes the order from the table.
		Ui.row(review, 0).findViewById(R.id.two_button).performClick();
		ok(null);
		Ui.waitFor(shows(review, 0, null));
		assertFalse(server.table("commodity_order").contains(d));

		Map<String, Object> e = order("2", "8", "戊");
		// A rental waiting for a deposit return of 20.00: the dialog is prefilled with that
		// amount, and confirming sets is_return to "1" and hides the button.
		e.put("is_return", "0");
		e.put("apply_return_deposit", "apply");
		e.put("returnPrice", "20.00");
		final OrderFragment done = list(2, 8);
		Ui.waitFor(shows(done, 1, "戊"));
		Ui.row(done, 0).findViewById(R.id.three_button).performClick();
		assertEquals("20.00", text(ShadowDialog.getLatestDialog(), R.id.fill_edit));
		ok(null);
		Ui.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Ui.row(done, 0).findViewById(R.id.three_button).getVisibility() == View.GONE;
			}
		});
		assertEquals("1", e.get("is_return"));

		// the review opened after a cancelled deposit return takes text, without the deposit
		Map<String, Object> g = order("2", "7", "辛");
		g.putAll(Ui.row("is_return", "0", "apply_return_deposit", "apply", "returnPrice", "20.00"));
		OrderFragment rentReview = list(2, 7);
		Ui.waitFor(shows(rentReview, 1, "辛"));
		View row = Ui.row(rentReview, 0);
		// Checked both from the list row and from the details screen.
		assertReviewTakesText(row.findViewById(R.id.two_button), row.findViewById(R.id.three_button));
		CommodityOrederDetailsActivity details = details(2, 7, g);
		assertReviewTakesText(details.findViewById(R.id.order_state_select_one),
				details.findViewById(R.id.order_state_select_two));
		// Confirming the details review without a rating is refused.
		ok("按时归还");
		assertEquals("请选择评价", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * After the deposit dialog is opened and cancelled, the review dialog's field must be empty
	 * and take multi-line text, not the deposit's prefilled amount.
	 */
	private static void assertReviewTakesText(View deposit, View review) {
		deposit.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel_operation).performClick();
		review.performClick();
		EditText comment = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.fill_edit);
		assertEquals(Arrays.asList("", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE),
				Arrays.<Object>asList(comment.getText().toString(), comment.getInputType()));
	}

	@Test
	public void afterSalesOrdersRefundOrGoToArbitration() {
		start();
		Map<String, Object> sale = order("1", "9", "己");
		Map<String, Object> rent = order("2", "9", "庚");
		OrderFragment afterSales = list(1, 9);
		Ui.waitFor(shows(afterSales, 1, "己"));
		View r = Ui.row(afterSales, 0);
		r.findViewById(R.id.three_button).performClick();
		ok(null);
		Ui.waitFor(Ui.toast("操作成功"));
		// Refunding a sale in after-sales sets its status to "17".
		assertEquals("17", sale.get("order_status"));
		r.findViewById(R.id.two_button).performClick();
		// Arbitration starts with the order id, the buyer id and type 1, for sales and rentals
		// alike.
		assertArbitration(shadowOf(afterSales.getActivity()).getNextStartedActivity(), sale);

		CommodityOrederDetailsActivity details = details(2, 9, rent);
		details.findViewById(R.id.order_state_select_one).performClick();
		assertArbitration(shadowOf(details).getNextStartedActivity(), rent);

		AfterSalesFragment all = host(new AfterSalesFragment());
		// The after-sales list holds both orders whatever their type, the later insert first.
		Ui.waitFor(shows(all, 2, "庚"));
		// pages of ten: the second brings the two after them; an empty refresh empties the list
		for (int i = 0; i < 10; i++) {
			order("1", "9", "癸" + i);
		}
		Ui.listView(all).onRefresh();
		Ui.waitFor(shows(all, 10, "癸9"));
		Ui.listView(all).onLoadMore();
		Ui.waitFor(shows(all, 12, "癸9"));
		server.table("commodity_order").clear();
		Ui.listView(all).onRefresh();
		Ui.waitFor(shows(all, 0, null));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void detailsShowGoodsBuyerAmountsLogisticsAndOpenTheChat() {
		start();
		Map<String, Object> o = order("1", "4", "李四");
		o.put("fre_price", "10.00");
		o.put("allprice", "310.00");
		o.put("receive_address", "杭州市西湖区");
		// Freight, total, address, a delivery picture and a specification list, for the details
		// screen to show.
		o.put("deliverPictureList", Arrays.asList(Ui.row("url", "ship.jpg")));
		((Map<String, Object>) ((List<?>) o.get("produceList")).get(0)).put("ProduceTypeList", Arrays.asList(Ui.row(
				"produce_type_name", "颜色", "childrenlist", Arrays.asList(Ui.row("produce_type_children_name", "白色")))));
		// Two log rows become the tracking steps, in insertion order.
		server.insert("log", Ui.row("order_id", o.get("order_id"), "time", "2024-05-02 09:00", "context", "已揽件"));
		server.insert("log", Ui.row("order_id", o.get("order_id"), "time", "2024-05-03 18:00", "context", "派送中"));
		OrderFragment receive = list(1, 4);
		Ui.waitFor(shows(receive, 1, "李四"));
		// The list has a header, so the first order sits at position 1.
		Ui.listView(receive).performItemClick(null, 1, 1);
		Intent open = shadowOf(receive.getActivity()).getNextStartedActivity();
		CommodityOrederDetailsActivity screen = loaded(Robolectric.buildActivity(CommodityOrederDetailsActivity.class, open)
				.setup().get());

		assertEquals("待收货", Ui.text(screen, R.id.order_text));
		assertEquals("收货人：李四", Ui.text(screen, R.id.consignee));
		assertEquals("收货地址：杭州市西湖区", Ui.text(screen, R.id.receiving_address));
		assertEquals("订单金额 (含运费)￥310.00", Ui.text(screen, R.id.allprice));
		assertEquals("运费：10.00", Ui.text(screen, R.id.freight_title));
		ListView goods = (ListView) screen.findViewById(R.id.order_in_commodity_details_listview);
		// The details goods row shows the specification as name:value, and the rental fields stay
		// empty for a sale.
		assertEquals(Arrays.asList("白色婚纱", "颜色:白色", "", "￥150.00", "X2", "租金：", "", "", "押金", "", "租赁时间", ""),
				Ui.texts(goods.getAdapter().getView(0, null, goods)));
		ListView steps = (ListView) screen.findViewById(R.id.ptr_order_tracking_list);
		assertEquals(Arrays.asList("已揽件", "2024-05-02 09:00"), Ui.texts(steps.getAdapter().getView(0, null, steps)));
		assertEquals(Arrays.asList("派送中", "2024-05-03 18:00"), Ui.texts(steps.getAdapter().getView(1, null, steps)));
		assertEquals(1, ((android.widget.GridView) screen.findViewById(R.id.ptr_order_tracking_gridview)).getAdapter().getCount());

		screen.findViewById(R.id.order_state_select_three).performClick();
		Intent chat = shadowOf(screen).getNextStartedActivity();
		assertEquals("io.rong.imkit.PRIVATE_CHAT", chat.getAction());
		assertEquals("90", chat.getStringExtra("targetId"));
		// The third button opens a private chat with the buyer's id as target and the consignee as
		// title.
		assertEquals("李四", chat.getStringExtra("title"));
	}

	@Test
	public void detailsChangeFreightConsigneeDeliveryThenConfirmAndTheListFollows() {
		start();
		Map<String, Object> o = order("1", "1", "李四");
		o.put("fre_price", "10.00");
		OrderFragment confirm = list(1, 1);
		Ui.waitFor(shows(confirm, 1, "李四"));
		final CommodityOrederDetailsActivity screen = details(1, 1, o);

		screen.findViewById(R.id.ed_freight).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.freight)).setText("0");
		// Freight 0 is written back to the row; reopened, the stored 300.00 total that included
		// 10.00 freight shows 290.00.
		ok(null);
		Ui.waitFor(shows(screen, R.id.freight_title, "运费：0"));
		assertEquals("0", o.get("fre_price"));
		// the total follows the freight when the details are opened again
		assertEquals("订单金额 (含运费)￥290.00", Ui.text(details(1, 1, o), R.id.allprice));
		screen.findViewById(R.id.ed_consignee).performClick();
		ok("王五");
		Ui.waitFor(shows(screen, R.id.consignee, "收货人：王五"));
		assertEquals("王五", o.get("receive_username"));
		screen.findViewById(R.id.edit_distribution_mode).performClick();
		Ui.waitFor(shows(ShadowDialog.getLatestDialog(), R.id.radioButton2, "同城配送"));
		((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.radioButton2)).setChecked(true);
		ok(null);
		Ui.waitFor(shows(screen, R.id.distribution_name, "同城配送"));
		// The second delivery method is stored as distribution_id "2".
		assertEquals("2", o.get("distribution_id"));
		// a server with one delivery method: the dialog offers that one alone
		server.table("distribution").subList(1, 3).clear();
		screen.findViewById(R.id.edit_distribution_mode).performClick();
		Ui.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowDialog.getLatestDialog().findViewById(R.id.radioButton2).getVisibility() == View.GONE;
			}
		});
		assertEquals("快递", text(ShadowDialog.getLatestDialog(), R.id.radioButton1));
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel_operation).performClick();

		// Confirming from the details closes them, sets status 2, sends both broadcasts, and the
		// list empties.
		screen.findViewById(R.id.order_state_select_two).performClick();
		ok(null);
		Ui.waitFor(Ui.finishing(screen));
		assertEquals("2", o.get("order_status"));
		assertTrue(Ui.broadcasts().containsAll(Arrays.asList("update_order_number", "details_update_order")));
		Ui.waitFor(shows(confirm, 0, null));
	}

	@Test
	public void shipFromTheListNeedsACourierAndANumber() {
		start();
		Map<String, Object> o = order("1", "3", "李四");
		OrderFragment ship = list(1, 3);
		Ui.waitFor(shows(ship, 1, "李四"));
		Ui.row(ship, 0).findViewById(R.id.three_button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_select_photo).performClick();
		Intent open = shadowOf(ship.getActivity()).getNextStartedActivity();
		// Shipping from the list starts the logistics screen with editOrder 0.
		assertEquals(0, open.getIntExtra("editOrder", -1));
		final ReleaseLogisticsActivity screen = Robolectric.buildActivity(ReleaseLogisticsActivity.class, open).setup().get();
		Ui.waitFor(Ui.toast("操作成功"));

		// Saving needs a courier first, then a number.
		Ui.right(screen, R.id.release_logistics_tbr);
		assertEquals("请选择快递公司!", ShadowToast.getTextOfLatestToast());
		pickCourier(screen, 0);
		assertEquals("顺丰速运", Ui.text(screen, R.id.courier_company));
		Ui.right(screen, R.id.release_logistics_tbr);
		assertEquals("请填写快递单号", ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.courier_number)).setText(" SF1001 ");
		Ui.right(screen, R.id.release_logistics_tbr);
		Ui.waitFor(Ui.finishing(screen));
		// The number is stored without its surrounding spaces, with the courier's code, and the
		// order moves to status 4.
		assertEquals(Arrays.asList("shunfeng", "SF1001", "4"), Arrays.asList(o.get("com"), o.get("awb_num"), o.get("order_status")));
		Ui.waitFor(shows(ship, 0, null));

		Map<String, Object> photos = order("1", "3", "赵六");
		Ui.listView(ship).onRefresh();
		Ui.waitFor(shows(ship, 1, "赵六"));
		// The change broadcast with status 4 moves the row out of the shipping list, and the
		// server row reads status 4 afterwards.
		ship.getActivity().sendBroadcast(new Intent(OrderFragment.ACTION_CHANGED_ORDER)
				.putExtra("orderId", (String) photos.get("order_id")).putExtra("order_status", "4"));
		Ui.waitFor(shows(ship, 0, null));
		assertEquals("4", photos.get("order_status"));
	}

	@Test
	public void changeTheShipmentFromTheDetailsClosesThem() {
		start();
		Map<String, Object> o = order("2", "4", "李四");
		o.put("com", "yunda");
		o.put("awb_num", "YD7");
		final CommodityOrederDetailsActivity details = details(2, 4, o);
		details.findViewById(R.id.order_state_select_two).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_select_photo).performClick();
		Intent open = shadowOf(details).getNextStartedActivity();
		final ReleaseLogisticsActivity screen = Robolectric.buildActivity(ReleaseLogisticsActivity.class, open).setup().get();
		// The existing courier and number are shown prefilled.
		Ui.waitFor(shows(screen, R.id.courier_number, "YD7"));
		assertEquals("韵达快递", Ui.text(screen, R.id.courier_company));
		((EditText) screen.findViewById(R.id.courier_number)).setText("YD8");
		Ui.right(screen, R.id.release_logistics_tbr);
		Ui.waitFor(Ui.finishing(details));
		assertEquals(Arrays.asList("yunda", "YD8"), Arrays.asList(o.get("com"), o.get("awb_num")));
		// Changing only the shipment closes the details without the order-number broadcast.
		assertFalse(Ui.broadcasts().contains("update_order_number"));
	}

	// ---------------------------------------------------------------- helpers

	private void start() {
		server = Ui.server();
		me = Ui.signIn(server);
	}

	private Map<String, Object> order(String type, String status, String buyer) {
		// The returned map is the stored row, so tests and screens see the same changes; the
		// order_id read later comes from that row.
		return server.insert("commodity_order", Ui.row("order_type", type, "order_status", status, "ser_user_id",
				me.getUser_id(), "emp_user_id", "90", "receive_username", buyer, "order_time", "2024-05-01 10:30:00",
				"allprice", "300.00", "produce_num", 2, "produceList", new ArrayList<Object>(Arrays.asList(Ui.row("title",
						"白色婚纱", "price", "150.00", "produce_num", "2", "deposit", "100.00", "start_time",
						"2024-05-02", "end_time", "2024-05-04")))));
	}

	private static <F extends Fragment> F host(F fragment) {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// commitNow attaches the fragment before the method returns, so its list exists at once.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		return fragment;
	}

	private static OrderFragment list(int initOrder, int index) {
		OrderFragment fragment = new OrderFragment();
		// initOrder selects the order_type and index the order_status shown.
		fragment.setInitOrder(initOrder);
		fragment.setIndex(index);
		return host(fragment);
	}

	/** The texts of the first goods row of an order row. */
	private static List<String> goods(View orderRow) {
		ListView goods = (ListView) orderRow.findViewById(R.id.commodity_details_listview);
		return Ui.texts(goods.getAdapter().getView(0, null, goods));
	}

	/** The list holds count orders, the first one for this buyer. */
	private static Callable<Boolean> shows(final Fragment fragment, final int count, final String firstBuyer) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				OrderListAdapter rows = (OrderListAdapter) ((HeaderViewListAdapter) Ui.listView(fragment).getAdapter())
						.getWrappedAdapter();
				// A count of 0 skips the buyer check, so firstBuyer may then be null.
				return rows.data.size() == count && (count == 0 || rows.data.get(0).getReceive_username().equals(firstBuyer));
			}
		};
	}

	private static Callable<Boolean> shows(final Object window, final int id, final String text) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// One condition serves both dialogs and activities.
				View view = window instanceof Dialog ? ((Dialog) window).findViewById(id) : ((Activity) window).findViewById(id);
				return ((TextView) view).getText().toString().equals(text);
			}
		};
	}

	private CommodityOrederDetailsActivity details(int initOrder, int index, Map<String, Object> order) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommodityOrederDetailsActivity.class)
				.putExtra("initOrder", initOrder).putExtra("index", index).putExtra("order_id", (String) order.get("order_id"));
		return loaded(Robolectric.buildActivity(CommodityOrederDetailsActivity.class, intent).setup().get());
	}

	private static CommodityOrederDetailsActivity loaded(CommodityOrederDetailsActivity screen) {
		// The shop name showing is the sign that the details have loaded.
		Ui.waitFor(shows(screen, R.id.shop_name, "喜事宝婚庆"));
		return screen;
	}

	/** Types the text (unless null) into the dialog's field and presses its OK. */
	private static void ok(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (text != null) {
			((EditText) dialog.findViewById(R.id.fill_edit)).setText(text);
		}
		// A null text leaves the field as it is, for dialogs that have no text to enter.
		dialog.findViewById(R.id.finished_select).performClick();
	}

	private static void pickCourier(Activity screen, int position) {
		screen.findViewById(R.id.nickname_layout).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		NumberPicker picker = (NumberPicker) popup.findViewById(R.id.releasePicker);
		((ShadowNumberPicker) Shadow.extract(picker)).getOnValueChangeListener().onValueChange(picker, 4, position);
	}

	private static void assertArbitration(Intent intent, Map<String, Object> order) {
		assertEquals(AddArbitrationOrderActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(Arrays.asList(order.get("order_id"), "90", 1), Arrays.asList(intent.getStringExtra("orderId"),
				intent.getStringExtra("empUserId"), intent.getIntExtra("type", 0)));
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

}
