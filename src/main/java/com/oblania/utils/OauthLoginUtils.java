package com.oblania.utils;

import android.app.Activity;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import java.util.Map;

/**
 * Third-party sign-in (QQ, Sina) through the sign-in service: signs in, then fetches the user's
 * platform info, and hands both to the listener.
 */
public class OauthLoginUtils {

	/** The sign-in service; the login screen also asks its config for the SSO result handler. */
	public static UMSocialService mController = new UMSocialService();

	public static void oauthLogin(final Activity act, SHARE_MEDIA platform, final OauthLoginListener listener) {
		mController.doOauthVerify(act, platform, new UMSocialService.UMAuthListener() {
			@Override
			public void onComplete(final Bundle value, final SHARE_MEDIA platform) {
				mController.getPlatformInfo(act, platform, new UMSocialService.UMDataListener() {
					@Override
					public void onComplete(int status, Map<String, Object> info) {
						if (status == 200 && info != null) {
							listener.onOauthComplete(value, info, platform);
						} else {
							listener.onGetPlatformInfoError(status);
						}
					}
				});
			}
		});
	}
}
