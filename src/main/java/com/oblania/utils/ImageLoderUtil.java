package com.oblania.utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.oblania.xishibao.R;

/**
 * The image loader's display options shared by the lists: the default picture while loading, on an
 * empty address and on failure; kept in memory and on disk.
 */
public class ImageLoderUtil {

	private static ImageLoderUtil instance;

	private final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_img).showImageForEmptyUri(R.drawable.default_img)
			.showImageOnFail(R.drawable.default_img).cacheInMemory(true).cacheOnDisk(true).build();

	public static synchronized ImageLoderUtil getInstance() {
		if (instance == null) {
			instance = new ImageLoderUtil();
		}
		return instance;
	}

	public DisplayImageOptions getoptions() {
		return options;
	}
}
