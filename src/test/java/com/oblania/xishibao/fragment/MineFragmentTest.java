/*
 * Tests the provider's mine page inside MainActivity against a stub server. It covers the
 * shop-opening checklist, the certification states, the open shop's order counts and entry
 * buttons, the paged service order screen, and a sub-account logging in. Each test opens the page
 * through openMine, which keeps the controller so the @After hook can destroy it. Server rows are
 * changed between broadcasts to show that the page reloads what the server now holds.
 */
package com.oblania.xishibao.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.bryant.utils.StringUtils;
import com.oblania.app.JobnewApplication;
import com.oblania.bean.User;
import com.oblania.stubserver.StubServer;
import com.oblania.xishibao.ArbitrationListActivity;
import com.oblania.xishibao.BalanceActicity;
import com.oblania.xishibao.CertificationActivity;
import com.oblania.widget.PullToRefreshAndLoadMoreListView;
import com.oblania.xishibao.CommodityManagementActivity;
import com.oblania.xishibao.DeviceImages;
import com.oblania.xishibao.EmployerGuaranteeActivity;
import com.oblania.xishibao.MainActivity;
import com.oblania.xishibao.MainActivityTest;
import com.oblania.xishibao.MyServiceOrderActivity;
import com.oblania.xishibao.OrderListTabActivity;
import com.oblania.xishibao.R;
import com.oblania.xishibao.ScreenTestBase;
import com.oblania.xishibao.ServiceManagementActivity;
import com.oblania.xishibao.SkillSettingActivity;
import com.oblania.xishibao.StoreActivity;
import com.oblania.xishibao.Ui;
import com.oblania.xishibao.WorkManagementActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest extends ScreenTestBase {

	/**
	 * Set by openMine or by a test that builds MainActivity itself, and left null if a test opens
	 * no activity.
	 */
	private ActivityController<MainActivity> controller;

	@After
	public void close() {
		if (controller != null) {
			// Destroying the activity runs its teardown, so the page's broadcast receivers do not
			// outlive the test.
			controller.destroy();
		}
	}

	private MainActivity openMine(User user) throws Exception {
		// The controller is stored in the field before anything else, so the @After hook destroys
		// it even when the test fails later.
		controller = MainActivityTest.open(user, 1);
		return controller.get();
	}

	private static void waitText(final MainActivity main, final int id, final String text) {
		Ui.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The view can be null until the fragment has built its page, and isShown also
				// requires every parent to be visible.
				View view = main.findViewById(id);
				return view != null && view.isShown() && text.equals(((TextView) view).getText().toString());
			}
		});
	}

	/** What a provider does to open the shop: certified, bond paid, shop summary written. */
	private static void openShop(StubServer server, User user) {
		// A certification with status "2" counts as passed. Status "1" shows as in review and "3"
		// as failed, as the next test checks.
		server.insert("certification", Ui.row("user_id", user.getUser_id(), "status", "2", "check_type", "1", "content", ""));
		// The signed-in owner and the shop are the first rows of their tables, so row 0 is changed
		// in place.
		server.table("user").get(0).put("bond_paid", true);
		server.table("shop").get(0).put("shop_summary", "专业婚庆");
	}

	private static Intent click(MainActivity main, int id) {
		main.findViewById(id).performClick();
		// Returns null when the click started no screen, as for the verified phone and the
		// certification in review.
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void newAccountSeesTheChecklistUntilTheShopIsOpened() throws Exception {
		StubServer server = Ui.server();
		User user = Ui.signIn(server);
		MainActivity main = openMine(user);
		// With no certification row, the certification button offers to certify while the phone
		// shows as verified.
		waitText(main, R.id.certification_btn, "未认证");
		assertEquals("已认证", Ui.text(main, R.id.phone_btn));
		assertEquals("去加入", Ui.text(main, R.id.employer_guarantee_btn));
		assertEquals("去完善", Ui.text(main, R.id.shop_btn));
		main.findViewById(R.id.goto_shop_btn).performClick();
		// The open-shop button refuses with a toast until every checklist item is done.
		assertEquals("请完善以上几项开店资料", ShadowToast.getTextOfLatestToast());
		Intent certify = click(main, R.id.certification_btn);
		assertEquals(CertificationActivity.class.getName(), certify.getComponent().getClassName());
		assertEquals("0", certify.getStringExtra("tagNum"));
		assertEquals(EmployerGuaranteeActivity.class.getName(),
				click(main, R.id.employer_guarantee_btn).getComponent().getClassName());
		assertEquals(StoreActivity.class.getName(), click(main, R.id.shop_btn).getComponent().getClassName());
		assertNull(click(main, R.id.phone_btn));

		openShop(server, user);
		main.sendBroadcast(new Intent(MineFragment.ACTION_UPDATE_LOGIN_SHOP));
		waitText(main, R.id.shop_name, "喜事宝婚庆");
		// Once the shop is open, the balance shows with a currency sign and two decimals, here
		// 0.00.
		assertEquals("余额: ￥0.00", Ui.text(main, R.id.balance_text));
	}

	@Test
	public void certificationInReviewOrRejectedShowsItsState() throws Exception {
		StubServer server = Ui.server();
		User user = Ui.signIn(server);
		// insert returns the stored row itself, so changing c later changes what the server serves
		// after the broadcast.
		Map<String, Object> c = server.insert("certification",
				Ui.row("user_id", user.getUser_id(), "status", "1", "check_type", "2", "content", ""));
		MainActivity main = openMine(user);
		waitText(main, R.id.certification_btn, "认证中");
		assertNull(click(main, R.id.certification_btn));

		c.put("status", "3");
		c.put("content", "照片不清晰");
		main.sendBroadcast(new Intent(MineFragment.ACTION_UPDATE_LOGIN_SHOP));
		waitText(main, R.id.certification_btn, "认证失败");
		Intent again = click(main, R.id.certification_btn);
		assertEquals("2", again.getStringExtra("tagNum"));
		assertEquals("照片不清晰", again.getStringExtra("explain"));
	}

	@Test
	public void openShopShowsOrderCountsAndEachEntryOpensItsScreen() throws Exception {
		StubServer server = Ui.server();
		User user = Ui.signIn(server);
		openShop(server, user);
		// Two buy orders (type 1) with status 1 and one lease order (type 2) with status 4 feed
		// the counts checked below.
		for (String[] o : new String[][] { { "1", "1" }, { "1", "1" }, { "2", "4" } }) {
			server.insert("commodity_order", Ui.row("order_type", o[0], "order_status", o[1], "ser_user_id", user.getUser_id()));
		}
		final MainActivity main = openMine(user);
		waitText(main, R.id.buy_orders_confirmed_number, "2");
		assertEquals("1", Ui.text(main, R.id.lease_orders_waiting_to_return_number));
		// A count of zero hides its badge instead of showing 0.
		assertEquals(View.GONE, main.findViewById(R.id.buy_orders_wait_for_payment_number).getVisibility());
		Ui.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return main.findViewById(R.id.service_layout).getVisibility() == View.GONE;
			}
		});

		// the login broadcast shows the shop page again, in place of its receivers too
		final View shown = main.findViewById(R.id.buy_orders_confirmed_number);
		main.sendBroadcast(new Intent(MineFragment.ACTION_UPDATE_LOGIN_SHOP));
		Ui.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return main.findViewById(R.id.buy_orders_confirmed_number) != shown;
			}
		});
		waitText(main, R.id.buy_orders_confirmed_number, "2");
		for (String action : new String[] { MineFragment.ACTION_UPDATE_ORDER_NUMBER, MineFragment.ACTION_UPDATE }) {
			// After the rebuild, each action has exactly one receiver, so the old page's receivers
			// were replaced, not added to.
			assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(action)).size());
		}
		server.insert("commodity_order", Ui.row("order_type", "1", "order_status", "1", "ser_user_id", user.getUser_id()));
		main.sendBroadcast(new Intent(MineFragment.ACTION_UPDATE_ORDER_NUMBER));
		// A third buy order with status 1 raises the confirmed count from 2 to 3 once the
		// order-number broadcast arrives.
		waitText(main, R.id.buy_orders_confirmed_number, "3");

		// Each pair is a view id and the activity its click must start.
		Object[][] entries = { { R.id.avater, StoreActivity.class }, { R.id.goto_store_layout, StoreActivity.class },
				{ R.id.balance_layout, BalanceActicity.class }, { R.id.skill_set_btn, SkillSettingActivity.class },
				{ R.id.service_management_layout, ServiceManagementActivity.class },
				{ R.id.commodity_management_layout, CommodityManagementActivity.class },
				{ R.id.work_management_layout, WorkManagementActivity.class },
				{ R.id.my_arbitration_layout, ArbitrationListActivity.class } };
		for (Object[] e : entries) {
			assertEquals(((Class<?>) e[1]).getName(), click(main, (Integer) e[0]).getComponent().getClassName());
		}
		// order kind 1 buy, 2 lease, 3 service, and the tab of that status
		int[][] orders = { { R.id.buy_orders_wait_for_receive_layout, 1, 3 }, { R.id.lease_orders_completed_layout, 2, 5 },
				{ R.id.service_orders_waiting_clearing_layout, 3, 4 }, { R.id.service_orders_refund_or_after_sales_layout, 3, 7 } };
		for (int[] o : orders) {
			Intent tab = click(main, o[0]);
			assertEquals(OrderListTabActivity.class.getName(), tab.getComponent().getClassName());
			// initOrder carries the order kind and index the tab of that status, both read from
			// each row of the table above.
			assertEquals(o[1], tab.getIntExtra("initOrder", 0));
			assertEquals(o[2], tab.getIntExtra("index", -1));
		}
	}

	@Test
	public void serviceOrdersHeadingOpensEveryServiceOrderPaged() throws Exception {
		StubServer server = Ui.server();
		User user = Ui.signIn(server);
		openShop(server, user);
		// Nine plain orders plus two special ones make 11, one more than a page of 10.
		for (int i = 1; i <= 9; i++) {
			serviceOrder(server, user, "1", "婚礼" + i, "");
		}
		String picture = Ui.upload(Files.readAllBytes(new File(DeviceImages.picture("order.png")).toPath()), "png");
		serviceOrder(server, user, "8", "婚礼主持", picture).put("server_num", "2");
		serviceOrder(server, user, "16", "婚礼跟拍", "").put("service_name", "摄影师");
		final MainActivity main = openMine(user);
		Ui.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				View services = main.findViewById(R.id.service_layout);
				return services != null && services.isShown();
			}
		});
		Intent open = click(main, R.id.service_order_layout);
		assertEquals(MyServiceOrderActivity.class.getName(), open.getComponent().getClassName());
		MyServiceOrderActivity screen = Robolectric.buildActivity(MyServiceOrderActivity.class, open).setup().get();
		Ui.waitFor(Ui.rows(screen, R.id.ptr_my_service_order, 10));
		ListAdapter rows = Ui.data(screen, R.id.ptr_my_service_order);
		// The newest order comes first, showing its title, its service name and its quantity
		// label.
		assertEquals(Arrays.asList("婚礼跟拍", "摄影师", "数量：1"), Ui.texts(rows.getView(0, null, null)));
		final View withPicture = rows.getView(1, null, null);
		assertEquals(Arrays.asList("婚礼主持", "主持人", "数量：2"), Ui.texts(withPicture));
		Ui.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// the order's picture (40 x 30), not the placeholder
				return ((ImageView) withPicture.findViewById(R.id.pictur_img)).getDrawable().getIntrinsicWidth() == 40;
			}
		});
		PullToRefreshAndLoadMoreListView list = (PullToRefreshAndLoadMoreListView) screen.findViewById(R.id.ptr_my_service_order);
		list.onLoadMore();
		Ui.waitFor(Ui.rows(screen, R.id.ptr_my_service_order, 11));
		// After load-more, the eleventh row at position 10 is the oldest order.
		assertEquals("婚礼1", Ui.texts(rows.getView(10, null, null)).get(0));
		list.onRefresh();
		// a load-more dropped while the refresh runs takes back its page
		list.onLoadMore();
		// The refresh resets the list to 10 rows, and the load-more sent during it adds nothing.
		Ui.waitFor(Ui.rows(screen, R.id.ptr_my_service_order, 10));
		list.onLoadMore();
		// A load-more after the refresh brings the eleventh row again.
		Ui.waitFor(Ui.rows(screen, R.id.ptr_my_service_order, 11));
	}

	private static Map<String, Object> serviceOrder(StubServer server, User user, String status, String title, String picture) {
		// Every order gets the same buyer, service name, quantity 1 and price, so only status,
		// title and picture vary. The row is returned so callers can override fields.
		return server.insert("service_order", Ui.row("order_status", status, "ser_user_id", user.getUser_id(),
				"emp_user_id", "90", "user_name", "买家", "title", title, "service_name", "主持人", "server_num", "1",
				"price", "800.00", "picture_url", picture));
	}

	@Test
	public void subAccountLogsInWithItsTypedAccountAndWorksInTheMainAccountsShopWithoutItsBalance() throws Exception {
		StubServer server = Ui.server();
		User owner = Ui.signIn(server);
		openShop(server, owner);
		// as the settings' add-sub-account action stores it
		server.insert("user", Ui.row("account", "13800000000:dj01", "mobile", "", "password", StringUtils.createMD5("654321"),
				"user_name", "店员", "user_type", "1", "status", 0, "parent_id", owner.getUser_id(), "balance", "5.00",
				"token", "", "view_price_status", "0", "shop_id", owner.getShop_id()));
		JobnewApplication.user = null;
		// MainActivity is built from the log-in intent of the typed account and password, and the
		// controller is kept for the @After hook.
		controller = Robolectric.buildActivity(MainActivity.class, Ui.logIn("13800000000:dj01", "654321")).setup();
		assertEquals("店员", JobnewApplication.user.getUser_name());
		MainActivity main = controller.get();
		// The sub-account sees its main account's shop name.
		waitText(main, R.id.shop_name, "喜事宝婚庆");
		// The balance label shows no amount, even though the sub-account's row holds a balance of
		// 5.00.
		assertEquals("余额", Ui.text(main, R.id.balance_text));
	}
}
