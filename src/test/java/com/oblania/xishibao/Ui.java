package com.oblania.xishibao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblania.stubserver.StubServer;

import java.util.ArrayList;
import java.util.List;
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
		}
		server.reset();
		return server;
	}

	/** Runs the main looper until the condition holds; fails after 10 s. */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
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
}
