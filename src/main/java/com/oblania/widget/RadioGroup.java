package com.oblania.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A group of radio buttons laid out as a LinearLayout, where the buttons may also sit in nested
 * layouts (rows): tapping one unchecks all the others. It leaves each button's own
 * OnCheckedChangeListener to the screen.
 */
public class RadioGroup extends LinearLayout {

	private final OnClickListener checkOnly = new OnClickListener() {
		@Override
		public void onClick(View v) {
			uncheckAllBut(RadioGroup.this, v);
		}
	};

	public RadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		listen(this);
	}

	private void listen(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof RadioButton) {
				child.setOnClickListener(checkOnly);
			} else if (child instanceof ViewGroup) {
				listen((ViewGroup) child);
			}
		}
	}

	private void uncheckAllBut(ViewGroup group, View checked) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof RadioButton) {
				if (child != checked) {
					((RadioButton) child).setChecked(false);
				}
			} else if (child instanceof ViewGroup) {
				uncheckAllBut((ViewGroup) child, checked);
			}
		}
	}
}
