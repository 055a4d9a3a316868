package com.bryant.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class UIUtils {

	public static void toast(Context context, String text, int duration) {
		toast(context, text, duration, false);
	}

	/** @param center shows the toast in the middle of the screen */
	public static void toast(Context context, String text, int duration, boolean center) {
		Toast toast = Toast.makeText(context, text, duration);
		if (center) {
			toast.setGravity(Gravity.CENTER, 0, 0);
		}
		toast.show();
	}
}
