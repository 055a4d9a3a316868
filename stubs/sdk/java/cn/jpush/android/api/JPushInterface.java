// Stand-in of the JPush SDK for this project: keeps the alias and tags it is given on the device, and
// names the broadcasts (and their extras) by which the push service reaches the app's receiver.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class JPushInterface {
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";

	private static final String PREFS = "jpush";
	private static final String KEY_ALIAS = "alias";
	private static final String KEY_TAGS = "tags";

	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		prefs(context).edit().putString(KEY_ALIAS, alias).commit();
		callback.gotResult(0, alias, null);
	}

	public static void setTags(Context context, Set<String> tags, TagAliasCallback callback) {
		prefs(context).edit().putStringSet(KEY_TAGS, new HashSet<String>(tags)).commit();
		callback.gotResult(0, null, tags);
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
