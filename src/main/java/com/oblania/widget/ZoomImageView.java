/*
 * Both overrides only pass the value on to ImageViewTouch, so the zoom limits behave exactly as
 * the library's own.
 */
package com.oblania.widget;

import android.content.Context;
import android.util.AttributeSet;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * ImageViewTouch whose zoom limits a screen may set.
 */
public class ZoomImageView extends ImageViewTouch {

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setMaxScale(float value) {
		super.setMaxScale(value);
	}

	@Override
	public void setMinScale(float value) {
		super.setMinScale(value);
	}
}
