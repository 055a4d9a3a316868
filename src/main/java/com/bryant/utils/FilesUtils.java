package com.bryant.utils;

import com.bryant.app.App;

import java.io.File;

/**
 * Where downloaded media files are kept: one file a URL in the external cache folder (the internal
 * one when there is no external storage).
 */
public class FilesUtils {

	private static FilesUtils instance;

	public static synchronized FilesUtils getInstance() {
		if (instance == null) {
			instance = new FilesUtils();
		}
		return instance;
	}

	public String getExtCache(String url) {
		File dir = App.getInstance().getExternalCacheDir();
		if (dir == null) {
			dir = App.getInstance().getCacheDir();
		}
		String name = url.substring(url.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		return new File(new File(dir, "media"), StringUtils.createMD5(url) + (dot >= 0 ? name.substring(dot) : "")).getPath();
	}
}
