// Stand-in of the Umeng social SDK for this project: sign-in makes and keeps an id per platform; share starts an ACTION_SEND.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMSocialService {
	private static final String PREFS = "umeng_socialize";

	public interface UMAuthListener {
		void onComplete(Bundle value, SHARE_MEDIA platform);
	}

	public interface UMDataListener {
		void onComplete(int status, Map<String, Object> info);
	}

	private final SocializeConfig config = new SocializeConfig();

	public SocializeConfig getConfig() {
		return config;
	}

	/** Signs in with the id and secret kept on the device for the platform, made on first use. */
	public void doOauthVerify(Context context, SHARE_MEDIA platform, UMAuthListener listener) {
		String uid = kept(context, platform + ".uid");
		Bundle value = new Bundle();
		value.putString("uid", uid);
		value.putString("openid", uid);
		value.putString("access_secret", kept(context, platform + ".secret"));
		listener.onComplete(value, platform);
	}

	/** The signed-in user's id and a screen name made from it; status 200. */
	public void getPlatformInfo(Context context, SHARE_MEDIA platform, UMDataListener listener) {
		String uid = kept(context, platform + ".uid");
		Map<String, Object> info = new HashMap<String, Object>();
		info.put("uid", uid);
		info.put("screen_name", platform + "用户" + uid.substring(0, 6));
		listener.onComplete(200, info);
	}

	public void postShare(Context context, SHARE_MEDIA platform, String title, String text, String imageUrl) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.putExtra("share_media", platform.name());
		intent.putExtra("image_url", imageUrl);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	private static String kept(Context context, String key) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String value = prefs.getString(key, null);
		if (value == null) {
			value = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(key, value).commit();
		}
		return value;
	}
}
