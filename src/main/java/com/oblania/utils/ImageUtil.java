package com.oblania.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Makes pictures small enough to upload.
 */
public class ImageUtil {

	/** longest side, in pixels, of an uploaded picture */
	private static final int MAX_SIDE = 1280;

	/**
	 * @return the picture in the file as JPEG, scaled down by halves until its longest side is at
	 *         most 1280 pixels; null when the file can't be read as a picture
	 */
	public static byte[] getImageByteData(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		bitmap.recycle();
		return out.toByteArray();
	}
}
