package com.bryant.network;

import android.os.Handler;
import android.os.Looper;

import com.bryant.utils.CacheUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * One HTTP request: form fields and headers are appended, then doPost2, doGet or download runs it
 * in the background and reports to the listener on the main thread. Requests run one after another
 * in the order they are made, so a request made after another is answered after it.
 */
public class NetworkTask {

	/** cache mode: answer from the network and keep the answer */
	public static final int NETWORK = 0;
	/** cache mode: answer from what an earlier network answer left, if any */
	public static final int CACHE_ONLY = 3;
	/** for requests made without a cache mode: from the network, nothing kept */
	private static final int NOT_KEPT = -1;

	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	/** one background thread at a time, "NetworkTask", which ends when no request is left */
	private static final ExecutorService QUEUE = new ThreadPoolExecutor(0, 1, 0, TimeUnit.MILLISECONDS,
			new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					return new Thread(r, "NetworkTask");
				}
			});

	private final String url;
	private final Map<String, String> body = new LinkedHashMap<String, String>();
	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	/** the body of an upload, sent as it is instead of the form */
	private byte[] raw;

	private NetworkTask(String url) {
		this.url = url;
	}

	public static NetworkTask create(String url) {
		return new NetworkTask(url);
	}

	public NetworkTask appendBody(String key, String value) {
		body.put(key, value == null ? "" : value);
		return this;
	}

	public NetworkTask appendHeader(String key, String value) {
		headers.put(key, value);
		return this;
	}

	public void doPost2(NetworkTaskListener listener) {
		doPost2(listener, NOT_KEPT);
	}

	public void doPost2(NetworkTaskListener listener, int cacheMode) {
		run(listener, "POST", url, cacheMode, null);
	}

	public void doGet(NetworkTaskListener listener, int cacheMode) {
		String query = form();
		run(listener, "GET", query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query, cacheMode, null);
	}

	/** Posts the bytes as they are (a file upload). */
	public void upload(NetworkTaskListener listener, byte[] data) {
		raw = data;
		run(listener, "POST", url, NOT_KEPT, null);
	}

	/** Saves the answer to filePath; success reports a null result. */
	public void download(NetworkTaskListener listener, String filePath) {
		run(listener, "GET", url, NOT_KEPT, filePath);
	}

	private void run(final NetworkTaskListener listener, final String method, final String address,
			final int cacheMode, final String filePath) {
		listener.onTaskReady(this);
		final String cacheKey = address + "#" + form();
		QUEUE.execute(new Runnable() {
			@Override
			public void run() {
				String result = null;
				String error = null;
				if (cacheMode == CACHE_ONLY) {
					result = CacheUtils.getInstance().get(cacheKey);
				} else {
					try {
						result = request(method, address, filePath);
						if (cacheMode == NETWORK) {
							CacheUtils.getInstance().put(cacheKey, result);
						}
					} catch (IOException e) {
						error = "网络连接失败：" + e.getMessage();
					}
				}
				post(listener, cacheMode, result, error);
			}
		});
	}

	private void post(final NetworkTaskListener listener, final int cacheMode, final String result,
			final String error) {
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				if (error != null) {
					listener.onTaskError(NetworkTask.this, error);
				} else if (cacheMode != CACHE_ONLY || result != null) {
					listener.onTaskSuccess(NetworkTask.this, result);
				}
				listener.onTaskDone(NetworkTask.this);
			}
		});
	}

	private String request(String method, String address, String filePath) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod(method);
			for (Map.Entry<String, String> h : headers.entrySet()) {
				conn.setRequestProperty(h.getKey(), h.getValue());
			}
			if ("POST".equals(method)) {
				byte[] data = raw != null ? raw : form().getBytes("UTF-8");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type",
						raw != null ? "application/octet-stream" : "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(data);
				out.close();
			}
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				throw new IOException("HTTP " + code);
			}
			InputStream in = conn.getInputStream();
			if (filePath != null) {
				File file = new File(filePath);
				file.getParentFile().mkdirs();
				copy(in, new FileOutputStream(file));
				return null;
			}
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			copy(in, buffer);
			return buffer.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] b = new byte[8192];
		int n;
		while ((n = in.read(b)) > 0) {
			out.write(b, 0, n);
		}
		in.close();
		out.close();
	}

	private String form() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : body.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
