/*
 * Tests the demand list fragment, hosted in a bare activity, and the logged-in demands tab inside
 * the main screen. Both run against a stub server filled by demand(). The list is read through the
 * wrapped adapter so positions skip the pull header. The tests cover paging, the detail intent of
 * a row, dropping a load-more while a refresh runs, the filter broadcast, and the tab's bids page
 * and filter button.
 */
package com.oblania.xishibao.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.oblania.xishibao.ScreenTestBase;
import com.oblania.bean.User;
import com.oblania.stubserver.StubServer;
import com.oblania.widget.PullToRefreshAndLoadMoreListView;
import com.oblania.xishibao.DemandDetailsActivity;
import com.oblania.xishibao.DemandScreeningActivity;
import com.oblania.xishibao.MainActivity;
import com.oblania.xishibao.MainActivityTest;
import com.oblania.xishibao.R;
import com.oblania.xishibao.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class DemandListsTest extends ScreenTestBase {

	/**
	 * Every demand gets the same poster, an address, 3 bids and a far-off end time, so rows differ
	 * only in title, type, trading way and budget. It returns the stored row so its order_id can
	 * be compared with the detail intent.
	 */
	private static Map<String, Object> demand(StubServer server, String title, String type, String way, int budget) {
		return server.insert("demand", Ui.row("title", title, "user_name", "李四", "header_url", "", "foreign_type", type,
				"business_way", way, "wed_budget", budget, "address", "广东省深圳市", "bidnum", 3, "start_time",
				"2024-06-01 10:00:00", "end_time", "2099-01-01 00:00:00"));
	}

	private static ListAdapter rows(View list) {
		// The list wraps its data in a HeaderViewListAdapter because of its header and footer.
		// Unwrapping it makes position 0 the first demand.
		return ((HeaderViewListAdapter) ((ListView) list).getAdapter()).getWrappedAdapter();
	}

	private static String title(ListAdapter rows, int position) {
		return Ui.texts(rows.getView(position, null, null)).get(2);
	}

	private static void waitRows(final ListAdapter rows, final int count, final String first) {
		Ui.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Checking the first title as well as the count matters because a refresh returns
				// the same count of 10. Only the top title tells the old page from the new one.
				return rows.getCount() == count && first.equals(title(rows, 0));
			}
		});
	}

	@Test
	public void demandListPagesRefreshesAndFollowsTheFilter() {
		StubServer server = Ui.server();
		Ui.signIn(server);
		for (int i = 1; i <= 11; i++) {
			demand(server, "需求" + i, "1", "1", 0);
		}
		Map<String, Object> car = demand(server, "婚车", "2", "2", 3000);
		RequireMentListFragment fragment = new RequireMentListFragment();
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// commitNow attaches the fragment at once, so getView is not null on the next line.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		PullToRefreshAndLoadMoreListView list = (PullToRefreshAndLoadMoreListView) fragment.getView()
				.findViewById(R.id.ptr_requirement);
		ListAdapter rows = rows(list);
		// Twelve demands fill the first page with 10, newest first, and the wedding car was stored
		// last.
		waitRows(rows, 10, "婚车");
		View row = rows.getView(0, null, list);
		// The start time is shown as a date only, and bidnum 3 becomes a bid count label.
		assertEquals(Arrays.asList("李四", "2024-06-01", "婚车", "3个投标"), Ui.texts(row).subList(0, 4));
		assertTrue(Ui.texts(row).get(4).endsWith("到期"));
		row.performClick();
		Intent details = shadowOf(host).getNextStartedActivity();
		assertEquals(DemandDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(car.get("order_id"), details.getStringExtra("order_id"));
		// The detail intent carries both the demand's order_id and its foreign_type.
		assertEquals("2", details.getStringExtra("foreign_type"));

		// a load-more while the refresh runs is dropped; the next one still brings page 2
		list.onRefresh();
		list.onLoadMore();
		Ui.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// demandTask goes back to null once the fragment's request has finished, which
				// marks the refresh as done.
				return ReflectionHelpers.getField(fragment, "demandTask") == null;
			}
		});
		list.onLoadMore();
		waitRows(rows, 12, "婚车");
		// The second page brings the two oldest demands, so the first one stored ends up last at
		// position 11.
		assertEquals("需求1", title(rows, 11));
		demand(server, "新需求", "1", "1", 0);
		list.onRefresh();
		// A refresh after a new demand is stored resets the list to one page of 10, with the new
		// demand on top.
		waitRows(rows, 10, "新需求");

		// the filter screen's choices: fixed price up to 3000, in Shenzhen, wedding cars
		host.sendBroadcast(new Intent(RequireMentListFragment.ACTION_UPDATE).putExtra("traded_model", "2")
				.putExtra("task_amount_price", "3000").putExtra("address_text", "深圳").putExtra("category", "2"));
		// Only the wedding car has type and way "2" and a budget of 3000. The eleven others have
		// "1" and 0, so the filtered list holds just that one row.
		waitRows(rows, 1, "婚车");
	}

	@Test
	public void loggedInDemandsTabHasMyBidsAndTheFilter() throws Exception {
		StubServer server = Ui.server();
		User user = Ui.signIn(server);
		Map<String, Object> mine = demand(server, "我投的", "1", "1", 0);
		demand(server, "别人的", "1", "1", 0);
		server.insert("bid", Ui.row("user_id", user.getUser_id(), "foreign_id", mine.get("order_id"), "price", "100.00"));
		// The main screen is opened for the signed-in user through MainActivityTest's helper, and
		// its controller is destroyed at the end.
		ActivityController<MainActivity> controller = MainActivityTest.open(user, 1);
		final MainActivity main = controller.get();
		MainActivityTest.waitMine(main);
		main.findViewById(R.id.tab_requirement).performClick();
		// The demands tab is a single shared fragment instance, read back after the tab click.
		final RequireMentFragment demands = RequireMentFragment.getInstance();
		Ui.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The tab's pages exist only once the pager has built them, so this waits for the
				// bids list view to appear.
				return demands.getView() != null && demands.getView().findViewById(R.id.my_requirement) != null;
			}
		});
		Ui.clickText(main, "我的投标");
		// The bids label moves the pager to page 1.
		assertEquals(1, ((ViewPager) demands.getView().findViewById(R.id.pager_message)).getCurrentItem());
		// Only the demand with a bid row for this user shows on the bids page.
		waitRows(rows(demands.getView().findViewById(R.id.my_requirement)), 1, "我投的");
		Ui.clickText(main, "需求列表");
		// The general list shows both demands, newest first.
		waitRows(rows(demands.getView().findViewById(R.id.ptr_requirement)), 2, "别人的");

		// The toolbar's right button opens the filter screen.
		Ui.right(main, R.id.requirement_tbr);
		assertEquals(DemandScreeningActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		controller.destroy();
	}
}
