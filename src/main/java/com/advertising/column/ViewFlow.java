package com.advertising.column;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * A banner that shows one page of its adapter at a time. A swipe to the left shows the next page, to
 * the right the previous one, going round at either end; once the auto-flow timer is started, the
 * next page comes every time span. Each switch is told to the ViewSwitchListener and to the
 * indicator.
 */
public class ViewFlow extends AdapterView<Adapter> {

	/** Told each time a page is shown. */
	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	private final int touchSlop;
	private Adapter adapter;
	private int current;
	/** The number of real pages, one dot each in the indicator. */
	int sideBuffer;
	private long timeSpan;
	private boolean autoFlow;
	private float downX;
	private CircleFlowIndicator indicator;
	private ViewSwitchListener switchListener;

	private final Runnable flowNext = new Runnable() {
		@Override
		public void run() {
			flip(1);
		}
	};

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		this.adapter = adapter;
		setSelection(0);
	}

	@Override
	public View getSelectedView() {
		return getChildCount() > 0 ? getChildAt(0) : null;
	}

	@Override
	public int getSelectedItemPosition() {
		return current;
	}

	/**
	 * Shows the page at position.
	 */
	@Override
	public void setSelection(int position) {
		View old = getSelectedView();
		removeAllViewsInLayout();
		requestLayout();
		invalidate();
		if (adapter == null || adapter.getCount() == 0) {
			return;
		}
		current = position;
		View view = adapter.getView(position, old, this);
		addViewInLayout(view, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT), true);
		if (indicator != null) {
			indicator.invalidate();
		}
		if (switchListener != null) {
			switchListener.onSwitched(view, position);
		}
	}

	public void setmSideBuffer(int sideBuffer) {
		this.sideBuffer = sideBuffer;
		if (indicator != null) {
			indicator.requestLayout();
		}
	}

	/**
	 * Milliseconds between two pages of the auto flow.
	 */
	public void setTimeSpan(long timeSpan) {
		this.timeSpan = timeSpan;
	}

	public void startAutoFlowTimer() {
		autoFlow = true;
		removeCallbacks(flowNext);
		postDelayed(flowNext, timeSpan);
	}

	public void setFlowIndicator(CircleFlowIndicator indicator) {
		this.indicator = indicator;
		indicator.setViewFlow(this);
	}

	public void setOnViewSwitchListener(ViewSwitchListener listener) {
		switchListener = listener;
	}

	/**
	 * Shows the page step pages on, going round; the auto flow counts its time span from here.
	 */
	private void flip(int step) {
		int count = adapter == null ? 0 : adapter.getCount();
		if (count < 2) {
			return;
		}
		setSelection((current + step + count) % count);
		if (autoFlow) {
			removeCallbacks(flowNext);
			postDelayed(flowNext, timeSpan);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		removeCallbacks(flowNext);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		View child = getSelectedView();
		if (child != null) {
			child.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		View child = getSelectedView();
		if (child != null) {
			child.layout(0, 0, right - left, bottom - top);
		}
	}

	/**
	 * A sideways move takes the gesture from the page (whose tap opens it) and from a scrolling parent.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop) {
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - downX) > touchSlop) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_UP:
			float moved = ev.getX() - downX;
			if (moved < -touchSlop) {
				flip(1);
			} else if (moved > touchSlop) {
				flip(-1);
			}
			break;
		}
		return true;
	}
}
