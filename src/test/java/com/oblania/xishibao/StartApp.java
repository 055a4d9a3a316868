package com.oblania.xishibao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * The README's start command, not a test (Surefire's default includes leave it out): starts the
 * stub server, launches SplashActivity under Robolectric, follows each activity that the current one
 * starts, and prints the screen that comes up: its class and its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	/** How long one screen may take to start the next (the splash waits 2 s before it goes on). */
	private static final long SETTLE_MS = 5000;

	@Test
	public void start() throws Exception {
		Ui.server();
		Activity activity = Robolectric.setupActivity(SplashActivity.class);
		for (Intent next = started(activity); next != null; next = started(activity)) {
			System.out.println("started: " + next.getComponent().getClassName());
			activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class),
					next).setup().get();
		}
		System.out.println("screen: " + activity.getClass().getName());
		print(activity.getWindow().getDecorView());
	}

	/** Runs the main looper until the activity starts another one, or for SETTLE_MS; null if none. */
	private static Intent started(final Activity activity) {
		Ui.waitFor(new Callable<Boolean>() {
			long end = System.currentTimeMillis() + SETTLE_MS;

			public Boolean call() {
				return shadowOf(activity).peekNextStartedActivity() != null || System.currentTimeMillis() > end;
			}
		});
		return shadowOf(activity).getNextStartedActivity();
	}

	private static void print(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			String text = ((TextView) view).getText().toString().trim();
			if (!text.isEmpty()) {
				System.out.println("  " + text.replace("\n", " / "));
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
