/*
 * One test: a signed-in provider opens a service order's details, taps the customer's name and
 * lands on the customer's page. The page must show an order count and a good-rating percentage for
 * this provider, and ratings from the customer's row; the back button closes it.
 */
package com.oblania.xishibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RatingBar;

import com.oblania.app.JobnewApplication;
import com.oblania.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CustomerHomePageActivityTest extends ScreenTestBase {

	@Test
	public void serviceOrderDetailsOpenTheCustomerWithOrdersAndRatingsOfThisProvider() {
		StubServer server = Ui.server();
		String self = Ui.signIn(server).getUser_id();
		// The customer's ratings are level 4, emp_level 5 and ser_level 0, so the three rating
		// bars can be told apart.
		Map<String, Object> customer = server.insert("user", Ui.row("user_name", "李四", "header_url", "", "user_type", "2",
				"level", 4, "emp_level", 5, "ser_level", 0));
		String emp = (String) customer.get("user_id");
		// One commodity order and one service order with this provider make the count of 2; the
		// service order with another provider is not counted.
		server.insert("commodity_order", Ui.row("emp_user_id", emp, "ser_user_id", self, "order_type", "1"));
		Map<String, Object> order = server.insert("service_order", Ui.row("emp_user_id", emp, "ser_user_id", self,
				"user_name", "李四", "order_status", "8"));
		server.insert("service_order", Ui.row("emp_user_id", emp, "ser_user_id", "someone else"));
		// One of the two buyer evaluations has level 5, which gives "50%".
		server.insert("buyer_eval", Ui.row("emp_user_id", emp, "level", "5"));
		server.insert("buyer_eval", Ui.row("emp_user_id", emp, "level", "3"));

		// the service order's details show the customer; tapping the name opens the customer's page
		ServiceOrederDetailsActivity details = Robolectric.buildActivity(ServiceOrederDetailsActivity.class,
				new Intent().putExtra("index", 8).putExtra("order_id", (String) order.get("order_id"))).setup().get();
		Ui.waitFor(Ui.shows(details, R.id.theme_title, "李四"));
		details.findViewById(R.id.theme_title).performClick();
		Intent open = shadowOf(details).getNextStartedActivity();
		assertEquals(emp, open.getStringExtra("emp_user_id"));
		final CustomerHomePageActivity screen = Robolectric.buildActivity(CustomerHomePageActivity.class, open).setup().get();
		Ui.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Ui.text(screen, R.id.user_name).equals("李四");
			}
		});
		assertEquals("2", Ui.text(screen, R.id.order_num));
		assertEquals("50%", Ui.text(screen, R.id.niceevalpercent));
		RatingBar emp_level = (RatingBar) screen.findViewById(R.id.emp_level);
		assertEquals(5f, emp_level.getRating(), 0);
		// The rating bar shows the value and is disabled, so it cannot be changed by touch.
		assertFalse(emp_level.isEnabled());
		assertEquals(4f, ((RatingBar) screen.findViewById(R.id.level)).getRating(), 0);
		// a zero rating is left as the layout has it
		assertTrue(screen.findViewById(R.id.ser_level).isEnabled());
		// Opening another user's page leaves the signed-in user in place.
		assertEquals(self, JobnewApplication.user.getUser_id());

		screen.findViewById(R.id.stores_back).performClick();
		assertTrue(screen.isFinishing());
	}
}
