package com.oblania.xishibao;

import org.junit.After;

import java.util.concurrent.Callable;

/**
 * Base of the screen tests: after each test, the app's requests and picture loads still under way
 * end while their screens are alive, so that no late answer reaches the next test's looper.
 */
public abstract class ScreenTestBase {

	@After
	public void finishRequests() {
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
}
