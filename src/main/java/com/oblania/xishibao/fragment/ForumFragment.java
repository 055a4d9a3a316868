/*
 * Hosts the forum web page in a WebView, passing the current user's id in the page address. Pages
 * the page links to also open in the same WebView. When the page asks for a file, an image picker
 * is launched. onActivityResult then turns the picked content into a file Uri where it can and
 * hands it to the waiting callback. A single shared instance is kept through getInstance and
 * release.
 */
package com.oblania.xishibao.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bryant.app.BaseFragment;
import com.oblania.app.JobnewApplication;
import com.oblania.constant.Constant;
import com.oblania.xishibao.R;

import java.io.File;

/**
 * 论坛页面
 */
public class ForumFragment extends BaseFragment {

	public static ForumFragment fragment;

	private WebView webView;
	private final static int FILECHOOSER_RESULTCODE = 1;

	/**
	 * Holds the page's pending file request between launching the picker and onActivityResult; it
	 * is null when no request is waiting.
	 */
	private ValueCallback<Uri> mUploadMessage;

	@Override
	protected int initLayout() {
		return R.layout.forum_layout;
	}

	@Override
	protected void initViews(View view) {

		webView = (WebView) view.findViewById(R.id.webView);

		init();
	}

	// 使用webView 加载Html页面
	@SuppressLint("NewApi")
	private void init() {
		// The user id is sent as a query parameter of the loaded address.
		String postData = "user_id=" + JobnewApplication.user.getUser_id();

		webView.loadUrl(Constant.Url.FORUM_URL + "?" + postData);

		webView.getSettings().setJavaScriptEnabled(true);

		webView.setWebChromeClient(new WebChromeClient() {
			// These overloads carry no @Override, because the WebView finds them by signature;
			// each stores the callback and opens an image picker under FILECHOOSER_RESULTCODE.
			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String acceptType, String capture) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				startActivityForResult(
						Intent.createChooser(i, "完成操作需要使用"),
						FILECHOOSER_RESULTCODE);
				System.out.println("1----------");
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String acceptType) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.setType("image/*");
				startActivityForResult(
						Intent.createChooser(i, "完成操作需要使用"),
						FILECHOOSER_RESULTCODE);
				System.out.println("2----------");
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.setType("image/*");
				startActivityForResult(
						Intent.createChooser(i, "完成操作需要使用"),
						FILECHOOSER_RESULTCODE);
				System.out.println("3----------");
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == FILECHOOSER_RESULTCODE) {
			// A result with no waiting callback is ignored.
			if (null == mUploadMessage)
				return;
			// A null intent means nothing was picked, and null is delivered so the page's request
			// completes.
			if (null == intent) {
				mUploadMessage.onReceiveValue(null);
				mUploadMessage = null;
				return;
			}
			// A non-OK result code also yields null, which takes the else branch below.
			Uri result = intent == null || resultCode != getActivity().RESULT_OK ? null
					: intent.getData();

			if (result != null) {
				String path = null;
				// For content Uris, the file path is read from the media DATA column of the first
				// row; if the query finds nothing, path stays null.
				if ("content".equals(result.getScheme())) {
					Cursor cursor = getActivity().getContentResolver().query(
							result, new String[] { MediaStore.Images.ImageColumns.DATA },
							null, null, null);
					if (cursor != null) {
						if (cursor.moveToFirst()) {
							path = cursor.getString(0);
						}
						cursor.close();
					}
					System.out.println(path);
				} else {
					System.out.println(path);
					path = result.getPath();
				}
				// Without a file path the picked content itself is handed on.
				Uri uri = path == null ? result : Uri.fromFile(new File(path));
				System.out.println(uri);
				mUploadMessage.onReceiveValue(uri);
			} else {
				mUploadMessage.onReceiveValue(result);
			}

			// Each waiting callback receives exactly one value and is then dropped, so a later
			// result cannot reach it twice.
			mUploadMessage = null;
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	protected void setEvent() {

		// Stay in the current WebView WebViewClient settings
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps navigation inside this WebView
				// instead of handing it to another app.
				view.loadUrl(url);

				return true;
			}
		});

	}

	@Override
	protected void process() {
	}

	/**
	 * Lazily creates one shared instance; after release, the next call builds a new one.
	 */
	public static ForumFragment getInstance() {
		if (fragment == null) {
			fragment = new ForumFragment();
		}
		return fragment;
	}

	public static void release() {
		fragment = null;
	}

}
