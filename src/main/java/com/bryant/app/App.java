package com.bryant.app;

import android.app.Application;

/**
 * Base application: keeps the running instance for the utilities that need a context.
 */
public class App extends Application {

	private static App instance;

	public static App getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
