/*
 * Draws the 27 entries of LETTERS in equal vertical slots, the chosen one in red, and maps each
 * touch's y to a slot index. During a gesture a new in-range index updates choose and calls the
 * listener once per change; lifting or cancelling clears the highlight without a callback. Every
 * touch event redraws the view.
 */
package com.oblania.sortlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.oblania.xishibao.R;

/**
 * The letters A to Z and "#" from top to bottom; touching or sliding over one tells the listener
 * which letter is under the finger.
 */
public class SideBar extends View {

	/** Told each time the finger comes onto another letter. */
	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	public static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener listener;
	/**
	 * Index into LETTERS of the highlighted letter; -1 highlights none.
	 */
	private int choose = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each letter gets an equal share of the height: a 540 px tall bar gives 20 px slots.
		float slot = (float) getHeight() / LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(getResources().getColor(i == choose ? R.color.red_text : R.color.text_gray));
			// The baseline is the slot's centre minus half of descent plus ascent (ascent is
			// negative), which centres each letter vertically in its slot.
			canvas.drawText(LETTERS[i], getWidth() / 2f, slot * i + slot / 2 - (paint.descent() + paint.ascent()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// y = 250 on a 540 px bar gives 250 / 540 × 27 = 12.5, cut to 12, which is "M"; indices
		// below 0 or above 26 are ignored below.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			choose = -1;
			break;
		default:
			// Calling back only when the index changes keeps a finger resting on one letter from
			// repeating the callback on every move.
			if (index != choose && index >= 0 && index < LETTERS.length) {
				choose = index;
				if (listener != null) {
					listener.onTouchingLetterChanged(LETTERS[index]);
				}
			}
			break;
		}
		invalidate();
		// Returning true claims the gesture, so the later move and up events of that touch reach
		// this view.
		return true;
	}
}
