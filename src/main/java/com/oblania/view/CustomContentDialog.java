/*
 * Wraps one Android Dialog whose layout holds a swappable content area plus cancel and confirm
 * text views, so any View can be shown inside a shared frame. The constructor inflates the layout
 * and builds the dialog once. Each show overload then replaces the content, rebinds both buttons
 * and shows the dialog. With OnDialogActionListener, confirm dismisses the dialog after the
 * callback. With OnDialogActionListener2, the listener receives the Dialog and closing it is left
 * to the listener.
 */
package com.oblania.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblania.xishibao.R;

public class CustomContentDialog {
	private LayoutInflater inflater;
	private ViewGroup dialogLayout;
	Dialog dialog;
	Context context;
	private ViewGroup alternativeContentLayout;
	TextView cancelOperation, finishedSelect;

	public CustomContentDialog(Context con) {
		this.context = con;
		initDialog();
	}

	private void initDialog() {
		inflater = LayoutInflater.from(context);
		// Inflated without a parent; the child views are found on this root before it becomes the
		// dialog's content.
		dialogLayout = (ViewGroup) inflater.inflate(R.layout.common_edit_dialog, null);
		alternativeContentLayout = (ViewGroup) dialogLayout.findViewById(R.id.alternative_content_layout);

		cancelOperation = (TextView) dialogLayout.findViewById(R.id.cancel_operation);
		finishedSelect = (TextView) dialogLayout.findViewById(R.id.finished_select);

		dialog = new Dialog(context, R.style.MyDialogStyle);
		dialog.setCancelable(true);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		dialog.setContentView(dialogLayout);
	}

	/**
	 * 添加需要显示的内容
	 */
	@SuppressLint("NewApi")
	public void show(final View contentView, final OnDialogActionListener listener, final int what) {
		// Clearing first means each call shows exactly one content view, so a second show replaces
		// the first view instead of stacking under it.
		alternativeContentLayout.removeAllViews();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		// Margins are raw pixels, 5px on every side, not scaled by density.
		params.leftMargin = 5;
		params.rightMargin = 5;
		params.topMargin = 5;
		params.bottomMargin = 5;
		alternativeContentLayout.addView(contentView, params);

		// Rebinding on every call makes the callbacks capture this call's contentView, listener
		// and what, replacing those of any earlier show.
		finishedSelect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onOkClick(contentView, what);
				}
				// Runs even when listener is null, and only after the callback returns.
				dialog.dismiss();
			}
		});
		cancelOperation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		this.dialog.show();
	}

	public void show(final View contentView, final OnDialogActionListener2 listener, final int what) {
		alternativeContentLayout.removeAllViews();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		params.leftMargin = 5;
		params.rightMargin = 5;
		params.topMargin = 5;
		params.bottomMargin = 5;
		alternativeContentLayout.addView(contentView, params);

		finishedSelect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This overload never dismisses on confirm; the listener gets the dialog and can
				// keep it open.
				if (listener != null) {
					listener.onOkClick(contentView, what, dialog);
				}

			}
		});
		cancelOperation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		this.dialog.show();
	}

	/**
	 * Re-shows whatever content and listeners the last show(View, ...) call installed.
	 */
	public void show() {
		this.dialog.show();
	}

	public void hide() {
		this.dialog.hide();
	}

	public void dismiss() {

		this.dialog.dismiss();
	}
	/**
	 * The isShowing check makes this a no-op on a dialog that is already closed.
	 */
	public void dismissByHandler(){
		if(this.dialog.isShowing()){
			System.out.println("去关闭嘎嘎嘎");
			this.dialog.dismiss();
		}
	}

	public static interface OnDialogActionListener {
		void onOkClick(View contentView, int what);
	}
	public static interface OnDialogActionListener2 {
		void onOkClick(View contentView, int what, Dialog dialog);
	}
}
