package com.bryant.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved settings, one SharedPreferences file.
 */
public class PreferenceUitl {

	private final SharedPreferences sp;

	public PreferenceUitl(Context context) {
		sp = context.getSharedPreferences("xishibao", Context.MODE_PRIVATE);
	}

	/** @return the saved text, or "" when there is none */
	public String getString(String key) {
		return sp.getString(key, "");
	}

	public boolean getBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public void set(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public void set(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	public void remove(String key) {
		sp.edit().remove(key).commit();
	}
}
