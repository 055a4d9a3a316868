package com.oblania.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * The device's camera and gallery: take a photo into a file, pick a video, and the file path of a
 * picked item.
 */
public class PictureUtils {

	private static PictureUtils instance;

	public static synchronized PictureUtils getInstance() {
		if (instance == null) {
			instance = new PictureUtils();
		}
		return instance;
	}

	/** Opens the camera, which writes the photo to the file; the answer comes with requestCode. */
	public void takePhoto(Activity activity, File file, int requestCode) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, requestCode);
	}

	/** Opens the gallery's videos; the picked one comes back as the answer's data Uri. */
	public void selectVideo(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
		intent.setType("video/*");
		activity.startActivityForResult(intent, requestCode);
	}

	/** @return the file path of a file or media Uri, null when it has none */
	public String getPath(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null,
				null, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
