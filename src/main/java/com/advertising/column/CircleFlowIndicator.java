/*
 * Draws one dot for each of the linked ViewFlow's sideBuffer pages. The dot at the flow's selected
 * position modulo that count is filled and the rest are outlined. ViewFlow.setFlowIndicator links
 * the two, and the flow invalidates this view on each switch so onDraw reruns.
 */
package com.advertising.column;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * One dot for each page of its ViewFlow (its side buffer), the current page's dot filled, the others
 * outlined.
 */
public class CircleFlowIndicator extends View {

	private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint outline = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private final float spacing;
	private ViewFlow viewFlow;

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Radius 4 and spacing 6 are in dp, scaled to pixels by the screen density.
		float density = getResources().getDisplayMetrics().density;
		radius = 4 * density;
		spacing = 6 * density;
		fill.setColor(Color.WHITE);
		outline.setColor(Color.WHITE);
		outline.setStyle(Paint.Style.STROKE);
		outline.setStrokeWidth(density);
	}

	void setViewFlow(ViewFlow viewFlow) {
		this.viewFlow = viewFlow;
		// The measured width depends on the dot count, so a new flow needs a relayout as well as a
		// redraw.
		requestLayout();
		invalidate();
	}

	private int count() {
		return viewFlow == null ? 0 : viewFlow.sideBuffer;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = count();
		// For example, 3 dots take 3 × 8dp of diameters plus 2 × 6dp of gaps, which is 36dp plus
		// padding.
		int width = getPaddingLeft() + getPaddingRight() + (int) (count * 2 * radius + Math.max(0, count - 1) * spacing);
		int height = getPaddingTop() + getPaddingBottom() + (int) (2 * radius);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = count();
		if (count == 0) {
			return;
		}
		// For example, position 4 with 3 dots fills dot 1.
		int selected = viewFlow.getSelectedItemPosition() % count;
		float y = getPaddingTop() + radius;
		for (int i = 0; i < count; i++) {
			float x = getPaddingLeft() + radius + i * (2 * radius + spacing);
			canvas.drawCircle(x, y, i == selected ? radius : radius - outline.getStrokeWidth() / 2, i == selected ? fill : outline);
		}
	}
}
