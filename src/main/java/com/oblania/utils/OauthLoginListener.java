package com.oblania.utils;

import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.exception.SocializeException;

import java.util.Map;

/**
 * What a third-party sign-in started by {@link OauthLoginUtils#oauthLogin} answers.
 */
public interface OauthLoginListener {

	/** Signed in: the sign-in values (uid, openid, access_secret) and the user's platform info (screen_name). */
	void onOauthComplete(Bundle value, Map<String, Object> info, SHARE_MEDIA platform);

	void onOauthError(SocializeException e, SHARE_MEDIA platform);

	void onOauthCancel(SHARE_MEDIA platform);

	/** Signed in, but the platform info could not be had (status other than 200). */
	void onGetPlatformInfoError(int status);
}
