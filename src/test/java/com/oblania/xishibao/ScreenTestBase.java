package com.oblania.xishibao;

import android.location.Location;
import android.location.LocationManager;

import com.oblania.app.JobnewApplication;

import org.junit.After;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * Base of the screen tests: after each test, the app's requests and picture loads still under way
 * end while their screens are alive, so that no late answer reaches the next test's looper.
 */
public abstract class ScreenTestBase {

	@After
	public void finishRequests() throws Exception {
		// a location that a test gave the device is not the next test's
		JobnewApplication.mLocation = new Location(LocationManager.NETWORK_PROVIDER);
		stopCountdowns();
		Ui.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (Thread thread : Thread.getAllStackTraces().keySet()) {
					String name = thread.getName();
					// a request's thread ends with it; the image loader's pooled threads stay, idle
					if (thread.isAlive() && ("NetworkTask".equals(name)
							|| name.startsWith("uil-pool-") && thread.getState() == Thread.State.RUNNABLE)) {
						return false;
					}
				}
				return true;
			}
		});
	}

	/**
	 * A code screen's countdown (its TimeThread) ticks for a minute, into the next tests, and Robolectric
	 * runs the main looper while it sets a test up, before the app exists: it is stopped through the
	 * screen's flag, as its own end stops it.
	 */
	private static void stopCountdowns() throws Exception {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getSimpleName().equals("TimeThread")) {
				Field screen = thread.getClass().getDeclaredField("this$0");
				screen.setAccessible(true);
				Field flag = screen.getType().getDeclaredField("flag");
				flag.setAccessible(true);
				flag.setBoolean(screen.get(thread), false);
				thread.join();
			}
		}
	}
}
