/*
 * Robolectric tests of the money screens: the balance and its paged history, withdrawal requests,
 * bank card binding and the bond payment. Each test gets a fresh StubServer from Ui.server and
 * signs in. signInWithBalance writes a balance into the server's user row and copies that row
 * through Gson into JobnewApplication.user, so server and app start with the same amount. The
 * tests drive the screens through Ui helpers and check both the views and the rows left in the
 * server's tables. pickFirstBank opens the bank popup and moves its NumberPicker to value 0; popup
 * returns the application's latest popup window.
 */
package com.oblania.xishibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.oblania.app.JobnewApplication;
import com.oblania.bean.User;
import com.oblania.pay.PayService;
import com.oblania.stubserver.StubServer;
import com.oblania.widget.PullToRefreshAndLoadMoreListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MoneyScreensTest extends ScreenTestBase {

	@Test
	public void balanceShowsAmountAndPagedHistory() {
		StubServer server = Ui.server();
		Map<String, Object> user = signInWithBalance(server, "88.00");
		// Twelve rows make two pages, ten on the first load and two more after load-more. Even i
		// gets status 1 and odd i status 0.
		for (int i = 1; i <= 12; i++) {
			server.insert("expenditure", Ui.row("user_id", user.get("user_id"), "price", i + ".00", "status",
					i % 2 == 0 ? "1" : "0", "content", "明细" + i, "create_time", "2024-05-" + (10 + i) + " 09:30:00"));
		}
		BalanceActicity screen = Robolectric.setupActivity(BalanceActicity.class);
		assertEquals("￥88.00", Ui.text(screen, R.id.balance_text));
		final PullToRefreshAndLoadMoreListView list = (PullToRefreshAndLoadMoreListView) screen
				.findViewById(R.id.ptr_balance_list);
		// The list wraps its adapter for header and footer views, so rows are read from the
		// wrapped adapter, where position 0 is the first data row.
		final ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		Ui.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Rows come newest first, so the wait ends only when the first page is loaded and
				// row 0 is 明细12.
				return rows.getCount() == 10 && Ui.texts(rows.getView(0, null, list)).contains("明细12");
			}
		});
		// Status 1 shows a plus sign and status 0 a minus: item 12 (even, status 1) shows +12.00
		// and item 11 (odd, status 0) shows -11.00. The date column drops the time of day.
		assertEquals(Arrays.asList("明细12", "2024-05-22", "+12.00"), Ui.texts(rows.getView(0, null, list)));
		assertEquals(Arrays.asList("明细11", "2024-05-21", "-11.00"), Ui.texts(rows.getView(1, null, list)));

		list.onLoadMore();
		Ui.waitFor(Ui.rows(screen, R.id.ptr_balance_list, 12));
		// Row 11, the last of twelve, is the oldest: 明细1, odd, so -1.00.
		assertEquals(Arrays.asList("明细1", "2024-05-11", "-1.00"), Ui.texts(rows.getView(11, null, list)));
		list.onRefresh();
		// Refresh reloads from the first page, so the count falls back from 12 to 10.
		Ui.waitFor(Ui.rows(screen, R.id.ptr_balance_list, 10));

		// the withdrawal result screen's button closes the balance too
		Ui.clickText(screen, "申请提现");
		assertEquals(ApplicationWithdrawalsActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		WithdrawalsActivity result = Robolectric.setupActivity(WithdrawalsActivity.class);
		Ui.right(result, R.id.withdrawals_topBar);
		Ui.waitFor(Ui.finishing(screen));
	}

	@Test
	public void withdrawalWithinBalanceShowsServerMessage() {
		StubServer server = Ui.server();
		Map<String, Object> user = signInWithBalance(server, "100.00");
		ApplicationWithdrawalsActivity screen = Robolectric.setupActivity(ApplicationWithdrawalsActivity.class);
		Ui.type(screen, R.id.price, "30");
		// The top bar's right action submits the typed amount.
		Ui.right(screen, R.id.topBar);
		Ui.waitFor(Ui.finishing(screen));

		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(WithdrawalsActivity.class.getName(), next.getComponent().getClassName());
		WithdrawalsActivity result = Robolectric.buildActivity(WithdrawalsActivity.class, next).setup().get();
		assertEquals("提现申请已提交", Ui.text(result, R.id.message_text));
		// A 30 withdrawal from 100.00 leaves 70.00 in the server's user row and is recorded as a
		// 30.00 expenditure row.
		assertEquals("70.00", user.get("balance"));
		assertEquals("30.00", server.table("expenditure").get(0).get("price"));
	}

	@Test
	public void withdrawalOverBalanceEmptyOrZeroIsRefused() {
		StubServer server = Ui.server();
		Map<String, Object> user = signInWithBalance(server, "100.00");
		ApplicationWithdrawalsActivity screen = Robolectric.setupActivity(ApplicationWithdrawalsActivity.class);
		Ui.right(screen, R.id.topBar);
		// The checks run on the app side in the order shown: empty, not a number, over the
		// balance, then zero.
		assertEquals("请填写提现金额", ShadowToast.getTextOfLatestToast());
		Ui.type(screen, R.id.price, ".");
		Ui.right(screen, R.id.topBar);
		assertEquals("请填写正确的提现金额", ShadowToast.getTextOfLatestToast());
		Ui.type(screen, R.id.price, "100.5");
		Ui.right(screen, R.id.topBar);
		// 100.5 is over the app's balance of 100.00; the message prints that balance as a double,
		// 100.0.
		assertEquals("余额不足,当前余额100.0", ShadowToast.getTextOfLatestToast());
		Ui.type(screen, R.id.price, "0");
		Ui.right(screen, R.id.topBar);
		assertEquals("提现金额不能为0", ShadowToast.getTextOfLatestToast());
		// None of the refused amounts reached the server.
		assertTrue(server.table("expenditure").isEmpty());

		// the balance the app holds is older than the server's: the server refuses
		user.put("balance", "20.00");
		// 50 passes the local check against the app's 100.00, so only the server's 20.00 can
		// refuse it; that refusal arrives as an answer, so its toast is waited for.
		Ui.type(screen, R.id.price, "50");
		Ui.right(screen, R.id.topBar);
		Ui.waitFor(Ui.toast("余额不足"));
		assertFalse(screen.isFinishing());
		// The server row keeps its 20.00 after refusing.
		assertEquals("20.00", user.get("balance"));
	}

	@Test
	public void bankCardIsStoredAndShownAgain() {
		StubServer server = Ui.server();
		Ui.signIn(server);
		BoundBankCardActivity screen = Robolectric.setupActivity(BoundBankCardActivity.class);
		// The first bank in the picker is 中国工商银行, as the next assertion shows.
		pickFirstBank(screen);
		assertEquals("中国工商银行", Ui.text(screen, R.id.bank_name));
		Ui.type(screen, R.id.card_number, "6222020200001234567");
		Ui.type(screen, R.id.card_username, "张三");
		Ui.type(screen, R.id.open_bank, "北京西单支行");
		Ui.clickText(screen, "提交");
		Ui.waitFor(Ui.finishing(screen));
		Map<String, Object> card = server.table("bank_card").get(0);
		assertEquals("中国工商银行", card.get("bank"));
		assertEquals("北京西单支行", card.get("open_bank"));
		assertEquals("张三", card.get("card_username"));

		// A new screen loads the saved card from the server, so the number appears only after that
		// answer and is waited for.
		BoundBankCardActivity again = Robolectric.setupActivity(BoundBankCardActivity.class);
		Ui.waitFor(Ui.shows(again, R.id.card_number, "6222020200001234567"));
		assertEquals("中国工商银行", Ui.text(again, R.id.bank_name));
		assertEquals("北京西单支行", Ui.text(again, R.id.open_bank));
	}

	@Test
	public void bankCardWithMissingFieldIsRefusedAndRefusedSubmitCanBeRetried() {
		StubServer server = Ui.server();
		Ui.signIn(server);
		BoundBankCardActivity screen = Robolectric.setupActivity(BoundBankCardActivity.class);
		// With nothing filled, the bank check fires first.
		Ui.clickText(screen, "提交");
		assertEquals("请选择银行!", ShadowToast.getTextOfLatestToast());
		pickFirstBank(screen);
		Ui.type(screen, R.id.card_username, "张三");
		Ui.type(screen, R.id.open_bank, "北京西单支行");
		Ui.clickText(screen, "提交");
		assertEquals("请填写卡号!", ShadowToast.getTextOfLatestToast());
		Ui.type(screen, R.id.card_number, "6222020200001234567");
		// With the card number now filled and the branch cleared, the branch check comes after the
		// card number check.
		Ui.type(screen, R.id.open_bank, "");
		Ui.clickText(screen, "提交");
		assertEquals("请填写开户行!", ShadowToast.getTextOfLatestToast());
		assertTrue(server.table("bank_card").isEmpty());

		// a card bound at a bank the server no longer takes: unchanged, then refused, then moved
		server.table("bank_card").add(Ui.row("id", "1", "user_id", JobnewApplication.user.getUser_id(),
				"bank", "某某银行", "open_bank", "某支行", "card_number", "1234", "card_username", "张三"));
		screen = Robolectric.setupActivity(BoundBankCardActivity.class);
		Ui.waitFor(Ui.shows(screen, R.id.bank_name, "某某银行"));
		Ui.clickText(screen, "提交");
		assertEquals("没有做任何修改!", ShadowToast.getTextOfLatestToast());
		Ui.type(screen, R.id.card_number, "5678");
		Ui.clickText(screen, "提交");
		// Changing only the number passes the local checks; the server refuses the bank and the
		// screen stays open.
		Ui.waitFor(Ui.toast("不支持该银行"));
		assertFalse(screen.isFinishing());
		pickFirstBank(screen);
		Ui.clickText(screen, "提交");
		Ui.waitFor(Ui.finishing(screen));
		// The existing row is updated in place: still row 0, now with the picked bank and the new
		// number.
		assertEquals("中国工商银行", server.table("bank_card").get(0).get("bank"));
		assertEquals("5678", server.table("bank_card").get(0).get("card_number"));
	}

	@Test
	public void bondPriceComesFromServerAndItsPaymentAnswersUnpaid() throws Exception {
		StubServer server = Ui.server();
		Ui.signIn(server);
		EmployerGuaranteeActivity guarantee = Robolectric.setupActivity(EmployerGuaranteeActivity.class);
		// The bond amount comes from the server, so the test waits until the screen shows it.
		Ui.waitFor(Ui.shows(guarantee, R.id.bond, "￥1000.00"));
		Ui.clickText(guarantee, "立即缴纳");
		Intent intent = shadowOf(guarantee).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), intent.getComponent().getClassName());
		PayActivity pay = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
		// PayActivity shows the price passed to it through the intent from the guarantee screen.
		assertEquals("￥1000.00", Ui.text(pay, R.id.price));

		Ui.clickText(pay, "确认支付");
		assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
		assertFalse(pay.isFinishing());
		assertFalse(guarantee.isFinishing());
		// An unpaid answer leaves bond_paid unset on the user row.
		assertNull(server.table("user").get(0).get("bond_paid"));

		// a payment the service confirms closes both screens
		Field paid = PayService.class.getDeclaredField("paid");
		// paid is a private static field of PayService, set by reflection so the next payment
		// reports success; the finally block sets it back to false so later tests see unpaid
		// again.
		paid.setAccessible(true);
		paid.set(null, true);
		try {
			Ui.clickText(pay, "确认支付");
		} finally {
			paid.set(null, false);
		}
		// The guarantee screen finishes later than the click returns, hence the wait; the pay
		// screen is checked after it.
		Ui.waitFor(Ui.finishing(guarantee));
		assertTrue(pay.isFinishing());
	}

	/** Signs in with the balance on the server and in the app; @return the server's user row */
	private static Map<String, Object> signInWithBalance(StubServer server, String balance) {
		Ui.signIn(server);
		// Row 0 is the user Ui.signIn added. The same map is returned, and tests put into it to
		// change the server's balance later.
		Map<String, Object> user = server.table("user").get(0);
		user.put("balance", balance);
		Gson gson = new Gson();
		// Round-tripping the row through JSON builds a User with the same fields, including the
		// new balance.
		JobnewApplication.user = gson.fromJson(gson.toJson(user), User.class);
		return user;
	}

	private static void pickFirstBank(Activity screen) {
		final View row = screen.findViewById(R.id.add_bank_layout);
		Ui.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The row is clicked on each poll only while no popup is showing, since a click
				// with the popup open acts on it, as the closing click below does.
				if (popup() == null || !popup().isShowing()) {
					row.performClick();
				}
				return popup() != null && popup().isShowing();
			}
		});
		NumberPicker picker = (NumberPicker) popup().getContentView().findViewById(R.id.releasePicker);
		// the picker opens on its fifth bank; the user turns it to the first
		shadowOf(picker).getOnValueChangeListener().onValueChange(picker, picker.getValue(), 0);
		// Clicking the row again with the popup open applies the picked bank, which the callers
		// then see in bank_name.
		row.performClick();
	}

	private static PopupWindow popup() {
		// Null until the application has shown a popup.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}
}
