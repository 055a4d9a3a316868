/*
 * Tests the store screen and the editors opened from its rows, each run against the stub server
 * with the provider and shop that Ui.signIn stores. open clicks a store row and builds the
 * activity from the intent it started. reopen first waits for the store's dialog to close, so the
 * store has reloaded the shop after the last save. Saves are checked in the server's shop table,
 * then reread by reopening the editor. Picture picking uses CertificationTest's gallery helpers
 * with pictures that DeviceImages places on the device. The last test pages a news list through
 * its pull header and footer rows.
 */
package com.oblania.xishibao;

import static com.oblania.xishibao.CertificationTest.clickItem;
import static com.oblania.xishibao.CertificationTest.grid;
import static com.oblania.xishibao.CertificationTest.gridHolds;
import static com.oblania.xishibao.CertificationTest.pickFromGallery;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.oblania.bean.ShopsBean.DistributionModeBean;
import com.oblania.pic.SelectPicActivity;
import com.oblania.stubserver.StubServer;
import com.oblania.widget.PullToRefreshAndLoadMoreListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class StoreScreensTest extends ScreenTestBase {

	@Test
	public void storeShowsTheShopAndTheNewNameHeaderAndPhoneAfterEditing() throws Exception {
		StubServer server = Ui.server();
		Ui.signIn(server);
		Map<String, Object> shop = server.table("shop").get(0);
		// Raising the shop's level to 3 shows that the level view is filled from the server row.
		shop.put("level", 3);
		// One picture is put on the device for the header picker below.
		DeviceImages.store(DeviceImages.picture("head.png"));
		StoreActivity store = Robolectric.setupActivity(StoreActivity.class);
		Ui.waitFor(Ui.shows(store, R.id.shop_name, "喜事宝婚庆"));
		assertEquals("3", Ui.text(store, R.id.level));
		assertEquals("0", Ui.text(store, R.id.service));
		assertEquals("13800000000", Ui.text(store, R.id.shop_mobile));
		store.findViewById(R.id.goto_skill).performClick();
		assertEquals("请先申请实名认证", ShadowToast.getTextOfLatestToast());
		// The skill row is refused with a toast and starts nothing, because the provider has no
		// real-name certification.
		assertEquals(null, shadowOf(store).getNextStartedActivity());

		PersonalInformationActivity info = open(store, R.id.rl_layout, PersonalInformationActivity.class);
		assertEquals("喜事宝婚庆", Ui.text(info, R.id.et_name));
		((EditText) info.findViewById(R.id.et_name)).setText("喜事宝婚礼策划");
		SelectPicActivity picker = pickFromGallery(info);
		clickItem(picker, R.id.select_pic_grid, 0);
		Ui.right(picker, R.id.select_pic_tbr);
		// With one picture picked, the grid count reaches 2.
		Ui.waitFor(gridHolds(info, 2));
		// The grid's first item is the picture's key, which the save must write as the shop's
		// header_url.
		Object key = grid(info).getAdapter().getItem(0);
		// a refused save keeps the screen open, and saving again goes out
		server.table("shop").remove(shop);
		Ui.right(info, R.id.personal_information_tbr);
		Ui.waitFor(Ui.toast("店铺不存在"));
		assertFalse(info.isFinishing());
		server.table("shop").add(shop);
		Ui.right(info, R.id.personal_information_tbr);
		Ui.waitFor(Ui.finishing(info));
		Ui.waitFor(Ui.shows(store, R.id.shop_name, "喜事宝婚礼策划"));
		assertEquals(key, shop.get("header_url"));

		EditContactInformationActivity contact = open(store, R.id.contact_information, EditContactInformationActivity.class);
		contact.findViewById(R.id.submit_btn).performClick();
		// An empty phone is refused on the screen, so the toast is read without waiting.
		assertEquals("请填联系方式!", ShadowToast.getTextOfLatestToast());
		((EditText) contact.findViewById(R.id.phone)).setText("028-88886666");
		contact.findViewById(R.id.submit_btn).performClick();
		Ui.waitFor(Ui.finishing(contact));
		Ui.waitFor(Ui.shows(store, R.id.shop_mobile, "028-88886666"));
	}

	@Test
	public void introductionSavesTextAndPicturesEvenAfterTheOneHeaderPictureScreen() throws Exception {
		StubServer server = Ui.server();
		Ui.signIn(server);
		DeviceImages.store(DeviceImages.picture("p1.png"), DeviceImages.picture("p2.png"));
		StoreActivity store = Robolectric.setupActivity(StoreActivity.class);
		Ui.waitFor(Ui.shows(store, R.id.shop_name, "喜事宝婚庆"));
		// the header screen takes one picture at most
		open(store, R.id.rl_layout, PersonalInformationActivity.class).finish();

		EditProfileActivity profile = open(store, R.id.edit_profile_layout, EditProfileActivity.class);
		SelectPicActivity picker = pickFromGallery(profile);
		clickItem(picker, R.id.select_pic_grid, 0);
		clickItem(picker, R.id.select_pic_grid, 1);
		Ui.right(picker, R.id.select_pic_tbr);
		// With two pictures picked, the grid count reaches 3.
		Ui.waitFor(gridHolds(profile, 3));
		Ui.clickText(profile, "提交");
		assertEquals("请填写简介内容！", ShadowToast.getTextOfLatestToast());
		((EditText) profile.findViewById(R.id.et_detailedDescription)).setText("十年婚庆经验");
		Ui.clickText(profile, "提交");
		Ui.waitFor(Ui.finishing(profile));
		Map<String, Object> shop = server.table("shop").get(0);
		assertEquals("十年婚庆经验", shop.get("shop_summary"));
		// Both picked pictures reach the shop's pictureList.
		assertEquals(2, ((List<?>) shop.get("pictureList")).size());

		// the store's update hands the new introduction to the next edit
		profile = reopen(store, R.id.edit_profile_layout, EditProfileActivity.class);
		assertEquals("十年婚庆经验", Ui.text(profile, R.id.et_detailedDescription));
		// The reopened editor's grid holds 3 again: the two saved pictures plus the same one extra
		// entry as before.
		assertEquals(3, grid(profile).getAdapter().getCount());
	}

	@Test
	public void deliveryMethodsKeepOneAtLeastAndFreeShippingNeedsAnAmount() throws Exception {
		StubServer server = Ui.server();
		Ui.signIn(server);
		// while the shop has not come, the rows that need it open nothing, and the three settings save nothing
		Map<String, Object> shop = server.table("shop").remove(0);
		StoreActivity failed = Robolectric.setupActivity(StoreActivity.class);
		Ui.waitFor(Ui.toast("店铺不存在"));
		failed.findViewById(R.id.collection_post_layout).performClick();
		failed.findViewById(R.id.contact_information).performClick();
		// Neither the posts row nor the contact row starts a screen while the shop is missing.
		assertNull(shadowOf(failed).getNextStartedActivity());
		// The delivery and free-shipping screens still open, but saving on them while the shop is
		// missing writes nothing.
		open(failed, R.id.distribution_mode_layout, DistributionModeActivity.class).findViewById(R.id.save_bt).performClick();
		Ui.clickText(open(failed, R.id.full_packet_mail_layout, FullPacketMailActivity.class), "保存");
		DeviceImages.store(DeviceImages.picture("p1.png"));
		EditProfileActivity profile = open(failed, R.id.edit_profile_layout, EditProfileActivity.class);
		SelectPicActivity picker = pickFromGallery(profile);
		clickItem(picker, R.id.select_pic_grid, 0);
		Ui.right(picker, R.id.select_pic_tbr);
		Ui.waitFor(gridHolds(profile, 2));
		Ui.type(profile, R.id.et_detailedDescription, "十年婚庆经验");
		Ui.clickText(profile, "提交");
		// The same shop map goes back, so the new store below loads it unchanged by the saves made
		// while it was gone.
		server.table("shop").add(shop);
		StoreActivity store = Robolectric.setupActivity(StoreActivity.class);
		Ui.waitFor(Ui.shows(store, R.id.shop_name, "喜事宝婚庆"));

		DistributionModeActivity modes = open(store, R.id.distribution_mode_layout, DistributionModeActivity.class);
		ListView list = (ListView) modes.findViewById(R.id.data_list);
		assertEquals(Arrays.asList("快递", "同城配送", "上门自提"), Arrays.asList(name(list, 0), name(list, 1), name(list, 2)));
		state(list, 0).performClick();
		price(list, 0, "12");
		// a method picked without typing a price costs nothing
		state(list, 2).performClick();
		modes.findViewById(R.id.save_bt).performClick();
		Ui.waitFor(Ui.finishing(modes));
		// Keys are the one-based positions of the selected methods, with their prices as values:
		// row 0 becomes "1" with "12", row 2 becomes "3" with "0", and the unselected row 1 is
		// left out.
		assertEquals(Ui.row("1", "12", "3", "0"), server.table("shop").get(0).get("distribution"));

		modes = reopen(store, R.id.distribution_mode_layout, DistributionModeActivity.class);
		list = (ListView) modes.findViewById(R.id.data_list);
		assertTrue(state(list, 0).isSelected());
		assertFalse(state(list, 1).isSelected());
		assertEquals("12", ((TextView) list.getChildAt(0).findViewById(R.id.price)).getText().toString());
		state(list, 0).performClick();
		// Row 0 was just cleared, so clearing row 2 would leave no method; the click is refused,
		// row 2 stays selected and row 0 stays cleared.
		state(list, 2).performClick();
		assertEquals("至少选择一种配送方式", ShadowToast.getTextOfLatestToast());
		assertTrue(((DistributionModeBean) list.getAdapter().getItem(2)).isSelected());
		assertFalse(((DistributionModeBean) list.getAdapter().getItem(0)).isSelected());

		FullPacketMailActivity mail = open(store, R.id.full_packet_mail_layout, FullPacketMailActivity.class);
		// The shop starts with isPostage false, so the no option is checked.
		assertTrue(((RadioButton) mail.findViewById(R.id.no_text)).isChecked());
		((RadioButton) mail.findViewById(R.id.yes_text)).setChecked(true);
		assertEquals(View.VISIBLE, mail.findViewById(R.id.et_detailedDescription_layout).getVisibility());
		Ui.clickText(mail, "保存");
		// Choosing yes without an amount is refused on the screen.
		assertEquals("请填满多少包邮！", ShadowToast.getTextOfLatestToast());
		((EditText) mail.findViewById(R.id.et_detailedDescription)).setText("199");
		Ui.clickText(mail, "保存");
		Ui.waitFor(Ui.finishing(mail));
		assertEquals(true, server.table("shop").get(0).get("isPostage"));

		mail = reopen(store, R.id.full_packet_mail_layout, FullPacketMailActivity.class);
		// The saved amount 199 comes back in the field on reopening.
		assertEquals("199", Ui.text(mail, R.id.et_detailedDescription));
		((RadioButton) mail.findViewById(R.id.no_text)).setChecked(true);
		Ui.clickText(mail, "保存");
		Ui.waitFor(Ui.finishing(mail));
		mail = reopen(store, R.id.full_packet_mail_layout, FullPacketMailActivity.class);
		assertTrue(((RadioButton) mail.findViewById(R.id.no_text)).isChecked());
	}

	@Test
	public void cardsAndNewsPageTenAtATimeAndRefreshStartsOver() {
		StubServer server = Ui.server();
		Ui.signIn(server);
		String owner = (String) server.table("shop").get(0).get("user_id");
		for (int i = 1; i <= 12; i++) {
			// The rows get eval_num equal to i, and browse count 100 except row 12, which gets -1.
			server.insert("news", Ui.row("user_id", owner, "title", "新闻" + i, "picture_url", "", "eval_num", i, "brower_num", i == 12 ? -1 : 100));
		}
		StoreActivity store = Robolectric.setupActivity(StoreActivity.class);
		Ui.waitFor(Ui.shows(store, R.id.shop_name, "喜事宝婚庆"));
		CardOrNewsActivity news = open(store, R.id.collection_post_layout, CardOrNewsActivity.class);
		final PullToRefreshAndLoadMoreListView list = (PullToRefreshAndLoadMoreListView) news.findViewById(R.id.ptr_card_or_news);
		Ui.waitFor(rows(list, 10));
		// list position 0 is the pull header
		List<String> first = Ui.texts(list.getAdapter().getView(1, null, list));
		// The newest row comes first; its browse count of -1 leaves only the evaluation count
		// "12", while row 11 below shows "11/100".
		assertEquals(Arrays.asList("新闻12", "12"), first.subList(0, 2));
		assertEquals(Arrays.asList("新闻11", "11/100"), Ui.texts(list.getAdapter().getView(2, null, list)).subList(0, 2));

		list.onLoadMore();
		Ui.waitFor(rows(list, 12));
		// Position 12 is the last data row, since data starts after the header at position 0.
		assertEquals("新闻1", Ui.texts(list.getAdapter().getView(12, null, list)).get(0));
		list.onRefresh();
		// a load-more dropped while the refresh runs takes back its page
		list.onLoadMore();
		// The load-more that ran into the refresh is dropped, so the list goes back to the first
		// ten rows.
		Ui.waitFor(rows(list, 10));
		list.onLoadMore();
		// The next load-more fetches the second page again, bringing back the two remaining rows.
		Ui.waitFor(rows(list, 12));
	}

	/** Clicks the store's row and starts the screen it opens. */
	private static <T extends Activity> T open(StoreActivity store, int row, Class<T> screen) {
		store.findViewById(row).performClick();
		Intent intent = shadowOf(store).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Opens the screen again once the store has reloaded the shop after the last save. */
	private static <T extends Activity> T reopen(StoreActivity store, int row, Class<T> screen) {
		Ui.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The store shows a dialog while it reloads the shop, and the editor is opened
				// again only once that dialog has closed.
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		return open(store, row, screen);
	}

	private static String name(ListView list, int row) {
		// getChildAt counts laid-out child views, so the row index works only while the row is on
		// screen.
		return ((TextView) list.getChildAt(row).findViewById(R.id.name)).getText().toString();
	}

	private static View state(ListView list, int row) {
		return list.getChildAt(row).findViewById(R.id.state);
	}

	/** Focuses the row's price field and types the price. */
	private static void price(ListView list, int row, String price) {
		EditText edit = (EditText) list.getChildAt(row).findViewById(R.id.price);
		// The price is typed into the focused field.
		edit.requestFocus();
		edit.setText(price);
	}


	/**
	 * Unlike Ui.rows, this counts the wrapped adapter with its header and footer, so ten data rows
	 * mean a count of 12.
	 */
	private static Callable<Boolean> rows(final ListView list, final int rows) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// header and footer rows around the adapter's
				return list.getAdapter().getCount() == rows + 2;
			}
		};
	}
}
