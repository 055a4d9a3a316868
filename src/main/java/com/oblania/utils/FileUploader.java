package com.oblania.utils;

import android.text.TextUtils;

import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.oblania.bean.UploadFile;
import com.oblania.constant.Constant;
import com.oblania.parser.SingleDataResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Uploads a file to the server's file store (Constant.Url.BASE_FILE_URL, the bytes as the body and
 * the extension as "ext"); the answer's data.url is the stored file's key, which the listener gets
 * on the main thread.
 */
public class FileUploader {

	/** Uploads the bytes; ext is the file's extension, with or without its dot, or null. */
	public void upload(byte[] data, String ext, final UploadListener listener) {
		String url = Constant.Url.BASE_FILE_URL
				+ (TextUtils.isEmpty(ext) ? "" : "?ext=" + encode(ext.startsWith(".") ? ext.substring(1) : ext));
		NetworkTask.create(url).upload(new NetworkTaskListener() {
			@Override
			public void onTaskReady(NetworkTask task) {
				listener.onUploadStart();
			}

			@Override
			public void onTaskSuccess(NetworkTask task, String result) {
				SingleDataResponse<UploadFile> rs = SingleDataResponse.parse(result, UploadFile.class);
				if (rs.code == 100 && rs.data != null && !TextUtils.isEmpty(rs.data.url)) {
					listener.onUploadSuccess(rs.data.url);
				} else {
					listener.onUploadFiled(rs.message);
				}
			}

			@Override
			public void onTaskError(NetworkTask task, String error) {
				listener.onUploadFiled(error);
			}

			@Override
			public void onTaskDone(NetworkTask task) {
				listener.onUploadDone();
			}
		}, data);
	}

	/** Uploads the file at the path, under its own extension. */
	public void upload(String filePath, UploadListener listener) {
		String name = filePath == null ? "" : new File(filePath).getName();
		try {
			upload(read(filePath), name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : null, listener);
		} catch (IOException e) {
			listener.onUploadStart();
			listener.onUploadFiled(e.getMessage());
			listener.onUploadDone();
		}
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] read(String filePath) throws IOException {
		InputStream in = new FileInputStream(filePath);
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
