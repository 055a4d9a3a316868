/*
 * Tests for the demand filter screen and the bid form. The filter screen sends an "update_require"
 * broadcast that carries the trade mode, price, address and category as string extras, and then
 * finishes. listen() records each broadcast as one "mode|price|address|category" string, while
 * slide() and pick() drive the price seek bar and the city picker's spinners. The bid tests check
 * what SubmitBidActivity stores on the stub server and which messages it shows.
 */
package com.oblania.xishibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.oblania.stubserver.StubServer;
import com.oblania.widget.city.CityPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class DemandFilterAndBidTest extends ScreenTestBase {

	/** Reads "update_require" as the demand list reads it. */
	private static List<String> listen(DemandScreeningActivity screen) {
		// The receiver is registered on the application context, so it keeps recording after the
		// screen finishes.
		final List<String> got = new ArrayList<String>();
		screen.getApplicationContext().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				got.add(intent.getStringExtra("traded_model") + "|" + intent.getStringExtra("task_amount_price") + "|"
						+ intent.getStringExtra("address_text") + "|" + intent.getStringExtra("category"));
			}
		}, new IntentFilter("update_require"));
		return got;
	}

	private static void slide(DemandScreeningActivity screen, int progress) {
		SeekBar bar = (SeekBar) screen.findViewById(R.id.task_amount_seekbar);
		// setProgress does not call onStopTrackingTouch, so that call is made directly to mimic a
		// finger being lifted.
		bar.setProgress(progress);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
	}

	private static void pick(DemandScreeningActivity screen, int spinner, int position) {
		((Spinner) ((CityPicker) screen.findViewById(R.id.citypicker)).getChildAt(spinner)).setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void filterBroadcastsModePriceCityAndCategoryThenCloses() {
		DemandScreeningActivity screen = Robolectric.setupActivity(DemandScreeningActivity.class);
		List<String> got = listen(screen);
		// The fixed-price mode shows the price slider.
		screen.findViewById(R.id.offer_radiobtn).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.task_amount_layout).getVisibility());
		// Progress 2600 shows "3000", and later progress 200 shows "1000" while 4500 shows "不限".
		slide(screen, 2600);
		assertEquals("3000", Ui.text(screen, R.id.task_amount_text));
		// Province position 20 and city position 1 give the address shown below.
		pick(screen, 0, 20);
		pick(screen, 1, 1);
		assertEquals("广东省深圳市", Ui.text(screen, R.id.address_text));
		screen.findViewById(R.id.wedding_car_radiobtn).performClick();
		assertTrue(!((android.widget.RadioButton) screen.findViewById(R.id.all_radiobtn)).isChecked());

		screen.findViewById(R.id.demand_screen_submit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The mode is 2 for the fixed-price button and the category is 2 for the wedding car
		// button, with the price and address as chosen.
		assertEquals("[2|3000|广东省深圳市|2]", got.toString());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void unlimitedChoicesSendZeroAndResetStartsAfresh() {
		DemandScreeningActivity screen = Robolectric.setupActivity(DemandScreeningActivity.class);
		List<String> got = listen(screen);
		assertEquals("不限城市县", Ui.text(screen, R.id.address_text));
		screen.findViewById(R.id.offer_radiobtn).performClick();
		slide(screen, 4500);
		assertEquals("不限", Ui.text(screen, R.id.task_amount_text));
		slide(screen, 200);
		assertEquals("1000", Ui.text(screen, R.id.task_amount_text));
		// a price is only sent in the fixed-price mode
		screen.findViewById(R.id.bid_radiobtn).performClick();
		assertEquals(View.GONE, screen.findViewById(R.id.task_amount_layout).getVisibility());
		// Choosing a province and then going back to position 0 returns to the unlimited choice,
		// so the address is sent as "0".
		pick(screen, 0, 1);
		pick(screen, 0, 0);
		screen.findViewById(R.id.demand_screen_submit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The mode is 1 for the bid mode, and price, address and category are each sent as "0".
		assertEquals("[1|0|0|0]", got.toString());

		DemandScreeningActivity other = Robolectric.setupActivity(DemandScreeningActivity.class);
		// The right button resets the screen by finishing it and starting a fresh copy.
		Ui.right(other, R.id.demand_screening_tbr);
		assertTrue(other.isFinishing());
		assertEquals(DemandScreeningActivity.class.getName(),
				shadowOf(other).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void bidIsStoredForTheOrderInTheExtra() {
		StubServer server = Ui.server();
		Ui.signIn(server);
		// A budget of "0" is an open budget, which is the case that goes through this form.
		Map<String, Object> demand = server.insert("demand", Ui.row("title", "婚礼跟拍", "bidnum", 0, "wed_budget", "0"));
		SubmitBidActivity screen = Robolectric.buildActivity(SubmitBidActivity.class,
				new Intent().putExtra("orderId", String.valueOf(demand.get("order_id")))).setup().get();
		((EditText) screen.findViewById(R.id.price)).setText("1888");
		screen.findViewById(R.id.submit_btn).performClick();
		Ui.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "投标成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		Map<String, Object> bid = server.table("bid").get(0);
		assertEquals(demand.get("order_id"), bid.get("foreign_id"));
		assertEquals(server.table("user").get(0).get("user_id"), bid.get("user_id"));
		// The entered price "1888" is stored with two decimals, and the demand's bidnum goes from
		// 0 to 1.
		assertEquals("1888.00", bid.get("price"));
		assertEquals(1, demand.get("bidnum"));
	}

	@Test
	public void blankPriceIsRefusedAndASecondBidShowsTheServersMessage() {
		StubServer server = Ui.server();
		Ui.signIn(server);
		Map<String, Object> demand = server.insert("demand", Ui.row("title", "婚礼主持", "bidnum", 0));
		SubmitBidActivity screen = Robolectric.buildActivity(SubmitBidActivity.class,
				new Intent().putExtra("orderId", String.valueOf(demand.get("order_id")))).setup().get();
		EditText price = (EditText) screen.findViewById(R.id.price);
		// A price of only blanks is refused on the screen with a toast, and after idling no bid
		// has reached the server.
		price.setText("  ");
		screen.findViewById(R.id.submit_btn).performClick();
		assertEquals("请填写报价!", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(server.table("bid").isEmpty());

		price.setText("500");
		// The same price is sent twice: the first is stored and the second gets the server's
		// refusal, so one bid remains.
		for (final String message : new String[] { "投标成功", "您已经投过标了" }) {
			screen.findViewById(R.id.submit_btn).performClick();
			Ui.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return message.equals(ShadowToast.getTextOfLatestToast());
				}
			});
		}
		assertEquals(1, server.table("bid").size());
	}
}
