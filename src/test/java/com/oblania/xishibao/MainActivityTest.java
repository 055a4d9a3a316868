/*
 * Robolectric tests of the main tabbed screen for logged-in and logged-out starts, an opened push
 * notification and the finish broadcast. The open helper writes the serialized user into
 * preferences before building MainActivity with an isLogin extra; the user must be stored first
 * because setup runs inside the same call. waitMine polls the view tree until the mine tab's
 * checklist text appears. Tab fragments are reached through their getInstance methods, and each
 * test destroys its controller at the end.
 */
package com.oblania.xishibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ToggleButton;

import com.bryant.utils.PreferenceUitl;
import com.bryant.utils.SerializeUtils;
import com.oblania.bean.User;
import com.oblania.stubserver.StubServer;
import com.oblania.xishibao.fragment.ForumFragment;
import com.oblania.xishibao.fragment.MessageFragment;
import com.oblania.xishibao.fragment.MineFragment;
import com.oblania.xishibao.fragment.RequireMentFragment;
import com.oblania.xishibao.fragment.SetUpFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import cn.jpush.android.api.JPushInterface;
import io.rong.imkit.RongIM;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ScreenTestBase {

	/** Saves the user as the login screens do and opens the main tabs with that isLogin extra. */
	public static ActivityController<MainActivity> open(User user, int isLogin) throws Exception {
		// A null user leaves preferences as they are; the logged-out test relies on this with
		// isLogin 0.
		if (user != null) {
			new PreferenceUitl(RuntimeEnvironment.getApplication()).set("user", SerializeUtils.serialize(user));
		}
		// setup() runs the activity through create, start and resume, so the returned activity has
		// already chosen its first tab.
		return Robolectric.buildActivity(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("isLogin", isLogin)).setup();
	}

	/** Waits for the mine tab's shop-opening checklist (a user who has not opened the shop yet). */
	public static void waitMine(final MainActivity main) {
		Ui.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The condition holds once the text 進入开店 is among the texts Ui.texts collects
				// under mainLayout; Ui.waitFor keeps asking until then.
				return Ui.texts(main.findViewById(R.id.mainLayout)).contains("进入开店");
			}
		});
	}

	private static boolean checked(MainActivity main, int tab) {
		// Tabs are ToggleButtons, so the checked state shows which tab the screen treats as
		// current.
		return ((ToggleButton) main.findViewById(tab)).isChecked();
	}

	@Test
	public void loggedInOpensMineAndConnectsTheChatWithTheUsersToken() throws Exception {
		StubServer server = Ui.server();
		User user = Ui.signIn(server);
		// RongIM's current user info is cleared and attached user info turned off first, so the
		// user id and name checked on the chat intent below can come only from what the main
		// screen supplies.
		RongIM.getInstance().setCurrentUserInfo(null);
		RongIM.getInstance().setMessageAttachedUserInfo(false);
		ActivityController<MainActivity> controller = open(user, 1);
		final MainActivity main = controller.get();
		// isLogin 1 selects the mine tab rather than the demands tab.
		assertTrue(checked(main, R.id.tab_mine));
		assertFalse(checked(main, R.id.tab_requirement));
		assertTrue(MineFragment.getInstance().isAdded());
		waitMine(main);
		// the chat stand-in answers with the user id the token names; the app then attaches its own user
		RongIM.getInstance().startPrivateChat(main, "99", "雇主");
		Intent chat = shadowOf(main).getNextStartedActivity();
		assertEquals(user.getUser_id(), chat.getStringExtra("userId"));
		// The name is compared with a fixed value, so it depends on the user row Ui.signIn
		// creates.
		assertEquals("张三", chat.getStringExtra("userName"));

		// logged in, every tab shows its own page and hides the one before
		Object[][] tabs = { { R.id.tab_message, MessageFragment.getInstance() }, { R.id.tab_forum, ForumFragment.getInstance() },
				{ R.id.tab_step, SetUpFragment.getInstance() }, { R.id.tab_requirement, RequireMentFragment.getInstance() },
				{ R.id.tab_mine, MineFragment.getInstance() } };
		for (Object[] tab : tabs) {
			main.findViewById((Integer) tab[0]).performClick();
			// Idling the main looper runs the work posted by the click before the checked state
			// and visibility are read.
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(checked(main, (Integer) tab[0]));
			for (Object[] other : tabs) {
				// other == tab compares the row arrays by identity, so each round exactly one
				// fragment, the clicked tab's, must be visible.
				assertEquals(other == tab, ((Fragment) other[1]).isVisible());
			}
		}
		controller.destroy();
	}

	@Test
	public void anOpenedNotificationOpensTheMessagesTabOnTheSystemMessages() throws Exception {
		StubServer server = Ui.server();
		ActivityController<MainActivity> controller = open(Ui.signIn(server), 1);
		MainActivity main = controller.get();
		// the push service reports that the user opened its notification
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
				.putExtra(JPushInterface.EXTRA_ALERT, "您有一条新消息"));
		shadowOf(Looper.getMainLooper()).idle();
		// The restart is read from the application's shadow, not the activity's, since it is
		// started outside the activity.
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
		// newIntent hands the started intent to the existing activity, as a launch reaching the
		// single instance would.
		controller.newIntent(opened);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(checked(main, R.id.tab_message));
		assertTrue(MessageFragment.getInstance().isVisible());
		// The messages pager must be on item 1, the page this test names as the system messages.
		assertEquals(1, ((ViewPager) MessageFragment.getInstance().getView().findViewById(R.id.pager_message)).getCurrentItem());
		controller.destroy();

		// without the isLogin extra, nothing is shown before the messages tab
		controller = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				MainActivity.class).putExtra("message", "您有一条新消息")).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(MessageFragment.getInstance().isVisible());
		controller.destroy();
	}

	@Test
	public void loggedOutShowsDemandsAndAsksForALoginUntilTheLoginIntentComes() throws Exception {
		StubServer server = Ui.server();
		ActivityController<MainActivity> controller = open(null, 0);
		MainActivity main = controller.get();
		assertTrue(checked(main, R.id.tab_requirement));
		assertTrue(RequireMentFragment.getInstance().isAdded());
		// Each of these tabs needs a login: a click leaves the tab unchecked and starts
		// SelectLoginRegisterActivity instead.
		for (int tab : new int[] { R.id.tab_mine, R.id.tab_message, R.id.tab_forum, R.id.tab_step }) {
			main.findViewById(tab).performClick();
			assertFalse(checked(main, tab));
			assertEquals(SelectLoginRegisterActivity.class.getName(),
					shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		// After all those refused clicks the demands tab is still the checked one.
		assertTrue(checked(main, R.id.tab_requirement));

		// the login screens start the main tabs again: the one instance (singleTask) gets the new intent
		User user = Ui.signIn(server);
		// As in open, the user is stored in preferences before the intent arrives.
		new PreferenceUitl(main).set("user", SerializeUtils.serialize(user));
		controller.newIntent(new Intent(main, MainActivity.class).putExtra("isLogin", 1));
		waitMine(main);
		assertTrue(checked(main, R.id.tab_mine));
		assertTrue(MineFragment.getInstance().isVisible());
		assertFalse(RequireMentFragment.getInstance().isVisible());
		// a logged-out start reaching the same instance shows the demands again, in place of the mine tab
		controller.newIntent(new Intent(main, MainActivity.class).putExtra("isLogin", 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(RequireMentFragment.getInstance().isVisible());
		assertFalse(MineFragment.getInstance().isVisible());

		// The broadcast is only processed once the main looper is idled, which is when the screen
		// is found finishing.
		main.sendBroadcast(new Intent(MainActivity.ACTION_FINISH));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
		controller.destroy();
	}
}
