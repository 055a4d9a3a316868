/*
 * Tests for the demand details screen as seen by a signed-in provider. demand() seeds a customer
 * and that customer's demand, open() starts the screen with the order_id and foreign_type extras,
 * and waitToast() polls the latest toast. The tests cover pictures, rivals' quotes, chat,
 * one-click and form bids, voice playback, the guest view, and a demand that no longer exists.
 */
package com.oblania.xishibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.oblania.app.JobnewApplication;
import com.oblania.bean.User;
import com.oblania.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class DemandDetailsActivityTest extends ScreenTestBase {

	/** A customer's demand, as the customers' app stores it. */
	static Map<String, Object> demand(StubServer server, String title, String budget) {
		// The customer has user_type "2", and its generated user_id becomes the demand's owner.
		Map<String, Object> customer = server.insert("user", Ui.row("user_name", "李四", "user_type", "2", "parent_id", "0"));
		return server.insert("demand", Ui.row("title", title, "wed_num", "XQ001", "bz", "草坪婚礼", "is_invoice", 1,
				"invoice_title", "李四", "status", 1, "wed_budget", budget, "use_name", "李四", "user_id",
				customer.get("user_id"), "foreign_type", "1", "bidnum", 0, "picList",
				Arrays.asList(Ui.row("url", "a.jpg"), Ui.row("url", "b.jpg"))));
	}

	private static DemandDetailsActivity open(Map<String, Object> demand) {
		// The order_id is passed as a string, whatever type the server stored it as.
		return Robolectric.buildActivity(DemandDetailsActivity.class, new Intent()
				.putExtra("order_id", String.valueOf(demand.get("order_id"))).putExtra("foreign_type", "1")).setup().get();
	}

	/**
	 * Bids and load failures report through toasts that appear after a server call, so the latest
	 * toast is polled instead of read once.
	 */
	private static void waitToast(final String text) {
		Ui.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void detailsShowPicturesQuotesChatAndTakeAOneClickBid() {
		StubServer server = Ui.server();
		Ui.signIn(server);
		// a provider that may see the other providers' quotes
		Map<String, Object> row = server.table("user").get(0);
		row.put("view_price_status", "1");
		Gson gson = new Gson();
		User me = JobnewApplication.user = gson.fromJson(gson.toJson(row), User.class);
		Map<String, Object> d = demand(server, "婚礼跟拍", "2000");
		Object rival = server.insert("shop", Ui.row("shop_name", "同行婚庆", "header_url", "")).get("shop_id");
		// A bid from another user and shop is the one quote the list should show.
		server.insert("bid", Ui.row("user_id", "77", "shop_id", rival, "foreign_id", d.get("order_id"), "price", "1800.00",
				"create_time", "2024-06-02 09:00:00"));
		// The screen reads this static login state, so each test sets it before opening.
		MainActivity.isLogin = 1;
		final DemandDetailsActivity screen = open(d);
		Ui.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "婚礼跟拍".equals(Ui.text(screen, R.id.title));
			}
		});
		assertEquals("任务编号：XQ001", Ui.text(screen, R.id.task_number));
		assertEquals("需要发票   发票抬头李四", Ui.text(screen, R.id.is_invoice));
		GridView pictures = (GridView) screen.findViewById(R.id.demand_details_photo);
		assertEquals(2, pictures.getAdapter().getCount());
		// Tapping picture 1 opens the viewer at index 1 with both pictures as full addresses.
		pictures.performItemClick(null, 1, 1);
		Intent viewer = shadowOf(screen).getNextStartedActivity();
		assertEquals(Arrays.asList("http://images.example/a.jpg", "http://images.example/b.jpg"),
				viewer.getStringArrayListExtra("pictures"));
		assertEquals(1, viewer.getIntExtra("index", 0));

		ListView quotes = (ListView) screen.findViewById(R.id.quote_list);
		// The quote list carries header views, so the wrapped adapter is used to count data rows
		// only.
		final ListAdapter rows = ((HeaderViewListAdapter) quotes.getAdapter()).getWrappedAdapter();
		Ui.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getCount() == 1;
			}
		});
		// A quote row shows the shop name, only the date part of create_time, the label and the
		// price.
		assertEquals(Arrays.asList("同行婚庆", "2024-06-02", "报价￥", "1800.00"), Ui.texts(rows.getView(0, null, quotes)));

		screen.findViewById(R.id.contact_employer_button).performClick();
		Intent chat = shadowOf(screen).getNextStartedActivity();
		// The chat is opened with the demand's owner as the target and the customer's name as the
		// title.
		assertEquals(d.get("user_id"), chat.getStringExtra("targetId"));
		assertEquals("李四", chat.getStringExtra("title"));

		// a fixed budget takes the bid at once, at that price
		screen.findViewById(R.id.bid_btn).performClick();
		waitToast("投标成功");
		Map<String, Object> bid = server.table("bid").get(1);
		assertEquals(me.getUser_id(), bid.get("user_id"));
		assertEquals("2000.00", bid.get("price"));
		assertEquals(1, d.get("bidnum"));
		screen.findViewById(R.id.bid_btn).performClick();
		// The same provider's second tap is refused with the server's message.
		waitToast("您已经投过标了");
	}

	@Test
	public void openBudgetGoesToTheBidFormAndLoggedOutOrMissingShowLess() {
		StubServer server = Ui.server();
		Ui.signIn(server);
		// A budget of "0" means no fixed price, so the bid button opens the form instead of
		// bidding.
		Map<String, Object> d = demand(server, "婚礼主持", "0");
		MainActivity.isLogin = 1;
		final DemandDetailsActivity screen = open(d);
		Ui.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "婚礼主持".equals(Ui.text(screen, R.id.title));
			}
		});
		screen.findViewById(R.id.bid_btn).performClick();
		Intent form = shadowOf(screen).getNextStartedActivity();
		assertEquals(SubmitBidActivity.class.getName(), form.getComponent().getClassName());
		assertEquals(d.get("order_id"), form.getStringExtra("orderId"));
		// without view_price_status "1" no quotes are asked for
		assertNull(((ListView) screen.findViewById(R.id.quote_list)).getAdapter());

		// a voice that plays on one screen leaves the next screen's voice working
		d.put("fileList", Arrays.asList(Ui.row("url", "v.amr", "file_type", 1)));
		// The voice file is registered at its full address with a duration of 60000 ms, so the
		// shadow player can play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://files.example/v.amr"), new ShadowMediaPlayer.MediaInfo(60000, 0));
		// Two screens in turn each play the same voice, so a player left by the first must not
		// stop the second.
		for (int i = 0; i < 2; i++) {
			DemandDetailsActivity voice = open(d);
			Ui.waitFor(Ui.shows(voice, R.id.title, "婚礼主持"));
			voice.findViewById(R.id.voice_img).performClick();
			// The screen's private mediaPlayer field is read by reflection to check that playback
			// started.
			assertTrue(((MediaPlayer) ReflectionHelpers.getField(voice, "mediaPlayer")).isPlaying());
		}

		// With login state 0, the edit and delete buttons are hidden.
		MainActivity.isLogin = 0;
		DemandDetailsActivity guest = open(d);
		assertEquals(View.GONE, guest.findViewById(R.id.edit_or_delect_btn_layout).getVisibility());

		// With the demand table emptied, the screen gets "需求不存在" and hides the details layout.
		server.table("demand").clear();
		final DemandDetailsActivity gone = open(d);
		waitToast("需求不存在");
		assertEquals(View.GONE, gone.findViewById(R.id.demand_details_layout).getVisibility());
		// without the details, bid and contact do nothing
		gone.findViewById(R.id.bid_btn).performClick();
		gone.findViewById(R.id.contact_employer_button).performClick();
		assertNull(shadowOf(gone).getNextStartedActivity());
	}
}
