package com.oblania.xishibao;

import org.junit.After;

import java.util.concurrent.Callable;

/**
 * Base of the screen tests: after each test, the app's requests still under way finish while their
 * screens are alive, so that no late answer reaches the next test's looper.
 */
public abstract class ScreenTestBase {

	@After
	public void finishRequests() {
		Ui.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (Thread thread : Thread.getAllStackTraces().keySet()) {
					if (thread.isAlive() && "NetworkTask".equals(thread.getName())) {
						return false;
					}
				}
				return true;
			}
		});
	}
}
