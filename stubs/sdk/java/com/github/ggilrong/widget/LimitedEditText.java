// Stand-in of the ggilrong LimitedEditText widget for this project: an EditText kept within android:maxLength (500 if unset).
package com.github.ggilrong.widget;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;

public class LimitedEditText extends EditText {
	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
	private static final int DEFAULT_MAX_LENGTH = 500;

	public LimitedEditText(Context context) {
		this(context, null);
	}

	public LimitedEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		int maxLength = attrs == null ? DEFAULT_MAX_LENGTH
				: attrs.getAttributeIntValue(ANDROID_NS, "maxLength", DEFAULT_MAX_LENGTH);
		setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
	}
}
