package com.oblania.utils;

import android.os.Environment;

import java.io.File;

/**
 * Files that the app makes on the device.
 */
public class FileUtils {

	/**
	 * @return a new file for a photo, in the app's folder on the external storage (made when
	 *         missing), named by the time it is asked for
	 */
	public static File getNewImageFile() {
		File dir = new File(Environment.getExternalStorageDirectory(), "my");
		dir.mkdirs();
		return new File(dir, System.currentTimeMillis() + ".jpg");
	}
}
