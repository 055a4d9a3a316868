// Stand-in of the RongCloud IM SDK for this project: connect reads the user id from a "<userId>:<rest>" token; a chat starts an Intent naming the peer and is kept in the conversation list.
package io.rong.imkit;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RongIM {
	private static final String ACTION_PRIVATE_CHAT = "io.rong.imkit.PRIVATE_CHAT";
	private static final RongIM instance = new RongIM();
	private final Map<String, UserInfo> userInfoCache = new HashMap<String, UserInfo>();
	private final List<UserInfo> privateChats = new ArrayList<UserInfo>();
	private UserInfo currentUserInfo;
	private boolean messageAttachedUserInfo;
	/** what the IM service tells of the connection; the stand-in has no service that changes it */
	private static RongIMClient.ConnectionStatusListener connectionStatusListener;

	public static RongIM getInstance() {
		return instance;
	}

	/** Answers on the main thread later, as the IM server would. */
	public static void connect(String token, final RongIMClient.ConnectCallback callback) {
		final int colon = token == null ? -1 : token.indexOf(':');
		final String userId = colon > 0 ? token.substring(0, colon) : null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (userId == null) {
					callback.onTokenIncorrect();
				} else {
					callback.onSuccess(userId);
				}
			}
		});
	}

	public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
		connectionStatusListener = listener;
	}

	public void refreshUserInfoCache(UserInfo userInfo) {
		userInfoCache.put(userInfo.getUserId(), userInfo);
	}

	public void setCurrentUserInfo(UserInfo userInfo) {
		currentUserInfo = userInfo;
	}

	public void setMessageAttachedUserInfo(boolean attached) {
		messageAttachedUserInfo = attached;
	}

	/** @return the private chats started so far, latest first (peer id and chat title) */
	public List<UserInfo> getPrivateChats() {
		return privateChats;
	}

	/**
	 * Starts a private-chat Intent with the target id and title; own id and name go along when attached.
	 * The chat goes to the top of the conversation list.
	 */
	public void startPrivateChat(Context context, String targetUserId, String title) {
		for (Iterator<UserInfo> it = privateChats.iterator(); it.hasNext();) {
			if (TextUtils.equals(it.next().getUserId(), targetUserId)) {
				it.remove();
			}
		}
		privateChats.add(0, new UserInfo(targetUserId, title, null));
		Intent intent = new Intent(ACTION_PRIVATE_CHAT);
		intent.putExtra("targetId", targetUserId);
		intent.putExtra("title", title);
		if (messageAttachedUserInfo && currentUserInfo != null) {
			intent.putExtra("userId", currentUserInfo.getUserId());
			intent.putExtra("userName", currentUserInfo.getName());
		}
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.w("RongIM", "no chat screen on this device for " + targetUserId);
		}
	}
}
