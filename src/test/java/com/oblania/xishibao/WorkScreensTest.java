/*
 * Covers the provider's works screens against a stub server: adding a work through each validation
 * refusal, the details screen's banner of video and pictures, editing and deleting from the
 * editor, and the paged list. Activities are chained by taking the intent each screen starts and
 * building the next screen from it. Each test keeps earlier screens alive, so it can check that
 * they refresh after a later screen changes the server. Helpers that pick types, pictures and
 * video and that submit while offline come from ServiceScreensTest.
 */
package com.oblania.xishibao;

import static com.oblania.xishibao.ServiceScreensTest.TEXT;
import static com.oblania.xishibao.ServiceScreensTest.row;
import static com.oblania.xishibao.ServiceScreensTest.rowShows;
import static com.oblania.xishibao.ServiceScreensTest.submitRefused;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;

import com.advertising.column.ViewFlow;
import com.oblania.app.JobnewApplication;
import com.oblania.stubserver.StubServer;
import com.oblania.widget.PullToRefreshAndLoadMoreListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Map;

/** Works: adding, the list, details with the video and pictures, and editing. */
@RunWith(RobolectricTestRunner.class)
public class WorkScreensTest extends ScreenTestBase {

	@Test
	public void addWorkRefusesMissingFieldsThenAppearsInTheList() throws Exception {
		StubServer server = Ui.server();
		Ui.signIn(server);
		WorkManagementActivity list = Robolectric.setupActivity(WorkManagementActivity.class);
		Ui.right(list, R.id.work_management_tbr);
		AddingWorkActivity add = Robolectric.buildActivity(AddingWorkActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();

		// Fields are filled in the order the screen checks them, so each submit is refused with
		// the message for the next missing field: title, type, description, its length, then
		// pictures.
		submitRefused(add, R.id.add_work_submit, "还有没有填写标题哟，赶紧去完善！");
		Ui.type(add, R.id.et_Title, "海边婚礼");
		submitRefused(add, R.id.add_work_submit, "请选择分类");
		ServiceScreensTest.pickType(add, 6, "场景布置");
		submitRefused(add, R.id.add_work_submit, "还有没有填写详细说明哟，赶紧去完善！");
		Ui.type(add, R.id.limitedEditText, "太短");
		submitRefused(add, R.id.add_work_submit, "作品详情描述不能少于20字!");
		Ui.type(add, R.id.limitedEditText, TEXT);
		submitRefused(add, R.id.add_work_submit, "请添加服务图片");
		// None of the refused submits may leave a row behind.
		assertTrue(server.table("work").isEmpty());

		// of the pictures picked at once one cannot be read: the others still upload
		File broken = new File(Environment.getExternalStorageDirectory(), "broken.jpg");
		// An empty file gives a picture path whose data cannot be decoded.
		new FileOutputStream(broken).close();
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		String picture = ServiceScreensTest.pickPicture(add, broken.getPath(), DeviceImages.picture("more.png"));
		// Grid position 1 holds the second picture that survived the pick. It must reach the
		// server as the second picList entry, after the one pickPicture returned.
		String other = (String) ((AdapterView<?>) add.findViewById(R.id.noScrollgridview)).getAdapter().getItem(1);
		String video = ServiceScreensTest.recordVideo(add);
		// the first submit fails with no network: the next one sends
		server = ServiceScreensTest.tapOffline(add, R.id.add_work_submit);
		add.findViewById(R.id.add_work_submit).performClick();
		Ui.waitFor(Ui.finishing(add));

		Map<String, Object> work = server.table("work").get(0);
		assertEquals("海边婚礼", work.get("title"));
		assertEquals("7", work.get("work_type"));
		assertEquals(TEXT, work.get("content"));
		// Each uploaded picture is stored with url and cut_url set to the same value.
		assertEquals(Arrays.asList(Ui.row("url", picture, "cut_url", picture), Ui.row("url", other, "cut_url", other)),
				work.get("picList"));
		assertEquals(Arrays.asList(Ui.row("url", video, "file_type", 2)), work.get("fileList"));
		// The list activity built at the start is still alive and must show the new work in its
		// first row without being reopened.
		Ui.waitFor(rowShows(list, R.id.ptr_work_management, 0, "海边婚礼"));
	}

	@Test
	public void detailsShowVideoThenPicturesAndAnEditIsSavedAndShown() {
		StubServer server = Ui.server();
		Ui.signIn(server);
		String id = work(server, "森系婚礼");
		WorkDetailsActivity details = Robolectric.buildActivity(WorkDetailsActivity.class,
				new Intent().putExtra("work_id", id)).setup().get();
		Ui.waitFor(Ui.shows(details, R.id.work_name, "森系婚礼"));
		assertEquals(TEXT, Ui.text(details, R.id.work_connect));
		ViewFlow banner = (ViewFlow) details.findViewById(R.id.viewflow);
		// Three banner pages come from the one video and the two pictures stored by work(), with
		// the video first.
		assertEquals(3, banner.getAdapter().getCount());
		banner.getAdapter().getView(0, null, banner).performClick();
		// The stored relative video name reaches the player as a full URL.
		assertEquals("http://media-cdn.example/v.mp4", shadowOf(details).getNextStartedActivity().getStringExtra("video"));
		// Banner position 2 opens the picture viewer at index 1. The video occupies position 0, so
		// the picture index is the banner position minus one.
		banner.getAdapter().getView(2, null, banner).performClick();
		Intent pictures = shadowOf(details).getNextStartedActivity();
		assertEquals(Arrays.asList("http://images.example/a.jpg", "http://images.example/b.jpg"),
				pictures.getStringArrayListExtra("pictures"));
		assertEquals(1, pictures.getIntExtra("index", -1));

		Ui.right(details, R.id.work_details_tbr);
		EditWorkActivity edit = Robolectric.buildActivity(EditWorkActivity.class,
				shadowOf(details).getNextStartedActivity()).setup().get();
		assertEquals("森系婚礼", Ui.text(edit, R.id.et_Title));
		assertEquals("摄影", Ui.text(edit, R.id.type_text));
		assertEquals(TEXT, Ui.text(edit, R.id.limitedEditText));
		// The editor's grid is filled from the stored work, and the video frame is shown because
		// the work has a video.
		assertEquals(3, ((AdapterView<?>) edit.findViewById(R.id.noScrollgridview)).getAdapter().getCount());
		assertEquals(View.VISIBLE, edit.findViewById(R.id.frame_video_layout).getVisibility());
		Ui.type(edit, R.id.et_Title, "森系草坪婚礼");
		ServiceScreensTest.pickType(edit, 5, "摄像");
		// the work is gone meanwhile: the edit is refused and the editor stays
		Ui.refusedThenSaved(server, "work", edit, R.id.editWork, "作品不存在");
		// After the refusal, the second save succeeds and shows the success toast.
		assertEquals("修改作品成功", ShadowToast.getTextOfLatestToast());
		Map<String, Object> saved = server.table("work").get(0);
		assertEquals("森系草坪婚礼", saved.get("title"));
		assertEquals("6", saved.get("work_type"));
		// The video entry is saved back under its relative name, not the full URL the details
		// screen used.
		assertEquals(Arrays.asList(Ui.row("url", "v.mp4", "file_type", 2)), saved.get("fileList"));
		// The details screen opened earlier reloads and shows the new title.
		Ui.waitFor(Ui.shows(details, R.id.work_name, "森系草坪婚礼"));
	}

	@Test
	public void deletingFromTheEditorClosesTheDetailsAndEmptiesTheList() {
		StubServer server = Ui.server();
		Ui.signIn(server);
		String id = work(server, "森系婚礼");
		WorkManagementActivity list = Robolectric.setupActivity(WorkManagementActivity.class);
		Ui.waitFor(Ui.rows(list, R.id.ptr_work_management, 1));
		WorkDetailsActivity details = Robolectric.buildActivity(WorkDetailsActivity.class,
				new Intent().putExtra("work_id", id)).setup().get();
		Ui.waitFor(Ui.shows(details, R.id.work_name, "森系婚礼"));
		Ui.right(details, R.id.work_details_tbr);
		EditWorkActivity edit = Robolectric.buildActivity(EditWorkActivity.class,
				shadowOf(details).getNextStartedActivity()).setup().get();
		edit.findViewById(R.id.delectWork).performClick();
		// Deletion asks for confirmation first, and only the positive button sends it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Deleting from the editor closes the details screen behind it as well. The list, opened
		// even earlier, must then fall to zero rows.
		Ui.waitFor(Ui.finishing(details));
		assertTrue(edit.isFinishing());
		assertTrue(server.table("work").isEmpty());
		Ui.waitFor(Ui.rows(list, R.id.ptr_work_management, 0));
	}

	@Test
	public void listPagesRefreshesOpensDetailsAndLongPressDeletesAWork() {
		StubServer server = Ui.server();
		Ui.signIn(server);
		// Twelve works give one full page of 10 plus a second page of 2.
		for (int i = 1; i <= 12; i++) {
			work(server, "作品" + i);
		}
		WorkManagementActivity list = Robolectric.setupActivity(WorkManagementActivity.class);
		PullToRefreshAndLoadMoreListView view = (PullToRefreshAndLoadMoreListView) list.findViewById(R.id.ptr_work_management);
		Ui.waitFor(Ui.rows(list, R.id.ptr_work_management, 10));
		// Rows come newest first, so the last stored work heads the list, with its title and
		// content as the row's texts.
		assertEquals(Arrays.asList("作品12", TEXT), Ui.texts(row(list, R.id.ptr_work_management, 0)));
		view.onLoadMore();
		Ui.waitFor(Ui.rows(list, R.id.ptr_work_management, 12));
		view.onRefresh();
		// A refresh drops the second page and reloads only the first 10.
		Ui.waitFor(Ui.rows(list, R.id.ptr_work_management, 10));

		// list row 0 is the header: row 1 is the newest work
		view.performItemClick(null, 1, 1);
		// Table index 11 is the twelfth and last stored work, the newest, which is what list
		// position 1 opens.
		assertEquals(server.table("work").get(11).get("work_id"),
				shadowOf(list).getNextStartedActivity().getStringExtra("work_id"));
		// The long-press listener must report the press as consumed by returning true.
		assertTrue(view.getOnItemLongClickListener().onItemLongClick(view, null, 1, 1));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After the newest work is deleted, the next newest moves to the top, and the server keeps
		// the other 11.
		Ui.waitFor(rowShows(list, R.id.ptr_work_management, 0, "作品11"));
		assertEquals(11, server.table("work").size());
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
	}

	/** Stores a work of the signed-in provider (photography) with two pictures and a video; returns its id. */
	private static String work(StubServer server, String title) {
		// insert returns the stored row including the work_id the server assigned, which callers
		// use to open details.
		return (String) server.insert("work", Ui.row("user_id", JobnewApplication.user.getUser_id(),
				"shop_id", JobnewApplication.user.getShop_id(), "title", title, "work_type", "5", "content", TEXT,
				"picList", Arrays.asList(Ui.row("url", "a.jpg", "cut_url", "a.jpg"), Ui.row("url", "b.jpg", "cut_url", "b.jpg")),
				"work_picurl", "a.jpg", "fileList", Arrays.asList(Ui.row("url", "v.mp4", "file_type", 2)))).get("work_id");
	}
}
