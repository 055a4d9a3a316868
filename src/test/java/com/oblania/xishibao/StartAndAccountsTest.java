/*
 * Drives the start and account screens under Robolectric against the stub server, which Ui.server
 * empties at the start of each test. Each test fills fields through Ui and clicks. It then runs
 * the main looper, through next or Ui.waitFor, until the screen starts another activity or shows
 * the expected toast. Results are checked in three places: the MainActivity intent's isLogin
 * extra, the server's user table, and the app preferences read through prefs, where isFirst, user
 * and three carry over from one start to the next. A toast checked right after a click is raised
 * before any request; a server refusal has to be waited for.
 */
package com.oblania.xishibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ToggleButton;

import com.bryant.utils.PreferenceUitl;
import com.bryant.utils.SerializeUtils;
import com.bryant.utils.StringUtils;
import com.oblania.app.JobnewApplication;
import com.oblania.bean.User;
import com.oblania.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient.ConnectionStatusListener;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

/** Splash, guide, login, register, forgotten and changed password, offline notice. */
@RunWith(RobolectricTestRunner.class)
public class StartAndAccountsTest extends ScreenTestBase {

	@Test
	public void firstRunShowsTheGuideOnceThenTheTabsOpenLoggedOut() {
		Ui.server();
		Activity splash = Robolectric.setupActivity(SplashActivity.class);
		// The splash starts the guide only while the isFirst preference is unset; the test has not
		// set it yet.
		Intent guide = shadowOf(splash).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		Activity screen = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
		screen.findViewById(R.id.btn_enter).performClick();
		// Entering from the guide writes isFirst as false, so the next splash start below goes
		// straight to the tabs.
		assertFalse(prefs().getBoolean("isFirst", true));
		assertMainTabs(shadowOf(screen).getNextStartedActivity(), 0);

		// the next start skips the guide; with no saved user the tabs open logged out, on the demands
		Intent main = next(Robolectric.setupActivity(SplashActivity.class));
		assertMainTabs(main, 0);
		Activity tabs = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		assertTrue(((ToggleButton) tabs.findViewById(R.id.tab_requirement)).isChecked());
		assertFalse(((ToggleButton) tabs.findViewById(R.id.tab_mine)).isChecked());
	}

	@Test
	public void savedUserIsSignedInAgainAndAStalePasswordOpensTheTabsLoggedOut() throws Exception {
		StubServer server = Ui.server();
		User user = Ui.signIn(server);
		prefs().set("isFirst", false);
		prefs().set("user", SerializeUtils.serialize(user));
		// Clears the user that signIn put in memory, so the splash can sign in only from the
		// serialized user in the preferences.
		JobnewApplication.user = null;
		Intent main = next(Robolectric.setupActivity(SplashActivity.class));
		assertMainTabs(main, 1);
		// The user row's longitude is checked after the splash start and must read "0.0".
		assertEquals("0.0", server.table("user").get(0).get("longitude"));
		Robolectric.buildActivity(MainActivity.class, main).setup();
		// Setting up the tabs leaves the static user holding the same id as the saved one.
		assertEquals(user.getUser_id(), JobnewApplication.user.getUser_id());

		// Replaces the stored hash with the MD5 of another password, so the saved user's password
		// no longer matches and the start opens the tabs with isLogin 0.
		server.table("user").get(0).put("password", StringUtils.createMD5("another"));
		assertMainTabs(next(Robolectric.setupActivity(SplashActivity.class)), 0);
		// With no active network the start also falls back to isLogin 0, even though the
		// preferences still hold the user.
		offline();
		assertMainTabs(next(Robolectric.setupActivity(SplashActivity.class)), 0);
	}

	@Test
	public void registeredPhoneLogsInAndAWrongPasswordIsRefused() throws Exception {
		final StubServer server = Ui.server();
		final RegisterSubmitActivity register = Robolectric.setupActivity(RegisterSubmitActivity.class);
		Ui.type(register, R.id.et_phone, "13900000002");
		register.findViewById(R.id.tv_send_code).performClick();
		Ui.waitFor(Ui.toast("验证码已发送"));
		Ui.type(register, R.id.code_text, server.smsCode("13900000002"));
		Ui.type(register, R.id.et_pws, "abc123");
		Ui.type(register, R.id.et_confirmed_pws, "abc124");
		register.findViewById(R.id.btn_submit).performClick();
		// The mismatch of abc123 and abc124 is refused at once on the screen, so the toast can be
		// read without waiting.
		assertEquals("确认密码不一致！", ShadowToast.getTextOfLatestToast());
		Ui.type(register, R.id.et_confirmed_pws, "abc123");
		register.findViewById(R.id.btn_submit).performClick();
		assertMainTabs(next(register), 1);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		Map<String, Object> stored = server.table("user").get(0);
		// The server keeps the MD5 of the password, never the typed text.
		assertEquals(StringUtils.createMD5("abc123"), stored.get("password"));
		User saved = (User) SerializeUtils.deSerialization(prefs().getString("user"));
		assertEquals(stored.get("user_id"), saved.getUser_id());

		// the number is taken now
		register.findViewById(R.id.tv_send_code).performClick();
		// Asking for a code for the number that was just registered is now refused by the server.
		Ui.waitFor(Ui.toast("该手机号已注册"));

		// Drops the saved user so that the login below is what writes it again.
		prefs().remove("user");
		SelectLoginRegisterActivity login = Robolectric.setupActivity(SelectLoginRegisterActivity.class);
		Ui.type(login, R.id.et_phone, "13900000002");
		Ui.type(login, R.id.et_password, "abc124");
		login.findViewById(R.id.btn_login).performClick();
		Ui.waitFor(Ui.toast("密码错误"));
		// A refused login keeps the screen open.
		assertFalse(login.isFinishing());
		Ui.type(login, R.id.et_password, "abc123");
		login.findViewById(R.id.btn_login).performClick();
		assertMainTabs(next(login), 1);
		saved = (User) SerializeUtils.deSerialization(prefs().getString("user"));
		assertEquals("13900000002", saved.getAccount());
	}

	@Test
	public void qqAndSinaSignInThroughTheStandInAndSignInAgainAtStart() throws Exception {
		StubServer server = Ui.server();
		SelectLoginRegisterActivity login = Robolectric.setupActivity(SelectLoginRegisterActivity.class);
		login.findViewById(R.id.qq_login_btn).performClick();
		assertMainTabs(next(login), 1);
		Map<String, Object> qq = server.table("user").get(0);
		// The QQ uid is read from the "umeng_socialize" preferences and must match the new row's
		// user_id_qq.
		String qqId = RuntimeEnvironment.getApplication().getSharedPreferences("umeng_socialize", Context.MODE_PRIVATE)
				.getString("QQ.uid", null);
		assertEquals(qqId, qq.get("user_id_qq"));
		// The generated user name is a fixed prefix plus the first six characters of the uid.
		assertEquals("QQ用户" + qqId.substring(0, 6), qq.get("user_name"));
		// The "three" preference records which platform signed in last.
		assertEquals("qq", prefs().getString("three"));

		login = Robolectric.setupActivity(SelectLoginRegisterActivity.class);
		login.findViewById(R.id.sina_login_btn).performClick();
		assertMainTabs(next(login), 1);
		// Sina adds a second row instead of reusing the QQ one.
		assertEquals(2, server.table("user").size());
		assertEquals("sina", prefs().getString("three"));

		// the next start signs the Sina user in again, without a new account
		prefs().set("isFirst", false);
		assertMainTabs(next(Robolectric.setupActivity(SplashActivity.class)), 1);
		// The start signs in through the Sina platform recorded in "three", and the row count
		// stays at 2.
		assertEquals(2, server.table("user").size());
		login = Robolectric.setupActivity(SelectLoginRegisterActivity.class);
		login.findViewById(R.id.qq_login_btn).performClick();
		next(login);
		// Signing in with QQ again finds its existing row, so the count is still 2.
		assertEquals(2, server.table("user").size());
		offline();
		assertMainTabs(next(Robolectric.setupActivity(SplashActivity.class)), 0);
	}

	@Test
	public void forgottenPasswordIsResetWithTheSmsCode() {
		final StubServer server = Ui.server();
		Ui.signIn(server);
		ForgetPasswordActivity forget = Robolectric.setupActivity(ForgetPasswordActivity.class);
		Ui.type(forget, R.id.et_phone, "13900000009");
		forget.findViewById(R.id.tv_send_code).performClick();
		Ui.waitFor(Ui.toast("验证码已发送"));
		Ui.type(forget, R.id.code_text, server.smsCode("13900000009"));
		Ui.type(forget, R.id.et_pws, "654321");
		forget.findViewById(R.id.btn_submit).performClick();
		// The code is sent for an unregistered number, but the reset itself is refused by the
		// server.
		Ui.waitFor(Ui.toast("该手机号未注册"));

		Ui.type(forget, R.id.et_phone, "13800000000");
		forget.findViewById(R.id.tv_send_code).performClick();
		Ui.waitFor(Ui.toast("验证码已发送"));
		Ui.type(forget, R.id.code_text, server.smsCode("13800000000"));
		// The new-password field still holds 654321 from the first attempt, so only the phone and
		// the code change.
		forget.findViewById(R.id.btn_submit).performClick();
		assertEquals(SelectLoginRegisterActivity.class.getName(), next(forget).getComponent().getClassName());
		assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());

		SelectLoginRegisterActivity login = Robolectric.setupActivity(SelectLoginRegisterActivity.class);
		Ui.type(login, R.id.et_phone, "13800000000");
		Ui.type(login, R.id.et_password, "123456");
		login.findViewById(R.id.btn_login).performClick();
		// After the reset the old password 123456 from signIn is refused.
		Ui.waitFor(Ui.toast("密码错误"));
		Ui.type(login, R.id.et_password, "654321");
		login.findViewById(R.id.btn_login).performClick();
		assertMainTabs(next(login), 1);
	}

	@Test
	public void passwordIsChangedOnlyWithTheRightOldOne() {
		StubServer server = Ui.server();
		Ui.signIn(server);
		ChangePasswordActivity change = Robolectric.setupActivity(ChangePasswordActivity.class);
		Ui.type(change, R.id.original_password_text, "123456");
		Ui.type(change, R.id.newpws_text, "123456");
		change.findViewById(R.id.btn_submit).performClick();
		// Equal old and new passwords are refused on the screen before any request, so the toast
		// is read at once.
		assertEquals("新密码与原始密码一致", ShadowToast.getTextOfLatestToast());
		Ui.type(change, R.id.original_password_text, "1234567");
		Ui.type(change, R.id.newpws_text, "abcdef");
		change.findViewById(R.id.btn_submit).performClick();
		// A wrong old password passes the screen's check and is refused by the server, which is
		// why this one is waited for.
		Ui.waitFor(Ui.toast("原密码错误"));

		// Only the old password is retyped; the new field keeps abcdef.
		Ui.type(change, R.id.original_password_text, "123456");
		change.findViewById(R.id.btn_submit).performClick();
		assertEquals(SelectLoginRegisterActivity.class.getName(), next(change).getComponent().getClassName());
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		// The server row now holds the MD5 of abcdef.
		assertEquals(StringUtils.createMD5("abcdef"), server.table("user").get(0).get("password"));
	}

	@Test
	public void offlineNoticeDropsTheSavedUserAndSendsToLogin() throws Exception {
		StubServer server = Ui.server();
		prefs().set("user", SerializeUtils.serialize(Ui.signIn(server)));
		// the IM service reports that the account signed in on another device
		Field kept = RongIM.class.getDeclaredField("connectionStatusListener");
		kept.setAccessible(true);
		((ConnectionStatusListener) kept.get(null)).onChanged(ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
		// The notice is started from the application context, not from an activity, so it is taken
		// from the application's shadow.
		Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		OfflineNoticeActivity notice = Robolectric.buildActivity(OfflineNoticeActivity.class, shown).setup().get();
		assertTrue(Ui.text(notice, R.id.time_content).startsWith("最后登录："));
		Ui.clickText(notice, "确定");
		// Confirming the notice blanks the saved user but keeps isFirst false, so the guide is not
		// shown again.
		assertEquals("", prefs().getString("user"));
		assertFalse(prefs().getBoolean("isFirst", true));
		assertEquals(SelectLoginRegisterActivity.class.getName(),
				shadowOf(notice).getNextStartedActivity().getComponent().getClassName());
		assertTrue(notice.isFinishing());
	}

	/**
	 * Removes the active network without keeping the old one, so the network stays off for the
	 * rest of the test.
	 */
	private static void offline() {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
	}

	/**
	 * Wraps the application context afresh on each call; values written through one instance are
	 * read back through another.
	 */
	private static PreferenceUitl prefs() {
		return new PreferenceUitl(RuntimeEnvironment.getApplication());
	}

	/** Waits for the activity to start another one (the splash after its delay, a screen after its answer). */
	private static Intent next(final Activity activity) {
		Ui.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Peeking does not consume the intent, so the getNextStartedActivity below still
				// returns it.
				return shadowOf(activity).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(activity).getNextStartedActivity();
	}

	private static void assertMainTabs(Intent intent, int isLogin) {
		assertNotNull(intent);
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		// The -1 default makes a missing extra fail: isLogin 1 means the tabs open signed in and 0
		// means signed out.
		assertEquals(isLogin, intent.getIntExtra("isLogin", -1));
	}

}
