/*
 * Drives the service screens under Robolectric against a stub server, checking both what the views
 * show and what rows the server stored. Each test signs in through Ui and seeds the server's
 * tables with service and review. It then builds each next activity from the intent the previous
 * screen started, so earlier screens stay alive and can be checked for reloads. Requests finish
 * asynchronously, so every check after an action goes through Ui.waitFor with a Callable such as
 * rowShows, Ui.rows or Ui.finishing. The package-visible static helpers at the end walk the
 * editor's sub-screens: category picker, picture picker, video and voice recorders, confirmations
 * and an offline tap.
 */
package com.oblania.xishibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.advertising.column.ViewFlow;
import com.oblania.app.JobnewApplication;
import com.oblania.pic.SelectPicActivity;
import com.oblania.stubserver.StubServer;
import com.oblania.widget.PullToRefreshAndLoadMoreListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

/** Services: adding, the list, details with reviews and sharing, editing and deleting, and the review list. */
@RunWith(RobolectricTestRunner.class)
public class ServiceScreensTest extends ScreenTestBase {

	/**
	 * The description is well over the editor's 20-character minimum, while the short text typed
	 * before it fails that check. service() stores it as content, and the details, description and
	 * edit screens are expected to echo it unchanged.
	 */
	static final String TEXT = "二十年经验的婚礼司仪，全程主持，风趣幽默，现场气氛热烈";

	@Test
	public void addServiceRefusesMissingFieldsThenAppearsInTheList() throws Exception {
		StubServer server = Ui.server();
		Ui.signIn(server);
		ServiceManagementActivity list = Robolectric.setupActivity(ServiceManagementActivity.class);
		Ui.right(list, R.id.service_management_tbr);
		AddingServiceActivity add = Robolectric.buildActivity(AddingServiceActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();

		submitRefused(add, R.id.add_service_submit, "请完善标题");
		Ui.type(add, R.id.et_Title, "金牌司仪");
		submitRefused(add, R.id.add_service_submit, "请选择分类");
		pickType(add, 2, "司仪");
		submitRefused(add, R.id.add_service_submit, "请输入价格");
		Ui.type(add, R.id.et_Price, "3000");
		submitRefused(add, R.id.add_service_submit, "请输入详细说明");
		Ui.type(add, R.id.limitedEditText, "太短");
		submitRefused(add, R.id.add_service_submit, "服务详情描述不能少于20字!");
		Ui.type(add, R.id.limitedEditText, TEXT);
		submitRefused(add, R.id.add_service_submit, "请添加服务图片");
		assertTrue(server.table("service").isEmpty());

		// Each helper waits until its upload has finished and returns the server key. Those keys
		// are exactly what the stored picList and fileList must contain.
		String picture = pickPicture(add);
		String video = recordVideo(add);
		String voice = recordVoice(add);
		add.findViewById(R.id.add_service_submit).performClick();
		Ui.waitFor(Ui.finishing(add));

		Map<String, Object> service = server.table("service").get(0);
		assertEquals("金牌司仪", service.get("title"));
		assertEquals("3", service.get("service_type"));
		assertEquals("3000", service.get("price"));
		assertEquals(TEXT, service.get("content"));
		// The single picture is stored with url and cut_url both equal to the uploaded key. In
		// fileList the video (file_type 2) comes before the voice (file_type 1).
		assertEquals(Arrays.asList(Ui.row("url", picture, "cut_url", picture)), service.get("picList"));
		assertEquals(Arrays.asList(Ui.row("url", video, "file_type", 2), Ui.row("url", voice, "file_type", 1)),
				service.get("fileList"));
		// The new service must be data row 0 of the list that was opened before the add. Its row
		// also shows the price, the shop name and a level label.
		Ui.waitFor(rowShows(list, R.id.ptr_service_management, 0, "金牌司仪"));
		assertTrue(Ui.texts(row(list, R.id.ptr_service_management, 0)).containsAll(Arrays.asList("3000", "喜事宝婚庆", "1级")));
	}

	@Test
	public void deletedVideoAndVoiceAreNotSubmitted() throws Exception {
		StubServer server = Ui.server();
		Ui.signIn(server);
		AddingServiceActivity add = Robolectric.setupActivity(AddingServiceActivity.class);
		Ui.type(add, R.id.et_Title, "摄影跟拍");
		pickType(add, 4, "摄影");
		Ui.type(add, R.id.et_Price, "800");
		Ui.type(add, R.id.limitedEditText, TEXT);
		pickPicture(add);
		recordVideo(add);
		recordVoice(add);
		confirm(add, R.id.delect_video);
		confirm(add, R.id.delect_voice);
		// Confirming the video delete hides its whole frame, not just the clip.
		assertEquals(View.GONE, add.findViewById(R.id.frame_video_layout).getVisibility());
		// the first submit fails with no network: the next one sends
		server = tapOffline(add, R.id.add_service_submit);
		assertFalse(add.isFinishing());
		add.findViewById(R.id.add_service_submit).performClick();
		Ui.waitFor(Ui.finishing(add));
		assertEquals(Arrays.asList(), server.table("service").get(0).get("fileList"));
	}

	@Test
	public void listPagesRefreshesAndLongPressDeletesAService() {
		StubServer server = Ui.server();
		Ui.signIn(server);
		// Twelve services make a first page of 10 and a second page of 2. The waits below
		// therefore expect 10 rows, then 12.
		for (int i = 1; i <= 12; i++) {
			service(server, "服务" + i);
		}
		server.table("shop").get(0).put("is_vip", 1);
		ServiceManagementActivity list = Robolectric.setupActivity(ServiceManagementActivity.class);
		PullToRefreshAndLoadMoreListView view = (PullToRefreshAndLoadMoreListView) list.findViewById(R.id.ptr_service_management);
		Ui.waitFor(Ui.rows(list, R.id.ptr_service_management, 10));
		assertEquals("服务12", Ui.texts(row(list, R.id.ptr_service_management, 0)).get(0));
		// This view is kept and passed back later as convertView. The adapter must then reset the
		// mark's visibility rather than keep the old state.
		View reused = row(list, R.id.ptr_service_management, 0);
		assertEquals(View.VISIBLE, reused.findViewById(R.id.is_vip).getVisibility());
		view.onLoadMore();
		Ui.waitFor(Ui.rows(list, R.id.ptr_service_management, 12));
		// a load-more while the refresh runs is dropped: the next one loads page 2 again
		server.table("shop").get(0).put("is_vip", 0);
		view.onRefresh();
		view.onLoadMore();
		// After the refresh the list is one page of 10 again. It is not 12, because the load-more
		// fired during the refresh was ignored.
		Ui.waitFor(Ui.rows(list, R.id.ptr_service_management, 10));
		assertEquals(View.GONE, Ui.data(list, R.id.ptr_service_management).getView(0, reused, view).findViewById(R.id.is_vip).getVisibility());
		// This load-more is not overlapping a refresh, so it fetches page 2 and restores 12 rows
		// without duplicates.
		view.onLoadMore();
		Ui.waitFor(Ui.rows(list, R.id.ptr_service_management, 12));

		// list row 0 is the header: row 2 is the second service, 服务11
		view.performItemClick(null, 2, 2);
		// Table rows are in insertion order, so index 10 holds 服务11, the service at list row 2.
		// Its id must be the service_id extra of the details intent.
		assertEquals(server.table("service").get(10).get("service_id"),
				shadowOf(list).getNextStartedActivity().getStringExtra("service_id"));
		// The long-press listener must return true to consume the press. The positive button then
		// deletes 服务11, so 服务12 stays at data row 0, 服务10 moves up to data row 1, and 11 services
		// remain on the server.
		assertTrue(view.getOnItemLongClickListener().onItemLongClick(view, null, 2, 2));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Ui.waitFor(rowShows(list, R.id.ptr_service_management, 1, "服务10"));
		assertEquals(11, server.table("service").size());
	}

	@Test
	public void detailsShowBannerReviewsAndShareAndAnEditIsSavedAndShown() throws Exception {
		StubServer server = Ui.server();
		Ui.signIn(server);
		String id = service(server, "婚礼策划");
		// Gives the service one video and one voice file, so the editor below shows both media
		// frames. Their keys must survive an edit unchanged.
		server.table("service").get(0).put("fileList", Arrays.asList(Ui.row("url", "v.mp4", "file_type", 2),
				Ui.row("url", "s.amr", "file_type", 1)));
		for (int i = 1; i <= 12; i++) {
			review(server, id, "评价" + i);
		}
		ServiceDetailsActivity details;
		// While the lock is held, the details have not arrived. The description tap, the edit
		// action and a share pick must therefore start no activity.
		synchronized (server) {
			// the server answers after this block: taps before the details have come do nothing
			details = Robolectric.buildActivity(ServiceDetailsActivity.class, new Intent().putExtra("service_id", id)).setup().get();
			details.findViewById(R.id.type_layout).performClick();
			Ui.right(details, R.id.service_details_tbr);
			Ui.clickText(details, "分享");
			((GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
					.findViewById(R.id.gridView)).performItemClick(null, 0, 0);
			assertNull(shadowOf(details).getNextStartedActivity());
		}
		Ui.waitFor(Ui.shows(details, R.id.service_title, "婚礼策划"));
		assertEquals("￥500", Ui.text(details, R.id.price_text));
		assertEquals("喜事宝婚庆", Ui.text(details, R.id.shop_name));
		// The total counts all 12 reviews, while the embedded list shows only the first page of
		// 10. Its newest review, 评价12, comes first.
		assertEquals("(12)", Ui.text(details, R.id.total_row));
		assertEquals(2, ((ViewFlow) details.findViewById(R.id.viewflow)).getAdapter().getCount());
		ListView reviews = (ListView) details.findViewById(R.id.lv_service_details_list);
		assertEquals(10, reviews.getAdapter().getCount());
		assertEquals("评价12", Ui.texts(reviews.getAdapter().getView(0, null, reviews)).get(0));

		details.findViewById(R.id.type_layout).performClick();
		Intent description = shadowOf(details).getNextStartedActivity();
		assertEquals(TEXT, description.getStringExtra("detail"));
		// The description screen gets the two stored picture keys a.jpg and b.jpg, turned into
		// full image URLs.
		assertEquals(Arrays.asList("http://images.example/a.jpg", "http://images.example/b.jpg"),
				description.getStringArrayListExtra("picList"));
		Ui.clickText(details, "分享");
		PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(share.isShowing());
		GridView platforms = (GridView) share.getContentView().findViewById(R.id.gridView);
		// Picking platform 0 closes the popup and sends ACTION_SEND with the service title as
		// subject. The chosen platform travels in the share_media extra.
		platforms.performItemClick(null, 0, 0);
		assertFalse(share.isShowing());
		Intent send = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("婚礼策划", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("WEIXIN", send.getStringExtra("share_media"));
		// The grid is still clickable after its popup closed. Position 1 sends the second platform
		// value.
		platforms.performItemClick(null, 1, 1);
		assertEquals("WEIXIN_CIRCLE", shadowOf(details).getNextStartedActivity().getStringExtra("share_media"));

		Ui.right(details, R.id.service_details_tbr);
		EditServiceActivity edit = Robolectric.buildActivity(EditServiceActivity.class,
				shadowOf(details).getNextStartedActivity()).setup().get();
		assertEquals("婚礼策划", Ui.text(edit, R.id.et_Title));
		assertEquals("婚礼策划", Ui.text(edit, R.id.type_text));
		assertEquals("500", Ui.text(edit, R.id.et_Price));
		assertEquals(TEXT, Ui.text(edit, R.id.limitedEditText));
		// Two stored pictures plus the trailing cell that pickPicture taps to add a picture make
		// 3.
		assertEquals(3, ((AdapterView<?>) edit.findViewById(R.id.noScrollgridview)).getAdapter().getCount());
		assertEquals(View.VISIBLE, edit.findViewById(R.id.frame_video_layout).getVisibility());
		assertEquals(View.VISIBLE, edit.findViewById(R.id.frame_layout).getVisibility());
		Ui.type(edit, R.id.et_Title, "高端婚礼策划");
		Ui.type(edit, R.id.et_Price, "666");
		// A device location is set before saving, so the saved service must carry 121.47/31.23.
		// The seeded 104.06/30.55 must not be sent.
		Location device = new Location(LocationManager.NETWORK_PROVIDER);
		device.setLongitude(121.47);
		device.setLatitude(31.23);
		JobnewApplication.mLocation = device;
		// The shadow media player only plays data sources registered here. The voice's full URL is
		// given a 5000 ms duration, so tapping voice2 can play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://media.example/s.amr"), new ShadowMediaPlayer.MediaInfo(5000, 0));
		edit.findViewById(R.id.voice2).performClick();
		// the service is gone meanwhile: the edit is refused and the editor stays
		Ui.refusedThenSaved(server, "service", edit, R.id.saveService, "服务不存在");
		// After the refused attempt, the retried save succeeds with this toast.
		assertEquals("修改服务成功", ShadowToast.getTextOfLatestToast());
		Map<String, Object> saved = server.table("service").get(0);
		assertEquals("高端婚礼策划", saved.get("title"));
		assertEquals("666", saved.get("price"));
		assertEquals(Arrays.asList("121.47", "31.23"), Arrays.asList(saved.get("longitude"), saved.get("latitude")));
		// The editor loaded the media as URLs but must send back the original keys, in the same
		// order, when nothing was changed.
		assertEquals(Arrays.asList(Ui.row("url", "v.mp4", "file_type", 2), Ui.row("url", "s.amr", "file_type", 1)),
				saved.get("fileList"));
		// The details screen that started the editor reloads after the save and shows the new
		// title and price.
		Ui.waitFor(Ui.shows(details, R.id.service_title, "高端婚礼策划"));
		assertEquals("￥666", Ui.text(details, R.id.price_text));
		// the editor closed while its voice played: the next editor plays it too
		Ui.right(details, R.id.service_details_tbr);
		EditServiceActivity again = Robolectric.buildActivity(EditServiceActivity.class,
				shadowOf(details).getNextStartedActivity()).setup().get();
		again.findViewById(R.id.voice2).performClick();
		assertEquals(View.GONE, again.findViewById(R.id.delect_voice).getVisibility());
	}

	@Test
	public void deletingFromTheEditorClosesTheDetailsAndEmptiesTheList() {
		StubServer server = Ui.server();
		Ui.signIn(server);
		String id = service(server, "婚车租赁");
		ServiceManagementActivity list = Robolectric.setupActivity(ServiceManagementActivity.class);
		Ui.waitFor(Ui.rows(list, R.id.ptr_service_management, 1));
		ServiceDetailsActivity details = Robolectric.buildActivity(ServiceDetailsActivity.class,
				new Intent().putExtra("service_id", id)).setup().get();
		Ui.waitFor(Ui.shows(details, R.id.service_title, "婚车租赁"));
		Ui.right(details, R.id.service_details_tbr);
		EditServiceActivity edit = Robolectric.buildActivity(EditServiceActivity.class,
				shadowOf(details).getNextStartedActivity()).setup().get();
		edit.findViewById(R.id.delectService).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// One confirmed delete in the editor must finish both the editor and the details screen
		// that opened it, and remove the only service row.
		Ui.waitFor(Ui.finishing(details));
		assertTrue(edit.isFinishing());
		assertTrue(server.table("service").isEmpty());
		Ui.waitFor(Ui.rows(list, R.id.ptr_service_management, 0));
	}

	@Test
	public void reviewsArePagedAndAPictureOpensTheViewerAtThatPicture() {
		StubServer server = Ui.server();
		Ui.signIn(server);
		String id = service(server, "化妆");
		for (int i = 1; i <= 12; i++) {
			review(server, id, "评价" + i);
		}
		ServiceDetailsActivity details = Robolectric.buildActivity(ServiceDetailsActivity.class,
				new Intent().putExtra("service_id", id)).setup().get();
		Ui.waitFor(Ui.shows(details, R.id.total_row, "(12)"));
		details.findViewById(R.id.cumulative_evaluation_layout).performClick();
		ServiceOrCommodityEvaluationActivity reviews = Robolectric.buildActivity(ServiceOrCommodityEvaluationActivity.class,
				shadowOf(details).getNextStartedActivity()).setup().get();
		Ui.waitFor(Ui.rows(reviews, R.id.ptr_evaluation_list, 10));
		assertEquals(Arrays.asList("评价12", "03-15", "很满意，推荐"), Ui.texts(row(reviews, R.id.ptr_evaluation_list, 0)).subList(0, 3));
		PullToRefreshAndLoadMoreListView list = (PullToRefreshAndLoadMoreListView) reviews.findViewById(R.id.ptr_evaluation_list);
		list.onLoadMore();
		Ui.waitFor(Ui.rows(reviews, R.id.ptr_evaluation_list, 12));

		// Data row 11 is the oldest review, 评价1. Tapping its picture 1 must pass both of its
		// picture URLs, and the viewer must open at index 1, the tapped picture.
		AdapterView<?> photos = (AdapterView<?>) row(reviews, R.id.ptr_evaluation_list, 11).findViewById(R.id.evaluation_photo);
		photos.performItemClick(null, 1, 1);
		Intent show = shadowOf(reviews).getNextStartedActivity();
		assertEquals(Arrays.asList("http://images.example/p1.jpg", "http://images.example/p2.jpg"),
				show.getStringArrayListExtra("pictures"));
		PictureDetailActivity viewer = Robolectric.buildActivity(PictureDetailActivity.class, show).setup().get();
		assertEquals(1, ((ViewPager) viewer.findViewById(R.id.pager)).getCurrentItem());

		// a refresh brings new reviews to the top: each row shows and opens its own pictures
		View reused = row(reviews, R.id.ptr_evaluation_list, 0);
		// Two new reviews are added: one with a single picture and one with none. The last one
		// inserted, 无图评价, is expected at the top after the refresh.
		review(server, id, "新评价").put("picList", Arrays.asList(Ui.row("url", "new.jpg")));
		review(server, id, "无图评价").put("picList", Arrays.asList());
		list.onRefresh();
		list.onLoadMore(); // dropped while the refresh runs
		Ui.waitFor(rowShows(reviews, R.id.ptr_evaluation_list, 0, "无图评价"));
		ListAdapter rows = Ui.data(reviews, R.id.ptr_evaluation_list);
		ListAdapter none = ((GridView) rows.getView(0, reused, null).findViewById(R.id.evaluation_photo)).getAdapter();
		assertTrue(none == null || none.getCount() == 0);
		// Row 1 is 新评价, which must show and open only its own picture, not pictures left over from
		// the reused row.
		photos = (AdapterView<?>) row(reviews, R.id.ptr_evaluation_list, 1).findViewById(R.id.evaluation_photo);
		assertEquals(1, photos.getAdapter().getCount());
		photos.performItemClick(null, 0, 0);
		assertEquals(Arrays.asList("http://images.example/new.jpg"),
				shadowOf(reviews).getNextStartedActivity().getStringArrayListExtra("pictures"));
		// Page 1 now holds 10 of the 14 reviews. Because the earlier load-more was ignored, this
		// one fetches the remaining 4.
		list.onLoadMore();
		Ui.waitFor(Ui.rows(reviews, R.id.ptr_evaluation_list, 14));
	}

	// ---------------------------------------------------------------- shared with WorkScreensTest

	/** Stores a service of the signed-in provider with two pictures; returns its id. */
	static String service(StubServer server, String title) {
		// The service_id key is assigned by the stub server on insert. These coordinates differ
		// from the device location used in the edit test.
		return (String) server.insert("service", Ui.row("user_id", JobnewApplication.user.getUser_id(),
				"shop_id", JobnewApplication.user.getShop_id(), "title", title,
				"service_type", "1", "price", "500", "content", TEXT, "longitude", "104.06", "latitude", "30.55",
				"picList", Arrays.asList(Ui.row("url", "a.jpg", "cut_url", "a.jpg"), Ui.row("url", "b.jpg", "cut_url", "b.jpg")),
				"service_picurl", "a.jpg", "fileList", Arrays.asList())).get("service_id");
	}

	/**
	 * Inserts a review linked to the service through foreign_id and kind "service". It has fixed
	 * content, level, time and two pictures, and returns the inserted row so callers can change
	 * its picList.
	 */
	static Map<String, Object> review(StubServer server, String id, String name) {
		return server.insert("eval", Ui.row("foreign_id", id, "kind", "service", "eval_user_name", name, "content", "很满意，推荐", "level", "5",
				"create_time", "03-15", "picList", Arrays.asList(Ui.row("url", "p1.jpg"), Ui.row("url", "p2.jpg"))));
	}

	/**
	 * Taps submit and expects the given refusal toast, with the screen still open.
	 */
	static void submitRefused(Activity screen, int submit, String message) {
		screen.findViewById(submit).performClick();
		assertEquals(message, ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
	}

	/** Opens the category picker from the editor and picks the row: the editor then shows its name. */
	static void pickType(Activity editor, int index, String name) {
		editor.findViewById(R.id.type_layout).performClick();
		ServiceOrWorkTypeActivity types = Robolectric.buildActivity(ServiceOrWorkTypeActivity.class,
				shadowOf(editor).getNextStartedActivity()).setup().get();
		// Waits for all 8 categories to load before tapping. A tap on a row that has not loaded
		// yet would pick nothing.
		Ui.waitFor(Ui.rows(types, R.id.commodity_type_list, 8));
		row(types, R.id.commodity_type_list, index).performClick();
		assertTrue(types.isFinishing());
		Ui.waitFor(Ui.shows(editor, R.id.type_text, name));
	}

	/**
	 * Picks a new picture of the device in the editor's grid, with the other files given, and waits until
	 * the uploads are done; returns the new picture's key on the server.
	 */
	static String pickPicture(final Activity editor, String... more) throws Exception {
		// Puts the new picture first, then the extra paths. For example, more = {x} gives copyOf →
		// {new, null}, and arraycopy then fills index 1 → {new, x}.
		String[] paths = Arrays.copyOf(new String[] { DeviceImages.picture("pick.png") }, more.length + 1);
		System.arraycopy(more, 0, paths, 1, more.length);
		DeviceImages.store(paths);
		final AdapterView<?> grid = (AdapterView<?>) editor.findViewById(R.id.noScrollgridview);
		final int count = grid.getAdapter().getCount();
		// The last grid cell is the add cell. It opens a dialog whose select-photo choice starts
		// the picker for a result.
		grid.performItemClick(null, count - 1, count - 1);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_select_photo).performClick();
		SelectPicActivity picker = Robolectric.buildActivity(SelectPicActivity.class,
				shadowOf(editor).getNextStartedActivity()).setup().get();
		// Selects the first more.length + 1 pictures in the picker grid. That is as many pictures
		// as were just stored.
		for (int i = 0; i <= more.length; i++) {
			((AdapterView<?>) picker.findViewById(R.id.select_pic_grid)).performItemClick(null, i, i);
		}
		Ui.right(picker, R.id.select_pic_tbr);
		// Needs both a grown grid and a closed progress dialog, so the key is read only after the
		// uploads have ended.
		Ui.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((AdapterView<?>) editor.findViewById(R.id.noScrollgridview)).getAdapter().getCount() > count
						&& !((Dialog) ReflectionHelpers.getField(editor, "progressDialog")).isShowing();
			}
		});
		// Position count - 1 held the add cell before. It now holds the first new picture, whose
		// item is its server key.
		return (String) ((AdapterView<?>) editor.findViewById(R.id.noScrollgridview)).getAdapter().getItem(count - 1);
	}

	/** Records a video with the recorder that the editor starts; returns its key on the server. */
	static String recordVideo(final Activity editor) throws Exception {
		// video1 opens a choice dialog, and its take-photo entry starts the recorder for a result.
		// The recorder's answer carries the path in "data".
		editor.findViewById(R.id.video1).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_take_photo).performClick();
		return result(editor, "data", file("clip.mp4"), "uploadVideoName");
	}

	/** Records a voice note of 5 s with the screen that the editor starts; returns its key on the server. */
	static String recordVoice(Activity editor) throws Exception {
		// voice1 starts the recorder directly, with the path in "path". The 5-second time in the
		// result is what the player label shows as "5s".
		editor.findViewById(R.id.voice1).performClick();
		String key = result(editor, "path", file("voice.amr"), "uploadAudioName");
		assertEquals("5s", Ui.text(editor, R.id.player));
		return key;
	}

	private static String result(final Activity editor, String extra, String path, final String field) {
		// Answers the newest for-result start with RESULT_OK, the file path and a time of 5. It
		// then waits until the editor's upload has filled the named field, which stays null until
		// then.
		Intent started = shadowOf(editor).getNextStartedActivityForResult().intent;
		shadowOf(editor).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra(extra, path).putExtra("time", 5));
		Ui.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ReflectionHelpers.getField(editor, field) != null;
			}
		});
		return ReflectionHelpers.getField(editor, field);
	}

	private static String file(String name) throws Exception {
		// Writes a three-byte file on external storage so the returned path exists when the editor
		// uploads it.
		File file = new File(Environment.getExternalStorageDirectory(), name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[] { 1, 2, 3 });
		out.close();
		return file.getPath();
	}

	/** Taps the button while the server is down, so that its request fails; the server then comes back, empty. */
	static StubServer tapOffline(final Activity screen, int button) {
		// Reads the server out of Ui's static field and stops it. The tap's request then fails,
		// which the wait sees as the progress dialog closing.
		StubServer server = ReflectionHelpers.getStaticField(Ui.class, "server");
		int port = server.port();
		server.stop();
		screen.findViewById(button).performClick();
		Ui.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !((Dialog) ReflectionHelpers.getField(screen, "progressDialog")).isShowing();
			}
		});
		// The new server reuses the port, so the screen's next request reaches it. It is also
		// stored back into Ui, so later Ui.server lookups return it.
		StubServer back = StubServer.start(port);
		ReflectionHelpers.setStaticField(Ui.class, "server", back);
		return back;
	}

	/** Answers the confirmation that the button opens with its positive button. */
	static void confirm(Activity screen, int button) {
		screen.findViewById(button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main looper's pending work so that effects posted by the confirmation are
		// visible to the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static View row(Activity screen, int listId, int index) {
		// Builds a fresh row from Ui.data with no convertView, so it reflects current data rather
		// than an on-screen child. index is a data position, with the list header not counted.
		return Ui.data(screen, listId).getView(index, null, (ListView) screen.findViewById(listId));
	}

	static Callable<Boolean> rowShows(final Activity screen, final int listId, final int index, final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// The count is checked first so that getView is not asked for a row that has not
				// loaded yet.
				return Ui.data(screen, listId).getCount() > index && Ui.texts(row(screen, listId, index)).contains(text);
			}
		};
	}


}
