/*
 * Every test starts from a fresh stub server, usually with one signed-in user, seeds rows with
 * insert, and opens screens through Robolectric with the extras the app's own screens pass.
 * DeviceImages.store supplies the pictures the gallery picker offers, and takePhoto fakes a camera
 * result. Assertions read the server's tables, toasts and broadcasts, and Ui.waitFor polls until
 * background loads land. The private helpers find tiles in the picture grid, whose last tile is
 * the add button, and data rows in the pull list, skipping its header and footer.
 */
package com.oblania.xishibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bryant.utils.CacheUtils;
import com.oblania.bean.User;
import com.oblania.pic.PhotoActivity;
import com.oblania.pic.SelectPicActivity;
import com.oblania.stubserver.StubServer;
import com.oblania.widget.PullToRefreshAndLoadMoreListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** Applying for arbitration on an order, the arbitration list and an arbitration's details. */
@RunWith(RobolectricTestRunner.class)
public class ArbitrationScreensTest extends ScreenTestBase {

	/**
	 * On a commodity order the stored name is the buyer's from the user table, and only the
	 * pictures still in the grid at submit time are saved.
	 */
	@Test
	public void applyOnACommodityOrderStoresTheReasonAndTheKeptPictures() throws Exception {
		StubServer server = Ui.server();
		User me = Ui.signIn(server);
		Map<String, Object> buyer = server.insert("user", Ui.row("user_name", "李四", "header_url", "li.jpg", "user_type", "2"));
		server.insert("commodity_order", Ui.row("order_id", "7", "order_num", "XS007", "order_type", "1",
				"order_status", "9", "ser_user_id", me.getUser_id(), "emp_user_id", buyer.get("user_id")));
		DeviceImages.store(DeviceImages.picture("a.png"), DeviceImages.picture("b.png"));
		final AddArbitrationOrderActivity screen = open("7", buyer.get("user_id"), 1);

		// The reason is checked before the pictures, and neither refusal closes the screen.
		screen.findViewById(R.id.finished_select).performClick();
		assertEquals("请输入仲裁内容", ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.fill_edit)).setText("退回的婚纱 有破损&污渍");
		screen.findViewById(R.id.finished_select).performClick();
		assertEquals("请添加仲裁图片", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());

		SelectPicActivity picker = pickFromGallery(screen);
		click(picker, R.id.select_pic_grid, 0);
		click(picker, R.id.select_pic_grid, 1);
		Ui.right(picker, R.id.select_pic_tbr);
		Ui.waitFor(gridHolds(screen, 2));
		List<String> keys = pictures(screen);
		// The grid holds the keys the server stored the uploads under, and the first of these has
		// real bytes.
		assertTrue(server.file(keys.get(0)).length > 0);

		// Tapping a picture opens the viewer with every key; its right button removes the shown
		// one, here key 0, so one picture remains.
		click(screen, R.id.noScrollgridview, 0);
		Intent show = shadowOf(screen).getNextStartedActivity();
		assertEquals(keys, show.getStringArrayListExtra("images"));
		PhotoActivity photos = Robolectric.buildActivity(PhotoActivity.class, show).setup().get();
		Ui.right(photos, R.id.photo_tbr);
		Ui.waitFor(gridHolds(screen, 1));

		screen.findViewById(R.id.finished_select).performClick();
		Ui.waitFor(Ui.finishing(screen));
		assertEquals("仲裁申请已提交", ShadowToast.getTextOfLatestToast());
		Map<String, Object> stored = server.table("arbitration").get(0);
		// The reason comes back unchanged despite its space and ampersand, so the request carried
		// them intact.
		assertEquals("退回的婚纱 有破损&污渍", stored.get("reason"));
		assertEquals("1", stored.get("after_sales_type"));
		assertEquals("李四", stored.get("user_name"));
		// Only the second key survives, sent as both url and cut_url.
		assertEquals(Arrays.asList(Ui.row("url", keys.get(1), "cut_url", keys.get(1))), stored.get("pictureList"));
		assertTrue(Ui.broadcasts().containsAll(Arrays.asList("update_order_number", "details_update_order")));
	}

	@Test
	public void aServiceOrderTakesUpToThreePicturesAndASecondApplicationIsRefused() throws Exception {
		StubServer server = Ui.server();
		User me = Ui.signIn(server);
		// emp_user_id is empty here, and the stored name checked below matches this order row's
		// user_name.
		server.insert("service_order", Ui.row("order_id", "8", "order_status", "9", "title", "婚礼主持",
				"ser_user_id", me.getUser_id(), "emp_user_id", "", "user_name", "王五"));
		DeviceImages.store(DeviceImages.picture("c.png"), DeviceImages.picture("d.png"), DeviceImages.picture("e.png"));
		AddArbitrationOrderActivity screen = open("8", "", 2);
		// One camera photo comes first, so the picker may add at most 2 more toward the limit of
		// 3.
		takePhoto(screen);
		Ui.waitFor(gridHolds(screen, 1));

		SelectPicActivity picker = pickFromGallery(screen);
		click(picker, R.id.select_pic_grid, 0);
		click(picker, R.id.select_pic_grid, 1);
		click(picker, R.id.select_pic_grid, 2);
		// The third pick is refused because 1 taken plus 2 picked already reaches 3.
		assertEquals("最多只能选择2张图片", ShadowToast.getTextOfLatestToast());
		Ui.right(picker, R.id.select_pic_tbr);
		Ui.waitFor(gridHolds(screen, 3));
		AdapterView<?> grid = (AdapterView<?>) screen.findViewById(R.id.noScrollgridview);
		// At the limit the add tile at position 3 still exists, but its image is hidden.
		assertEquals(View.GONE, grid.getAdapter().getView(3, null, grid).findViewById(R.id.item_grida_image).getVisibility());

		((EditText) screen.findViewById(R.id.fill_edit)).setText("客户拒付尾款");
		screen.findViewById(R.id.finished_select).performClick();
		Ui.waitFor(Ui.finishing(screen));
		Map<String, Object> stored = server.table("arbitration").get(0);
		assertEquals("2", stored.get("after_sales_type"));
		assertEquals("王五", stored.get("user_name"));
		assertEquals(3, ((List<?>) stored.get("pictureList")).size());
		assertTrue(Ui.broadcasts().contains("service_details_update_order"));

		// A second application on the same order is refused by the server, leaving one arbitration
		// row.
		AddArbitrationOrderActivity again = open("8", "", 2);
		takePhoto(again);
		Ui.waitFor(gridHolds(again, 1));
		((EditText) again.findViewById(R.id.fill_edit)).setText("再次申请");
		again.findViewById(R.id.finished_select).performClick();
		Ui.waitFor(Ui.toast("该订单已申请仲裁"));
		assertFalse(again.isFinishing());
		assertEquals(1, server.table("arbitration").size());
	}

	@Test
	public void listPagesRefreshesReloadsOnItsBroadcastAndOpensDetails() throws Exception {
		StubServer server = Ui.server();
		User me = Ui.signIn(server);
		// Starts from an empty cache, so the first rows shown come from the server.
		CacheUtils.getInstance().clear();
		// Twelve arbitrations belong to the signed-in user, plus one belonging to another user,
		// which must never appear.
		for (int i = 1; i <= 12; i++) {
			arbitration(server, me, i);
		}
		arbitration(server, null, 99);
		ArbitrationListActivity screen = Robolectric.buildActivity(ArbitrationListActivity.class).setup().get();
		PullToRefreshAndLoadMoreListView list = (PullToRefreshAndLoadMoreListView) screen.findViewById(R.id.ptr_mine_arbitration);
		// The page size is 10 and the newest comes first: n 12 has the latest create_time and is
		// even, so type 2 gives the 服务订单 prefix.
		Ui.waitFor(rows(list, 10, "服务订单:XS12"));
		View first = row(list, 0);
		assertEquals("买家12", ((TextView) first.findViewById(R.id.receive_username)).getText().toString());
		// Only the date part of create_time is shown.
		assertEquals("2024-05-22", ((TextView) first.findViewById(R.id.tiem_text)).getText().toString());

		list.onLoadMore();
		Ui.waitFor(rows(list, 12, "服务订单:XS12"));
		// Page 2 adds the last 2 rows; XS1 is odd, so it has type 1 and the 商品订单 prefix.
		assertEquals("商品订单:XS1", title(row(list, 11)));

		arbitration(server, me, 13);
		list.onRefresh();
		// dropped while the refresh runs: the next load-more still brings page 2
		list.onLoadMore();
		// The refresh reloads page 1 with the new XS13 on top.
		Ui.waitFor(rows(list, 10, "商品订单:XS13"));
		list.onLoadMore();
		Ui.waitFor(rows(list, 13, "商品订单:XS13"));

		arbitration(server, me, 14);
		screen.sendBroadcast(new Intent(ArbitrationListActivity.ACTION_UPDATE_ORDER));
		// The broadcast reloads from page 1 just as a refresh does, giving 10 rows with XS14 on
		// top.
		Ui.waitFor(rows(list, 10, "服务订单:XS14"));

		// Row 1 under XS14 is XS13, which is odd, so the details open with type 1.
		row(list, 1).performClick();
		Intent details = shadowOf(screen).getNextStartedActivity();
		assertEquals(ArbitrationOrderDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("13", details.getStringExtra("order_id"));
		assertEquals("1", details.getStringExtra("after_sales_type"));
	}

	/**
	 * Details load by order id and type together, and the type decides which parts show.
	 */
	@Test
	public void detailsShowWhatTheServerHoldsForEitherKindOfOrder() throws Exception {
		StubServer server = Ui.server();
		server.insert("arbitration", Ui.row("order_id", "5", "after_sales_type", "1", "order_num", "XS005",
				"user_name", "李四", "header_url", "", "reason", "商品破损", "pictureList",
				Arrays.asList(Ui.row("url", "p1.jpg", "cut_url", "p1.jpg"), Ui.row("url", "p2.jpg", "cut_url", "p2.jpg"))));
		server.insert("arbitration", Ui.row("order_id", "6", "after_sales_type", "2", "title", "婚礼跟拍",
				"bid_num", "3", "detail_demind", "全天跟拍", "user_name", "王五", "reason", "未到场",
				"pictureList", new ArrayList<Object>()));

		final ArbitrationOrderDetailsActivity commodity = details("5", "1");
		Ui.waitFor(Ui.shows(commodity, R.id.user_name, "李四"));
		assertEquals("XS005", Ui.text(commodity, R.id.content));
		assertEquals("商品破损", Ui.text(commodity, R.id.arbitration_content));
		assertEquals(View.GONE, commodity.findViewById(R.id.details_layout).getVisibility());
		AdapterView<?> grid = (AdapterView<?>) commodity.findViewById(R.id.noScrollgridview);
		assertEquals(Arrays.asList("p1.jpg", "p2.jpg"), Arrays.asList(grid.getAdapter().getItem(0), grid.getAdapter().getItem(1)));
		click(commodity, R.id.noScrollgridview, 1);
		Intent show = shadowOf(commodity).getNextStartedActivity();
		assertEquals(Arrays.asList("p1.jpg", "p2.jpg"), show.getStringArrayListExtra("images"));
		// ID carries the tapped index, so the viewer opens on that picture.
		assertEquals(1, show.getIntExtra("ID", 0));

		ArbitrationOrderDetailsActivity service = details("6", "2");
		Ui.waitFor(Ui.shows(service, R.id.user_name, "王五"));
		assertEquals("婚礼跟拍", Ui.text(service, R.id.content));
		assertEquals("3个投标", Ui.text(service, R.id.bid_num));
		assertEquals(View.VISIBLE, service.findViewById(R.id.details_layout).getVisibility());
		assertEquals("全天跟拍", Ui.text(service, R.id.details_text));
		assertEquals("未到场", Ui.text(service, R.id.arbitration_content));

		// Order 6 exists only as type 2, so asking for type 1 finds nothing: the section hides and
		// the not-found toast shows.
		final ArbitrationOrderDetailsActivity missing = details("6", "1");
		Ui.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return missing.findViewById(R.id.arbitation_layout).getVisibility() == View.GONE;
			}
		});
		assertEquals("仲裁不存在", ShadowToast.getTextOfLatestToast());
	}

	/** Opens the screen as the order screens do. */
	private static AddArbitrationOrderActivity open(String orderId, Object empUserId, int type) {
		// String.valueOf turns a user row's id object into text and leaves an empty string as it
		// is.
		Intent intent = new Intent().putExtra("orderId", orderId).putExtra("empUserId", String.valueOf(empUserId))
				.putExtra("type", type);
		return Robolectric.buildActivity(AddArbitrationOrderActivity.class, intent).setup().get();
	}

	private static ArbitrationOrderDetailsActivity details(String orderId, String afterSalesType) {
		Intent intent = new Intent().putExtra("order_id", orderId).putExtra("after_sales_type", afterSalesType);
		return Robolectric.buildActivity(ArbitrationOrderDetailsActivity.class, intent).setup().get();
	}

	/** An arbitration of order n for the user (another user's when null), made on day 10 + n of May. */
	private static void arbitration(StubServer server, User user, int n) {
		// Odd n gives type 1 and even n type 2, and a larger n means a later create_time, so
		// sorting newest first puts the highest n on top.
		server.insert("arbitration", Ui.row("order_id", "" + n, "user_id", user == null ? "other" : user.getUser_id(),
				"order_num", "XS" + n, "user_name", "买家" + n, "header_url", "", "after_sales_type", n % 2 == 0 ? "2" : "1",
				"create_time", "2024-05-" + (10 + n) + " 10:00:00"));
	}

	/** Taps the add tile, then "从相册选择", and opens the picker that starts. */
	private static SelectPicActivity pickFromGallery(AddArbitrationOrderActivity screen) {
		// Taps the dialog's gallery choice, then builds the picker from the intent the screen
		// started.
		showPickDialog(screen).findViewById(R.id.tv_select_photo).performClick();
		return Robolectric.buildActivity(SelectPicActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
	}

	/** Taps the add tile, then "拍照", and answers the camera with a picture. */
	private static void takePhoto(AddArbitrationOrderActivity screen) throws Exception {
		showPickDialog(screen).findViewById(R.id.tv_take_photo).performClick();
		// The camera is started for a result, with EXTRA_OUTPUT naming the file the screen reads
		// afterwards.
		Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// renameTo returns false when the move fails, so the test stops here rather than sending a
		// result with no picture.
		assertTrue(new File(DeviceImages.picture("photo.png")).renameTo(photo));
		// No data intent comes back, so the screen has to take the photo from the path it chose.
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
	}

	private static android.app.Dialog showPickDialog(AddArbitrationOrderActivity screen) {
		AdapterView<?> grid = (AdapterView<?>) screen.findViewById(R.id.noScrollgridview);
		// The add tile is always the last position, so count minus 1 taps it.
		click(screen, R.id.noScrollgridview, grid.getAdapter().getCount() - 1);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void click(Activity activity, int gridId, int position) {
		AdapterView<?> grid = (AdapterView<?>) activity.findViewById(gridId);
		grid.performItemClick(null, position, position);
	}

	/** The uploaded names the screen's grid shows, without its trailing add tile. */
	private static List<String> pictures(AddArbitrationOrderActivity screen) {
		AdapterView<?> grid = (AdapterView<?>) screen.findViewById(R.id.noScrollgridview);
		List<String> names = new ArrayList<String>();
		// Count minus 1 drops the add tile; at the limit that tile is hidden but still counted, so
		// 3 pictures still read as 3.
		for (int i = 0; i < grid.getAdapter().getCount() - 1; i++) {
			names.add((String) grid.getAdapter().getItem(i));
		}
		return names;
	}

	private static Callable<Boolean> gridHolds(final AddArbitrationOrderActivity screen, final int count) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return pictures(screen).size() == count;
			}
		};
	}


	/** The list's data row at index i (the pull header is list row 0). */
	private static View row(ListView list, int i) {
		// The index is offset by the header count, so index 0 is the first data row.
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	/** The list holds that many rows, the first showing that title. */
	private static Callable<Boolean> rows(final ListView list, final int count, final String firstTitle) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Header and footer views are subtracted, so n counts data rows only.
				int n = list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
				return n == count && title(row(list, 0)).equals(firstTitle);
			}
		};
	}

	private static String title(View row) {
		return ((TextView) row.findViewById(R.id.theme_title)).getText().toString();
	}

}
