/*
 * Robolectric tests for binding a phone number by SMS code and for listing and adding
 * sub-accounts, each run against a fresh stub server with one signed-in user. Tests drive the real
 * screens by typing and clicking, then read back the server's user table, toasts and broadcasts;
 * Ui.waitFor polls until background requests land. The signed-in user is the first row of the user
 * table, which the index-based reads rely on.
 */
package com.oblania.xishibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.bryant.utils.StringUtils;
import com.oblania.stubserver.StubServer;
import com.oblania.widget.PullToRefreshAndLoadMoreListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest extends ScreenTestBase {

	/**
	 * Happy path: request a code, type the code the server issued, submit, then check the binding
	 * and the broadcasts.
	 */
	@Test
	public void phoneIsBoundWithTheSmsCode() {
		final StubServer server = Ui.server();
		Ui.signIn(server);
		final PhoneVerificationActivity screen = Robolectric.setupActivity(PhoneVerificationActivity.class);
		Ui.type(screen, R.id.et_phone, "13900000001");
		screen.findViewById(R.id.tv_send_code).performClick();
		// The send button turns disabled once the code request is accepted, so the toast is
		// checked only after that.
		Ui.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !screen.findViewById(R.id.tv_send_code).isEnabled();
			}
		});
		assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
		// smsCode reads the code the stub server issued for that number, so the right code is
		// typed without knowing it in advance.
		Ui.type(screen, R.id.code_text, server.smsCode("13900000001"));
		screen.findViewById(R.id.btn_submit).performClick();
		Ui.waitFor(Ui.finishing(screen));

		// Row 0 is the signed-in user, so the new number lands on that user's own row.
		assertEquals("13900000001", server.table("user").get(0).get("mobile"));
		assertTrue(Ui.broadcasts().contains("update_login_shop"));
		// the settings screen hides its phone row on this one
		assertTrue(Ui.broadcasts().contains("update_set"));
	}

	/**
	 * Checks refusals in the order the screen applies them: a short number on send, a missing code
	 * on submit, then a wrong code.
	 */
	@Test
	public void shortNumberMissingOrWrongCodeIsRefused() {
		StubServer server = Ui.server();
		Ui.signIn(server);
		PhoneVerificationActivity screen = Robolectric.setupActivity(PhoneVerificationActivity.class);
		Ui.type(screen, R.id.et_phone, "1390000");
		screen.findViewById(R.id.tv_send_code).performClick();
		assertEquals("请输入11位有效手机号!", ShadowToast.getTextOfLatestToast());
		Ui.type(screen, R.id.et_phone, "13900000001");
		screen.findViewById(R.id.btn_submit).performClick();
		assertEquals("请输入验证码!", ShadowToast.getTextOfLatestToast());
		// Null proves that neither refused click reached the server to issue a code.
		assertNull(server.smsCode("13900000001"));

		screen.findViewById(R.id.tv_send_code).performClick();
		Ui.waitFor(Ui.toast("验证码已发送"));
		// Types a code that differs from the issued one: if the server issued 111111, 222222 is
		// typed, otherwise 111111.
		Ui.type(screen, R.id.code_text, "111111".equals(server.smsCode("13900000001")) ? "222222" : "111111");
		screen.findViewById(R.id.btn_submit).performClick();
		Ui.waitFor(Ui.toast("验证码错误"));
		assertFalse(screen.isFinishing());
		assertEquals("13800000000", server.table("user").get(0).get("mobile"));
	}

	@Test
	public void subAccountsAreListedAddedAndRefreshed() {
		StubServer server = Ui.server();
		String owner = Ui.signIn(server).getUser_id();
		// parent_id ties this row to the owner, so it is the one sub-account the list should show
		// at the start.
		server.insert("user", Ui.row("account", "13800000000:a1", "user_name", "小李", "user_type", "1", "parent_id", owner));
		SubAccountManagmentActivity screen = Robolectric.setupActivity(SubAccountManagmentActivity.class);
		final PullToRefreshAndLoadMoreListView list = (PullToRefreshAndLoadMoreListView) screen
				.findViewById(R.id.ptr_sub_account_managment_management);
		// The pull list wraps its rows in a HeaderViewListAdapter; unwrapping gives data rows
		// only, so a count of 1 excludes the header.
		final ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		Ui.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getCount() == 1 && Ui.texts(rows.getView(0, null, list)).contains("13800000000:a1");
			}
		});

		Ui.right(screen, R.id.sub_account_managment_management_tbr);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		AddSubAccountActivity add = Robolectric.buildActivity(AddSubAccountActivity.class, intent).setup().get();
		enter(add, R.id.add_sub_layout, "sub2");
		enter(add, R.id.nickname_layout, "小王");
		enter(add, R.id.pws_layout, "654321");
		// The account is built from the owner's mobile, a colon and the typed name.
		assertEquals("13800000000:sub2", Ui.text(add, R.id.account_number));
		add.findViewById(R.id.add_service_submit).performClick();
		Ui.waitFor(Ui.finishing(add));
		// Index 2 because the table holds the signed-in user, then the a1 row, then the new one.
		Map<String, Object> sub = server.table("user").get(2);
		assertEquals("13800000000:sub2", sub.get("account"));
		assertEquals("小王", sub.get("user_name"));
		assertEquals(StringUtils.createMD5("654321"), sub.get("password"));
		assertEquals(owner, sub.get("parent_id"));
		// the update broadcast reloads the list
		Ui.waitFor(Ui.rows(screen, R.id.ptr_sub_account_managment_management, 2));
		// each row shows its own nickname, not the signed-in user's
		assertEquals(Arrays.asList("小李", "13800000000:a1"), Ui.texts(rows.getView(0, null, list)));
		assertEquals(Arrays.asList("小王", "13800000000:sub2"), Ui.texts(rows.getView(1, null, list)));

		// This row goes straight into the server with no name, so only the pull-to-refresh can
		// bring it into the list, making 3 rows.
		server.insert("user", Ui.row("account", "13800000000:a3", "user_type", "1", "parent_id", owner));
		list.onRefresh();
		Ui.waitFor(Ui.rows(screen, R.id.ptr_sub_account_managment_management, 3));

		// two copies of the screen each close with their own receiver
		ActivityController<SubAccountManagmentActivity> one = Robolectric.buildActivity(SubAccountManagmentActivity.class).setup();
		ActivityController<SubAccountManagmentActivity> two = Robolectric.buildActivity(SubAccountManagmentActivity.class).setup();
		// The test passes only if destroying each copy in lifecycle order completes without an
		// exception.
		one.pause().stop().destroy();
		two.pause().stop().destroy();
	}

	@Test
	public void subAccountWithEmptyFieldOrTakenNameIsRefused() {
		StubServer server = Ui.server();
		Ui.signIn(server);
		// This account matches what the screen builds from sub1, so the server sees the name as
		// taken.
		server.insert("user", Ui.row("account", "13800000000:sub1", "user_type", "1", "parent_id", "1"));
		AddSubAccountActivity screen = Robolectric.setupActivity(AddSubAccountActivity.class);
		// With nothing entered, the sub-account name is refused first; after the name and nickname
		// are entered, the missing password is next.
		screen.findViewById(R.id.add_service_submit).performClick();
		assertEquals("请输入子账户", ShadowToast.getTextOfLatestToast());
		enter(screen, R.id.add_sub_layout, "sub1");
		enter(screen, R.id.nickname_layout, "小王");
		screen.findViewById(R.id.add_service_submit).performClick();
		assertEquals("请输入子账户密码", ShadowToast.getTextOfLatestToast());
		enter(screen, R.id.pws_layout, "654321");
		screen.findViewById(R.id.add_service_submit).performClick();
		Ui.waitFor(Ui.toast("该账号已存在"));
		assertFalse(screen.isFinishing());
		assertEquals(2, server.table("user").size());
	}

	/** Clicks the row, types the text into its dialog and confirms. */
	private static void enter(Activity screen, int row, String text) {
		screen.findViewById(row).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ViewGroup content = (ViewGroup) dialog.findViewById(R.id.alternative_content_layout);
		((EditText) content.getChildAt(0)).setText(text);
		dialog.findViewById(R.id.finished_select).performClick();
	}
}
