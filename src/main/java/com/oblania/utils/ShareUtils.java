package com.oblania.utils;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

/**
 * Shares a service (type "1") or a commodity (type "2") to a platform through the share service.
 */
public class ShareUtils {

	/**
	 * Shares the title, the text and the picture to the platform. type and id name what is shared;
	 * the share service takes no link to them.
	 */
	public static void share(Activity act, String title, String content, String picUrl, SHARE_MEDIA media,
			String type, String id) {
		new UMSocialService().postShare(act, media, title, content, picUrl);
	}
}
