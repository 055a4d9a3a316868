package com.oblania.xishibao;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bryant.utils.StringUtils;
import com.google.gson.Gson;
import com.oblania.app.JobnewApplication;
import com.oblania.bean.User;
import com.oblania.stubserver.StubServer;
import com.oblania.utils.FileUploader;
import com.oblania.utils.UploadListener;
import com.oblania.widget.PullToRefreshAndLoadMoreListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Shared test helper: the stub server (one a JVM, so that Constant's addresses stay right) and
 * waiting on the main looper while the app's requests run.
 */
public class Ui {

	private static StubServer server;

	/** @return the stub server, emptied, that the app's Constant points at */
	public static synchronized StubServer server() {
		if (server == null) {
			server = StubServer.start(0);
			System.setProperty("xishibao.host", "127.0.0.1");
			System.setProperty("xishibao.port", String.valueOf(server.port()));
			// the file hosts that the app names are asked of the stub server (127.0.0.1 stays direct)
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
		}
		server.reset();
		return server;
	}

	private static NetworkInfo network;

	/** Takes the device's network away (false), or gives back the one it had (true). */
	public static void online(boolean on) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (!on) {
			network = manager.getActiveNetworkInfo();
		}
		shadowOf(manager).setActiveNetworkInfo(on ? network : null);
	}

	/**
	 * Stores a provider with a shop on the server (phone 13800000000, password 123456) and makes it
	 * the app's signed-in user.
	 */
	public static User signIn(StubServer server) {
		Map<String, Object> shop = server.insert("shop", row("shop_name", "喜事宝婚庆", "header_url", "", "shop_summary", "",
				"shop_mobile", "13800000000", "level", 1, "is_vip", 0, "postage", "", "isPostage", false,
				"pictureList", new ArrayList<Object>()));
		Map<String, Object> user = server.insert("user", row("account", "13800000000", "mobile", "13800000000",
				"password", StringUtils.createMD5("123456"), "user_name", "张三", "header_url", "", "user_type", "1",
				"status", 0, "parent_id", "0", "balance", "0.00", "group_id", "1", "user_id_qq", "",
				"user_id_weixin", "", "view_price_status", "0", "shop_id", shop.get("shop_id")));
		user.put("token", user.get("user_id") + ":token");
		shop.put("user_id", user.get("user_id"));
		Gson gson = new Gson();
		JobnewApplication.user = gson.fromJson(gson.toJson(user), User.class);
		return JobnewApplication.user;
	}

	/** @return a map of the key, value pairs given */
	public static Map<String, Object> row(Object... keysAndValues) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			row.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return row;
	}

	/** Runs the main looper until the condition holds; fails after 30 s. */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 30000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting");
				}
				Thread.sleep(10);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** @return whether the latest toast shows that text */
	public static Callable<Boolean> toast(final String text) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	/** The data rows of a list, without its header and footer. */
	public static ListAdapter data(Activity activity, int listId) {
		ListAdapter adapter = ((AdapterView<ListAdapter>) activity.findViewById(listId)).getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** @return whether the list with that id has count data rows */
	public static Callable<Boolean> rows(final Activity activity, final int listId, final int count) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return data(activity, listId).getCount() == count;
			}
		};
	}

	/** @return whether the view with that id shows that text */
	public static Callable<Boolean> shows(final Activity activity, final int id, final String text) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(text(activity, id));
			}
		};
	}

	/**
	 * Saves while the first row of the server's table is gone: the refusal shows and the screen stays
	 * open; then, with the row back, saves again and waits for the screen to close.
	 */
	public static void refusedThenSaved(StubServer server, String table, Activity screen, int saveId, String refusal) {
		Map<String, Object> row = server.table(table).remove(0);
		screen.findViewById(saveId).performClick();
		waitFor(toast(refusal));
		assertFalse(screen.isFinishing());
		server.table(table).add(row);
		screen.findViewById(saveId).performClick();
		waitFor(finishing(screen));
	}

	/** @return whether the screen is closing */
	public static Callable<Boolean> finishing(final Activity screen) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return screen.isFinishing();
			}
		};
	}

	/** @return the actions of the broadcasts sent so far */
	public static List<String> broadcasts() {
		List<String> actions = new ArrayList<String>();
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			actions.add(intent.getAction());
		}
		return actions;
	}

	/** Clicks the left (back) button of the TopBar with that id. */
	public static void back(Activity activity, int topBarId) {
		activity.findViewById(topBarId).findViewById(1).performClick();
	}

	/** Clicks the right button of the TopBar with that id. */
	public static void right(Activity activity, int topBarId) {
		activity.findViewById(topBarId).findViewById(3).performClick();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Clicks the view of the activity that shows this text (a button with no id). */
	public static void clickText(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View view : found) {
			if (((TextView) view).getText().toString().equals(text)) {
				view.performClick();
				return;
			}
		}
		throw new AssertionError("no view shows " + text);
	}

	/** @return every text shown in the view and its children */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		if (view instanceof TextView) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				out.addAll(texts(group.getChildAt(i)));
			}
		}
		return out;
	}

	/**
	 * Logs in on the login screen, typing the account and password key by key as a user does;
	 * returns the main tabs that it starts.
	 */
	public static Intent logIn(String account, String password) {
		SelectLoginRegisterActivity login = Robolectric.setupActivity(SelectLoginRegisterActivity.class);
		KeyCharacterMap keys = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD);
		for (int id : new int[] { R.id.et_phone, R.id.et_password }) {
			View field = login.findViewById(id);
			field.requestFocus();
			for (KeyEvent key : keys.getEvents((id == R.id.et_phone ? account : password).toCharArray())) {
				field.dispatchKeyEvent(key);
			}
		}
		login.findViewById(R.id.btn_login).performClick();
		waitFor(finishing(login));
		return shadowOf(login).getNextStartedActivity();
	}

	/** Stores the bytes on the stub server as an upload does; returns their key. */
	public static String upload(byte[] data, String ext) {
		final String[] key = new String[1];
		new FileUploader().upload(data, ext, new UploadListener() {
			@Override
			public void onUploadStart() {
			}

			@Override
			public void onUploadSuccess(String fileName) {
				key[0] = fileName;
			}

			@Override
			public void onUploadFiled(String msg) {
				throw new AssertionError(msg);
			}

			@Override
			public void onUploadDone() {
			}
		});
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return key[0] != null;
			}
		});
		return key[0];
	}

	/** Sets the text of the activity's field with that id. */
	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The pull list of an order list fragment. */
	public static PullToRefreshAndLoadMoreListView listView(Fragment fragment) {
		return (PullToRefreshAndLoadMoreListView) fragment.getView().findViewById(R.id.pull_be_determined);
	}

	/** The order list fragment's data row at index i (below the list's header). */
	public static View row(Fragment fragment, int i) {
		ListView list = listView(fragment);
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}
}
