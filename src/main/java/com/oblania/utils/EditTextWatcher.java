/*
 * Shows a toast when the EditText's text is shorter than the minimum or longer than the maximum,
 * and trims overlong text by removing the character before the cursor. afterTextChanged measures
 * the text that onTextChanged stored.
 */
package com.oblania.utils;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

/**
 * @Description 文本输入监听器,限制最少和最多可输入字符
 */
public class EditTextWatcher implements TextWatcher {
	private int selectionStart;
	private int selectionEnd;
	/**
	 * The longest and the shortest length allowed. Both default to 3.
	 */
	private int maxLength = 3;
	/**
	 * At 3 each, only a length of exactly 3 passes silently until the setters are called.
	 */
	private int minLength = 3;
	private CharSequence temp;
	private Activity mActivity;
	private EditText mEditText;
	private String tooLongMessage;
	private String tooShortMessage;
	private static final String TAG = "EditTextWatcher";

	public EditTextWatcher(Activity pActivity, EditText pEditText) {
		this.mActivity = pActivity;
		this.mEditText = pEditText;
	}

	public void setInfomation(String msg, int maxLength) {
		this.maxLength = maxLength;
		tooLongMessage = msg;
	}

	public void setInfomationLeast(String msg, int minLength) {
		this.minLength = minLength;
		tooShortMessage = msg;
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		temp = s;
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	public void afterTextChanged(Editable s) {
		int textLength = 0;
		try {
			// If temp is still null, the exception is caught and the length stays 0, which counts
			// as too short.
			textLength = temp.toString().length();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (textLength < minLength) {
			selectionStart = mEditText.getSelectionStart();
			selectionEnd = mEditText.getSelectionEnd();
			Toast.makeText(mActivity, tooShortMessage, Toast.LENGTH_SHORT).show();
		}
		if (textLength > maxLength) {
			selectionStart = mEditText.getSelectionStart();
			selectionEnd = mEditText.getSelectionEnd();
			Toast.makeText(mActivity, tooLongMessage, Toast.LENGTH_SHORT).show();
			// Example: with a maximum of 3, typing d at the end of abc leaves the cursor at 4, so
			// delete(3, 4) removes d and the cursor is put back at 3.
			s.delete(selectionStart - 1, selectionEnd);
			int tempSelection = selectionStart - 1;
			mEditText.setText(s);
			mEditText.setSelection(tempSelection);
		}
	}
}
