package com.bryant.utils;

import android.media.MediaMetadataRetriever;

public class MediaUtils {

	/** @return the length of the media file in whole seconds, 0 when it can't be read */
	public static long getMediaDuration(String path) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			return ms == null ? 0 : Long.parseLong(ms) / 1000;
		} catch (RuntimeException e) {
			return 0;
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
