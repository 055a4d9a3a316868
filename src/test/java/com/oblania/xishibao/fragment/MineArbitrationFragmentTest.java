/*
 * Shows that the arbitration fragment fills its list with fixed rows and no server data. A row's
 * click opens the arbitration details screen, which, started without an order id, hides its
 * content and reports the missing parameter.
 */
package com.oblania.xishibao.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.oblania.xishibao.ScreenTestBase;
import com.oblania.xishibao.ArbitrationOrderDetailsActivity;
import com.oblania.xishibao.R;
import com.oblania.xishibao.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * Nothing in the app hosts this fragment: it is shown here in a bare activity. Its pull and
 * load-more gestures ask an outside picture service, so this test makes none of them.
 */
@RunWith(RobolectricTestRunner.class)
public class MineArbitrationFragmentTest extends ScreenTestBase {

	@Test
	public void showsItsFixedRowsWithoutARequestAndARowOpensTheDetailsScreen() {
		// The stub server is started even though the list asks it for nothing.
		Ui.server();
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		MineArbitrationFragment fragment = new MineArbitrationFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		ListView list = (ListView) fragment.getView().findViewById(R.id.ptr_mine_arbitration);
		// Subtracting the header and footer views from the adapter count leaves the 15 fixed data
		// rows.
		assertEquals(15, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		// Adapter position 0 is the pull header, whose first text is the pull-to-refresh prompt.
		assertEquals("下拉刷新", Ui.texts(list.getAdapter().getView(0, null, list)).get(0));

		// Position 1 is the first data row, just after the header.
		list.performItemClick(null, 1, 1);
		Intent details = shadowOf(host).getNextStartedActivity();
		assertEquals(ArbitrationOrderDetailsActivity.class.getName(), details.getComponent().getClassName());
		// The details screen is built from the exact intent the row started, which holds no
		// order_id.
		final ArbitrationOrderDetailsActivity screen = Robolectric.buildActivity(ArbitrationOrderDetailsActivity.class, details)
				.setup().get();
		Ui.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return screen.findViewById(R.id.arbitation_layout).getVisibility() == View.GONE;
			}
		});
		// The details screen reports the missing order_id in a toast.
		assertEquals("缺少参数：order_id", ShadowToast.getTextOfLatestToast());
	}
}
