package com.bryant.utils;

import com.bryant.app.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Keeps the last answer of each request in the app's cache folder, so a screen can show it before
 * the network answers.
 */
public class CacheUtils {

	private static CacheUtils instance;

	public static synchronized CacheUtils getInstance() {
		if (instance == null) {
			instance = new CacheUtils();
		}
		return instance;
	}

	/** the running app's folder of kept answers */
	private File dir() {
		return new File(App.getInstance().getCacheDir(), "answers");
	}

	/** @return the kept text for key, or null */
	public synchronized String get(String key) {
		File file = new File(dir(), StringUtils.createMD5(key));
		if (!file.exists()) {
			return null;
		}
		try {
			InputStream in = new FileInputStream(file);
			byte[] data = new byte[(int) file.length()];
			int off = 0;
			int n;
			while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
				off += n;
			}
			in.close();
			return new String(data, 0, off, "UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	public synchronized void put(String key, String value) {
		File dir = dir();
		dir.mkdirs();
		try {
			OutputStream out = new FileOutputStream(new File(dir, StringUtils.createMD5(key)));
			out.write(value.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public synchronized void clear() {
		File[] files = dir().listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}
}
