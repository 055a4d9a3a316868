/*
 * Built only through createDialog, as the constructor is private: it applies the dialog style,
 * then puts a spinner and a label side by side on a dark panel.
 */
package com.oblania.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.oblania.xishibao.R;

/**
 * The "loading" dialog that screens show while a request runs.
 */
public class CustomProgressDialog extends Dialog {

	private CustomProgressDialog(Context context) {
		super(context, R.style.MyDialogStyle);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(40, 30, 40, 30);
		// The 0xCC alpha makes the panel about 80% opaque black.
		layout.setBackgroundColor(0xCC000000);
		layout.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setText("加载中…");
		text.setTextColor(0xFFFFFFFF);
		layout.addView(text);
		dialog.setContentView(layout);
		// Outside taps can't close it, but the back key still can.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
