/*
 * Robolectric tests of the settings screen (SetUpFragment), each hosting it in a bare
 * FragmentActivity and checking which screen each row starts, the toasts it shows and which rows
 * the signed-in user's kind of account hides. The helpers share the static JobnewApplication.user:
 * a test signs in or calls use before show, because the fragment is built from the user present at
 * that moment. click returns the class name of the activity a tap started, or null when nothing
 * started, so one assertion covers both "opens this screen" and "refuses".
 */
package com.oblania.xishibao.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.bryant.utils.CacheUtils;
import com.bryant.utils.PreferenceUitl;
import com.google.gson.Gson;
import com.oblania.xishibao.ScreenTestBase;
import com.oblania.app.JobnewApplication;
import com.oblania.bean.User;
import com.oblania.stubserver.StubServer;
import com.oblania.xishibao.AboutActivity;
import com.oblania.xishibao.BoundBankCardActivity;
import com.oblania.xishibao.ChangePasswordActivity;
import com.oblania.xishibao.PhoneVerificationActivity;
import com.oblania.xishibao.R;
import com.oblania.xishibao.SelectLoginRegisterActivity;
import com.oblania.xishibao.SubAccountManagmentActivity;
import com.oblania.xishibao.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SetUpFragmentTest extends ScreenTestBase {

	/**
	 * commitNow adds the fragment synchronously, so its views can be found as soon as this
	 * returns; each call builds a fresh host.
	 */
	private static FragmentActivity show() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SetUpFragment()).commitNow();
		return host;
	}

	private static void use(Map<String, Object> user) {
		Gson gson = new Gson();
		// The map goes through JSON so its keys fill the matching User fields; the result replaces
		// the signed-in user for later calls to show.
		JobnewApplication.user = gson.fromJson(gson.toJson(user), User.class);
	}

	private static String click(FragmentActivity host, int id) {
		host.findViewById(id).performClick();
		// getNextStartedActivity removes the intent it returns, so each click sees only what that
		// tap started.
		Intent next = shadowOf(host).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void eachRowOpensItsScreenAndLogOutForgetsTheUser() {
		Ui.signIn(Ui.server());
		FragmentActivity host = show();
		assertEquals(AboutActivity.class.getName(), click(host, R.id.about_layout));
		assertEquals(BoundBankCardActivity.class.getName(), click(host, R.id.bound_bank_card_layout));
		assertEquals(SubAccountManagmentActivity.class.getName(), click(host, R.id.add_sub_account_layout));
		assertEquals(ChangePasswordActivity.class.getName(), click(host, R.id.update_password_layout));
		assertEquals(PhoneVerificationActivity.class.getName(), click(host, R.id.phone_verification_layout));

		CacheUtils.getInstance().put("answer", "kept");
		// Clearing the cache starts no screen, so click gives null; the entry put just above must
		// then be gone.
		assertNull(click(host, R.id.eliminate_cache_layout));
		assertEquals("清除缓存成功", ShadowToast.getTextOfLatestToast());
		assertNull(CacheUtils.getInstance().get("answer"));

		// binding a phone elsewhere hides the row
		host.sendBroadcast(new Intent(SetUpFragment.ACTION_UPDATE));
		// The broadcast is delivered through the main looper, so it has to be idled before the
		// row's visibility changes.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, host.findViewById(R.id.phone_verification_layout).getVisibility());

		PreferenceUitl prefs = new PreferenceUitl(host);
		prefs.set("user", "saved");
		// Logging out clears the saved user, marks isFirst false, opens the login/register choice
		// and finishes the host.
		assertEquals(SelectLoginRegisterActivity.class.getName(), click(host, R.id.exit_current_account));
		assertEquals("", prefs.getString("user"));
		assertFalse(prefs.getBoolean("isFirst", true));
		assertTrue(host.isFinishing());
	}

	@Test
	public void rowsFollowTheKindOfAccount() {
		StubServer server = Ui.server();
		Ui.signIn(server);
		// The stub server's row is a plain map: changing it and calling use gives a user of
		// another kind without a new sign-in.
		Map<String, Object> row = server.table("user").get(0);
		// a sub-account neither sees nor may use the sub-account row
		row.put("parent_id", "1");
		use(row);
		FragmentActivity host = show();
		assertEquals(View.GONE, host.findViewById(R.id.add_sub_account_layout).getVisibility());
		// The row is hidden, but performClick still runs its listener, which refuses with a toast
		// instead of starting a screen.
		assertNull(click(host, R.id.add_sub_account_layout));
		assertEquals("子账号没有添加账号的权限哟！", ShadowToast.getTextOfLatestToast());

		// a third-party account without a phone: no password to change, binding a phone first
		row.put("parent_id", "0");
		row.put("account", "");
		// Status 4 is what the stub server's login gives an approved enterprise certification,
		// hence the enterprise row shown and the personal one hidden.
		row.put("status", 4);
		use(row);
		host = show();
		assertEquals(View.GONE, host.findViewById(R.id.update_password_layout).getVisibility());
		assertEquals(View.VISIBLE, host.findViewById(R.id.phone_verification_layout).getVisibility());
		assertEquals(View.VISIBLE, host.findViewById(R.id.enterprise_layout).getVisibility());
		assertEquals(View.GONE, host.findViewById(R.id.personal_layout).getVisibility());
		// With an empty account the same row asks for a phone first instead of opening sub-account
		// management.
		assertNull(click(host, R.id.add_sub_account_layout));
		assertEquals("请绑定手机号！", ShadowToast.getTextOfLatestToast());
	}
}
