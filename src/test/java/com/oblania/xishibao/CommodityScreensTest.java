/*
 * Tests for the commodity list, the commodity details screen and the commodity editor, run under
 * Robolectric against a stub server. Each test signs in, seeds rows with commodity(), opens
 * screens and then polls with Ui.waitFor, because loads and saves finish after the click that
 * starts them. The details() and edit() helpers are used in sequence: details() waits until the
 * title is filled, then edit() taps the toolbar's right button and builds the editor from the
 * intent that the details screen started. titles() builds a polling condition over the list's
 * adapter, so a test can wait for a given row count and first title.
 */
package com.oblania.xishibao;

import static com.oblania.xishibao.CommodityEditorTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

import com.oblania.bean.CommodityBean;
import com.oblania.bean.User;
import com.oblania.stubserver.StubServer;
import com.oblania.widget.PullToRefreshAndLoadMoreListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

/** The commodity list, the details screen, and editing or deleting a commodity from there. */
@RunWith(RobolectricTestRunner.class)
public class CommodityScreensTest extends ScreenTestBase {

	@Test
	public void listPagesRefreshesReloadsOnBroadcastOpensAndDeletes() {
		// The server is made first, so that signing in can store the user row that the commodities
		// below are tied to.
		StubServer server = Ui.server();
		User user = Ui.signIn(server);
		// Twelve commodities fill one page of 10 and leave 2 for a second page, and the newest
		// ("商品12") is listed first.
		for (int i = 1; i <= 12; i++) {
			commodity(server, user, "商品" + i);
		}
		// A row with a different user_id must never appear, so the expected counts stay at 10 and
		// 12.
		server.insert("commodity", Ui.row("title", "别家商品", "user_id", "999"));
		CommodityManagementActivity screen = Robolectric.setupActivity(CommodityManagementActivity.class);
		PullToRefreshAndLoadMoreListView list = (PullToRefreshAndLoadMoreListView) screen.findViewById(R.id.ptr_commodity_management);
		Ui.waitFor(titles(screen, 10, "商品12"));
		list.onLoadMore();
		Ui.waitFor(titles(screen, 12, "商品12"));
		// Data row 11 is the oldest commodity, which shows that the second page is appended after
		// the first in the same newest-first order.
		assertEquals("商品1", title(screen, 11));
		// The refresh starts again from page 1, and the load-more issued right after it is not
		// kept, so the list must settle at 10 rows before page 2 is asked for again.
		list.onRefresh();
		// a load-more dropped while the refresh runs takes back its page
		list.onLoadMore();
		Ui.waitFor(titles(screen, 10, "商品12"));
		list.onLoadMore();
		Ui.waitFor(titles(screen, 12, "商品12"));

		// Click position 2 opens data row 1, so click positions run one ahead of the adapter's
		// rows.
		list.performItemClick(null, 2, 2);
		Intent details = shadowOf(screen).getNextStartedActivity();
		assertEquals(CommodityDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(item(screen, 1).getProduce_id(), details.getStringExtra("produce_id"));

		// Storing a new row alone changes nothing on screen; the update broadcast makes the list
		// reload page 1, which is now headed by "商品13".
		commodity(server, user, "商品13");
		screen.sendBroadcast(new Intent(CommodityManagementActivity.ACTION_COMMODITY_UPDATE));
		Ui.waitFor(titles(screen, 10, "商品13"));
		list.onLoadMore();
		Ui.waitFor(titles(screen, 13, "商品13"));

		// a long press asks before deleting, and is not also taken as a tap on the row
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 13, 13));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// after the delete the list starts again from page 1
		Ui.waitFor(titles(screen, 10, "商品13"));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// There were 14 rows (13 own plus the other user's), so one was removed, and with "商品1"
		// gone the first stored row is "商品2".
		assertEquals(13, server.table("commodity").size());
		assertEquals("商品2", server.table("commodity").get(0).get("title"));
	}

	@Test
	public void detailsShowPicturesParametersDescriptionEvaluationsAndShare() {
		StubServer server = Ui.server();
		User user = Ui.signIn(server);
		// The returned row carries the produce_id that the server assigned, which every screen
		// below is opened with.
		String id = (String) commodity(server, user, "婚纱 A款").get("produce_id");
		// Two evaluations of kind "commodity" are stored, so the details screen should count 2.
		for (String content : new String[] { "很满意", "做工好" }) {
			server.insert("eval", Ui.row("foreign_id", id, "kind", "commodity", "eval_user_name", "李四", "content", content,
					"create_time", "2024-05-01 10:00:00", "level", "5", "picList", new ArrayList<Object>()));
		}
		// a service with the same id has its own review
		String serviceId = ServiceScreensTest.service(server, "化妆");
		// The two ids are equal, so only the kind keeps the service's single review apart from the
		// commodity's two.
		assertEquals(id, serviceId);
		ServiceScreensTest.review(server, serviceId, "王五");
		// offline the details never come: the description row, the edit and the share do nothing
		Ui.online(false);
		CommodityDetailsActivity offline = Robolectric.buildActivity(CommodityDetailsActivity.class,
				new Intent().putExtra("produce_id", id)).setup().get();
		offline.findViewById(R.id.type_layout).performClick();
		Ui.right(offline, R.id.service_details_tbr);
		Ui.clickText(offline, "分享");
		((AdapterView<?>) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.gridView)).performItemClick(null, 0, 0);
		assertNull(shadowOf(offline).getNextStartedActivity());
		Ui.online(true);
		// a commodity with no pictures opens its description and editor, and its voice plays again in a second editor
		Map<String, Object> bare = commodity(server, user, "婚纱 B款");
		bare.remove("picList");
		bare.put("fileList", Arrays.asList(Ui.row("url", "a.amr", "file_type", 1)));
		// The media info lets the shadow MediaPlayer prepare the voice file's full address, with a
		// duration of 4000 ms.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://cdn.example/a.amr"), new ShadowMediaPlayer.MediaInfo(4000, 0));
		CommodityDetailsActivity early = details((String) bare.get("produce_id"));
		early.findViewById(R.id.type_layout).performClick();
		// With no pictures, the description screen still gets an empty list rather than no list.
		assertEquals(new ArrayList<String>(), shadowOf(early).getNextStartedActivity().getStringArrayListExtra("picList"));
		Ui.right(early, R.id.service_details_tbr);
		// The first editor plays the voice and is then taken through pause, stop and destroy; a
		// second editor opened afterwards must still be able to play it.
		ActivityController<EditCommodityActivity> editor = Robolectric.buildActivity(EditCommodityActivity.class,
				shadowOf(early).getNextStartedActivity()).setup();
		editor.get().clickPlayingAudio(null);
		editor.pause().stop().destroy();
		edit(early).clickPlayingAudio(null);

		CommodityDetailsActivity screen = details(id);
		// The stored price "100.00" is shown with the currency sign.
		assertEquals("￥100.00", Ui.text(screen, R.id.price_text));
		assertEquals("喜事宝婚庆", Ui.text(screen, R.id.shop_name));
		// The two stored pictures become two pages in the flow view.
		assertEquals(2, ((AdapterView<?>) screen.findViewById(R.id.viewflow)).getAdapter().getCount());
		// The count is 2, the commodity's own evaluations, not 3.
		assertEquals("(2)", Ui.text(screen, R.id.total_row));
		assertEquals(2, Ui.data(screen, R.id.lv_service_details_list).getCount());
		assertTrue(Ui.texts(screen.findViewById(R.id.lv_service_details_list)).contains("做工好"));
		// The service details screen, opened with the same id, shows only its own one review.
		ServiceDetailsActivity service = Robolectric.buildActivity(ServiceDetailsActivity.class,
				new Intent().putExtra("service_id", serviceId)).setup().get();
		Ui.waitFor(Ui.shows(service, R.id.total_row, "(1)"));
		assertEquals("王五", Ui.texts(ServiceScreensTest.row(service, R.id.lv_service_details_list, 0)).get(0));

		screen.findViewById(R.id.type_layout).performClick();
		Intent description = shadowOf(screen).getNextStartedActivity();
		// The picture names stored as "p1.jpg" and "p2.jpg" reach the description screen as full
		// addresses on the image host.
		assertEquals(Arrays.asList("http://images.example/p1.jpg", "http://images.example/p2.jpg"),
				description.getStringArrayListExtra("picList"));
		assertEquals("婚纱 A款：白色拖尾婚纱，手工钉珠，含头纱一件", description.getStringExtra("detail"));
		// The open helper from the editor tests taps the view and builds the activity that the tap
		// started.
		ProductParametersActivity parameters = open(screen, R.id.product_parameters_layout);
		assertEquals("婚纱礼服:婚纱", Ui.text(parameters, R.id.type_text));
		screen.findViewById(R.id.cumulative_evaluation_layout).performClick();
		Intent evaluations = shadowOf(screen).getNextStartedActivity();
		assertEquals(ServiceOrCommodityEvaluationActivity.class.getName(), evaluations.getComponent().getClassName());
		assertEquals(id, evaluations.getStringExtra("service_id"));

		// Grid positions 0 and 1 of the share window select two different share_media values; the
		// second also carries the commodity's title and content.
		assertEquals("WEIXIN", share(screen, 0).getStringExtra("share_media"));
		Intent moments = share(screen, 1);
		assertEquals("WEIXIN_CIRCLE", moments.getStringExtra("share_media"));
		assertEquals("婚纱 A款", moments.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("婚纱 A款：白色拖尾婚纱，手工钉珠，含头纱一件", moments.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void editOpensFilledFromTheServerAndTheChangeShowsInDetailsAndList() {
		StubServer server = Ui.server();
		User user = Ui.signIn(server);
		String id = (String) commodity(server, user, "婚纱 A款").get("produce_id");
		CommodityManagementActivity list = Robolectric.setupActivity(CommodityManagementActivity.class);
		// Waiting for the list to load first means that the reload after the save can be seen as a
		// change of title.
		Ui.waitFor(titles(list, 1, "婚纱 A款"));
		CommodityDetailsActivity details = details(id);
		EditCommodityActivity editor = edit(details);

		assertEquals("婚纱 A款", Ui.text(editor, R.id.et_Title));
		// The type and spec names are joined with "-" in the editor, while the parameters screen
		// joins type names with ":".
		assertEquals("婚纱礼服-婚纱", Ui.text(editor, R.id.type_text));
		assertEquals("尺码-颜色", Ui.text(editor, R.id.specifications_text));
		assertTrue(((CompoundButton) editor.findViewById(R.id.sell_switchButton)).isChecked());
		assertTrue(((CompoundButton) editor.findViewById(R.id.rent_switchButton)).isChecked());
		assertEquals("婚纱 A款：白色拖尾婚纱，手工钉珠，含头纱一件", Ui.text(editor, R.id.limitedEditText));
		assertEquals(3, ((AdapterView<?>) editor.findViewById(R.id.noScrollgridview)).getAdapter().getCount());
		assertEquals(View.VISIBLE, editor.findViewById(R.id.frame_video_layout).getVisibility());
		assertEquals(View.VISIBLE, editor.findViewById(R.id.edit_commodity_layout).getVisibility());

		((EditText) editor.findViewById(R.id.et_Title)).setText("婚纱 B款");
		editor.findViewById(R.id.save_btn).performClick();
		Ui.waitFor(Ui.finishing(editor));
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		Map<String, Object> stored = server.table("commodity").get(0);
		assertEquals("婚纱 B款", stored.get("title"));
		// The video and the storage row were not touched, so they are saved back just as they were
		// seeded.
		assertEquals(Arrays.asList(Ui.row("url", "v.mp4", "file_type", 2)), stored.get("fileList"));
		assertEquals(Arrays.asList(Ui.row("produce_type_children_id", "101,201", "storage_num", 5, "price", 100.0,
				"deposit", 50.0, "rent_price", 20.0)), stored.get("StorageList"));
		// Both the open details screen and the list reload after the save and show the new title.
		Ui.waitFor(Ui.shows(details, R.id.service_title, "婚纱 B款"));
		Ui.waitFor(titles(list, 1, "婚纱 B款"));

		// a rejected save keeps the editor open, and a second save goes out
		EditCommodityActivity again = edit(details);
		// The helper has the server refuse the first save with "商品不存在", checks that the editor
		// stays open, and then checks that a second save goes out.
		Ui.refusedThenSaved(server, "commodity", again, R.id.save_btn, "商品不存在");
	}

	@Test
	public void deletedVideoIsNotSavedAndDeletingTheCommodityClosesDetailsAndEmptiesTheList() {
		StubServer server = Ui.server();
		User user = Ui.signIn(server);
		String id = (String) commodity(server, user, "婚纱 A款").get("produce_id");
		CommodityManagementActivity list = Robolectric.setupActivity(CommodityManagementActivity.class);
		Ui.waitFor(titles(list, 1, "婚纱 A款"));
		CommodityDetailsActivity details = details(id);

		EditCommodityActivity editor = edit(details);
		// Deleting the video asks first, and idling the main looper lets the dialog's result reach
		// the layout before its visibility is checked.
		editor.clickDelectVideo(null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, editor.findViewById(R.id.frame_video_layout).getVisibility());
		((EditText) editor.findViewById(R.id.et_Title)).setText("婚纱 C款");
		editor.findViewById(R.id.save_btn).performClick();
		Ui.waitFor(Ui.finishing(editor));
		// With the video deleted, an empty fileList is stored instead of the seeded one.
		assertEquals(new ArrayList<Object>(), server.table("commodity").get(0).get("fileList"));

		Ui.waitFor(Ui.shows(details, R.id.service_title, "婚纱 C款"));
		// An editor reopened after the save loads from the server, so the video stays hidden there
		// too.
		editor = edit(details);
		assertEquals(View.GONE, editor.findViewById(R.id.frame_video_layout).getVisibility());
		// Deleting from the editor finishes both the editor and the details screen, removes the
		// row, and empties the list.
		editor.findViewById(R.id.delect_btn).performClick();
		Ui.waitFor(Ui.finishing(details));
		assertTrue(editor.isFinishing());
		assertTrue(server.table("commodity").isEmpty());
		Ui.waitFor(titles(list, 0, null));
	}

	// ---------------------------------------------------------------- helpers

	/** Stores a commodity of the user as the add action leaves it: on sale and for rent, one spec pair. */
	static Map<String, Object> commodity(StubServer server, User user, String title) {
		// Seeds one commodity with a price of 100.00, a deposit of 50.00, a rent price of 20.00,
		// two pictures, one video (file_type 2) and one storage row for the spec pair "101,201".
		// It returns the stored row.
		return server.insert("commodity", Ui.row("title", title, "content", title + "：白色拖尾婚纱，手工钉珠，含头纱一件", "produce_kind", "11",
				"is_sale", "1", "is_rent", "1", "user_id", user.getUser_id(), "shop_id", user.getShop_id(),
				"price", "100.00", "deposit", "50.00", "rent_price", "20.00", "produce_picurl", "p1.jpg",
				"picList", Arrays.asList(Ui.row("url", "p1.jpg", "cut_url", "p1.jpg"), Ui.row("url", "p2.jpg", "cut_url", "p2.jpg")),
				"fileList", Arrays.asList(Ui.row("url", "v.mp4", "file_type", 2)),
				"StorageList", Arrays.asList(Ui.row("produce_type_children_id", "101,201", "storage_num", 5, "price", 100.0,
						"deposit", 50.0, "rent_price", 20.0))));
	}

	/**
	 * A non-empty service_title is taken as the sign that the details have arrived from the
	 * server.
	 */
	static CommodityDetailsActivity details(String id) {
		final CommodityDetailsActivity screen = Robolectric.buildActivity(CommodityDetailsActivity.class,
				new Intent().putExtra("produce_id", id)).setup().get();
		Ui.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !Ui.text(screen, R.id.service_title).isEmpty();
			}
		});
		return screen;
	}

	/** The editor that the details screen's right button opens. */
	static EditCommodityActivity edit(CommodityDetailsActivity details) {
		Ui.right(details, R.id.service_details_tbr);
		// The editor is built from the intent that the right button started, so it gets the same
		// extras the real screen would.
		return Robolectric.buildActivity(EditCommodityActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
	}

	/** Taps 分享 and the platform at that place of the share window; returns what the share stand-in started. */
	private static Intent share(Activity screen, int platform) {
		// Each share is checked twice: the popup must show, and it must close once a platform is
		// picked.
		Ui.clickText(screen, "分享");
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		((AdapterView<?>) popup.getContentView().findViewById(R.id.gridView)).performItemClick(null, platform, platform);
		assertFalse(popup.isShowing());
		Intent sent = shadowOf(screen).getNextStartedActivity();
		// Every share path ends in an ACTION_SEND intent, which the callers read for share_media,
		// subject and text.
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		return sent;
	}

	private static CommodityBean item(Activity screen, int row) {
		// Reads the list's adapter through Ui.data, so rows are counted from data without any
		// header offset.
		return (CommodityBean) Ui.data(screen, R.id.ptr_commodity_management).getItem(row);
	}

	private static String title(Activity screen, int row) {
		return item(screen, row).getTitle();
	}

	/** The list holds that many rows, the first with that title. */
	private static Callable<Boolean> titles(final Activity screen, final int count, final String first) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ListAdapter rows = Ui.data(screen, R.id.ptr_commodity_management);
				// When count is 0 there is no row 0 to read, so the first title is not checked and
				// may be null.
				return rows.getCount() == count && (count == 0 || title(screen, 0).equals(first));
			}
		};
	}
}
