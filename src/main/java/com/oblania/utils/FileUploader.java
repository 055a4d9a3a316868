package com.oblania.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.oblania.bean.UploadFile;
import com.oblania.constant.Constant;
import com.oblania.parser.SingleDataResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Uploads a file to the server's file store (Constant.Url.BASE_FILE_URL, the bytes as the body and
 * the extension as "ext"), on a background thread; the answer's data.url is the stored file's key,
 * which the listener gets on the main thread.
 */
public class FileUploader {

	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	/** Uploads the bytes; ext is the file's extension, with or without its dot, or null. */
	public void upload(byte[] data, String ext, UploadListener listener) {
		start(data, null, ext, listener);
	}

	/** Uploads the file at the path, under its own extension. */
	public void upload(String filePath, UploadListener listener) {
		String name = filePath == null ? "" : new File(filePath).getName();
		start(null, filePath, name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : null, listener);
	}

	private void start(final byte[] data, final String filePath, String ext, final UploadListener listener) {
		listener.onUploadStart();
		final String url = Constant.Url.BASE_FILE_URL
				+ (TextUtils.isEmpty(ext) ? "" : "?ext=" + encode(ext.startsWith(".") ? ext.substring(1) : ext));
		new Thread(new Runnable() {
			@Override
			public void run() {
				String key = null;
				String error;
				try {
					SingleDataResponse<UploadFile> rs = SingleDataResponse.parse(
							post(url, data != null ? data : read(filePath)), UploadFile.class);
					if (rs.code == 100 && rs.data != null && !TextUtils.isEmpty(rs.data.url)) {
						key = rs.data.url;
					}
					error = rs.message;
				} catch (Exception e) {
					error = e.getMessage();
				}
				final String fileName = key;
				final String message = error;
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						if (fileName != null) {
							listener.onUploadSuccess(fileName);
						} else {
							listener.onUploadFiled(message);
						}
						listener.onUploadDone();
					}
				});
			}
		}).start();
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] read(String filePath) throws IOException {
		return copy(new FileInputStream(filePath));
	}

	private static String post(String url, byte[] data) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(60000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				throw new IOException("HTTP " + code);
			}
			return new String(copy(conn.getInputStream()), "UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	private static byte[] copy(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		int n;
		while ((n = in.read(b)) > 0) {
			out.write(b, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
