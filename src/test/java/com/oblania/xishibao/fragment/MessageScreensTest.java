/*
 * Tests the message-related fragments, each hosted in a bare activity by show(): the forum web
 * view, the paged system messages list and its refresh on a push broadcast, and the message
 * fragment's pager that switches between the chat list and system messages. Messages are seeded
 * into the stub server by message(). The web view's loads and clients are inspected through
 * Robolectric's ShadowWebView.
 */
package com.oblania.xishibao.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.oblania.xishibao.ScreenTestBase;
import com.oblania.bean.User;
import com.oblania.constant.Constant;
import com.oblania.stubserver.StubServer;
import com.oblania.widget.PullToRefreshAndLoadMoreListView;
import com.oblania.xishibao.R;
import com.oblania.xishibao.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import cn.jpush.android.api.JPushInterface;
import io.rong.imkit.RongIM;

@RunWith(RobolectricTestRunner.class)
public class MessageScreensTest extends ScreenTestBase {

	private static <F extends Fragment> F show(F fragment) {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// commitNow attaches the fragment at once, so its view can be searched as soon as show
		// returns.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		return fragment;
	}

	private static void message(StubServer server, Object userId, String type, String title) {
		// Content is derived from the title and every message has the same creation time, so a
		// row's texts can be predicted from the title alone.
		server.insert("message", Ui.row("user_id", userId, "message_type", type, "title", title, "content", title + "的内容",
				"create_time", "2024-06-01 10:00:00"));
	}

	private static String title(ListAdapter rows, int position) {
		// The title is a row's first text, followed by the time and the content.
		return Ui.texts(rows.getView(position, null, null)).get(0);
	}

	@Test
	public void forumLoadsTheServersPageForTheCurrentUser() {
		StubServer server = Ui.server();
		User user = Ui.signIn(server);
		ForumFragment forum = show(new ForumFragment());
		WebView web = (WebView) forum.getView().findViewById(R.id.webView);
		ShadowWebView shadow = shadowOf(web);
		String url = shadow.getLastLoadedUrl();
		// The forum page is loaded with the signed-in user's id as the only query parameter.
		assertEquals(Constant.Url.FORUM_URL + "?user_id=" + user.getUser_id(), url);
		assertTrue(web.getSettings().getJavaScriptEnabled());

		// links open inside the forum's own web view
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, url + "&post=1"));
		assertEquals(url + "&post=1", shadow.getLastLoadedUrl());

		// the page's file input gets one answer: nothing when the picker is left, else the picture
		final List<Uri> given = new ArrayList<Uri>();
		ValueCallback<Uri> input = new ValueCallback<Uri>() {
			public void onReceiveValue(Uri value) {
				given.add(value);
			}
		};
		Uri content = Uri.parse("content://media/external/images/media/7"), file = Uri.fromFile(new File("/sdcard/a.jpg"));
		// Each round reopens the chooser with the same callback, then answers request code 1: no
		// intent with RESULT_CANCELED, then a content URI, then a file URI.
		for (Intent picked : new Intent[] { null, new Intent().setData(content), new Intent().setData(file) }) {
			// openFileChooser is called by reflection on the client the fragment set, with a
			// single ValueCallback parameter.
			ReflectionHelpers.callInstanceMethod(shadow.getWebChromeClient(), "openFileChooser",
					ClassParameter.from(ValueCallback.class, input));
			forum.onActivityResult(1, picked == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, picked);
		}
		// Cancelling delivers null rather than no answer, and both URI kinds are passed through
		// unchanged, one value per round.
		assertEquals(Arrays.asList(null, content, file), given);
	}

	@Test
	public void systemMessagesArePagedAndAPushedMessageShows() {
		StubServer server = Ui.server();
		User user = Ui.signIn(server);
		// A message for another user and one of another type are both left out, so only the twelve
		// type "1" notices of this user count.
		message(server, "someone-else", "1", "别人的消息");
		message(server, user.getUser_id(), "2", "其他类型");
		for (int i = 1; i <= 12; i++) {
			message(server, user.getUser_id(), "1", "通知" + i);
		}
		final SystemMessageFragment fragment = show(new SystemMessageFragment());
		final PullToRefreshAndLoadMoreListView list = (PullToRefreshAndLoadMoreListView) fragment.getView()
				.findViewById(R.id.pull_system_message);
		final ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		Ui.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getCount() == 10;
			}
		});
		// The first page holds 10 rows, newest first, with title, time and content as the row's
		// texts.
		assertEquals(Arrays.asList("通知12", "2024-06-01 10:00:00", "通知12的内容"), Ui.texts(rows.getView(0, null, list)));

		list.onLoadMore();
		Ui.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getCount() == 12;
			}
		});
		assertEquals("通知12", title(rows, 0));
		// After load-more, the oldest notice is last at position 11.
		assertEquals("通知1", title(rows, 11));

		// the push service tells the app of a new message, which the server has stored
		message(server, user.getUser_id(), "1", "新的推送");
		// The broadcast is sent through the application, not the host activity, so the fragment's
		// receiver must be registered for it there.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
				.putExtra(JPushInterface.EXTRA_MESSAGE, "新的推送").putExtra(JPushInterface.EXTRA_EXTRA, "{}"));
		Ui.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The pushed message makes the list reload from page one, so the count drops back
				// to 10 with the new message on top.
				return rows.getCount() == 10 && "新的推送".equals(title(rows, 0));
			}
		});
	}

	@Test
	public void tabsSwitchBetweenChatsAndSystemMessages() {
		StubServer server = Ui.server();
		User user = Ui.signIn(server);
		message(server, user.getUser_id(), "1", "系统通知");
		FragmentActivity other = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// Two private chats are started from another activity before the message fragment exists,
		// so its chat list must read conversations already open.
		RongIM.getInstance().startPrivateChat(other, "c1", "王五");
		RongIM.getInstance().startPrivateChat(other, "c2", "赵六");

		final MessageFragment messages = show(new MessageFragment());
		ViewPager pager = (ViewPager) messages.getView().findViewById(R.id.pager_message);
		assertEquals(0, pager.getCurrentItem());
		// the pager makes its pages on its first layout
		Ui.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return messages.getView().findViewById(R.id.my_message_list) != null;
			}
		});
		ListView chats = (ListView) messages.getView().findViewById(R.id.my_message_list);
		// The chat started last is listed first.
		assertEquals("赵六", chats.getAdapter().getItem(0));
		assertEquals("王五", chats.getAdapter().getItem(1));
		// Position 1 opens the chat started first, with its id as targetId and its name as the
		// title, so this list has no header row shifting positions.
		chats.performItemClick(null, 1, 1);
		Intent chat = shadowOf(messages.getActivity()).getNextStartedActivity();
		assertEquals("c1", chat.getStringExtra("targetId"));
		assertEquals("王五", chat.getStringExtra("title"));

		// The tab labels switch the pager: system messages to page 1, and my messages back to page
		// 0.
		Ui.clickText(messages.getActivity(), "系统消息");
		assertEquals(1, pager.getCurrentItem());
		final ListAdapter rows = ((HeaderViewListAdapter) ((ListView) messages.getSystemMessageFragment().getView()
				.findViewById(R.id.pull_system_message)).getAdapter()).getWrappedAdapter();
		Ui.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The system page lists only the one seeded notice.
				return rows.getCount() == 1 && "系统通知".equals(title(rows, 0));
			}
		});
		Ui.clickText(messages.getActivity(), "我的消息");
		assertEquals(0, pager.getCurrentItem());
	}
}
