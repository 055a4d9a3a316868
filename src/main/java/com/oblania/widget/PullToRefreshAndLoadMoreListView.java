package com.oblania.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.oblania.xishibao.R;

/**
 * A ListView with a pull-to-refresh header and a load-more footer. The header is list row 0, so the
 * adapter's rows start at list position 1. Pulling the list down past the header's height and letting
 * go calls {@link #onRefresh()}; scrolling to the footer or tapping it calls {@link #onLoadMore()}.
 * The screen reports its requests with {@link #setLoading(boolean, boolean)}, which sets what the
 * header and the footer say. While the adapter is empty the footer shows the empty view instead.
 */
public class PullToRefreshAndLoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	/** Told when the list is pulled down and let go. */
	public interface OnRefreshListener {
		void onRefresh();
	}

	/** Told when the footer comes into view or is tapped. */
	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	private final int headerHeight;
	private final TextView headerText;
	private final LinearLayout footer;
	private final TextView footerText;
	private View emptyView;

	private OnRefreshListener refreshListener;
	private OnLoadMoreListener loadMoreListener;
	private ListAdapter dataAdapter;
	private int state = DONE;
	private boolean loadingMore;
	private boolean tracking;
	private float startY;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			updateFooter();
		}

		@Override
		public void onInvalidated() {
			updateFooter();
		}
	};

	public PullToRefreshAndLoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());

		LinearLayout header = new LinearLayout(context);
		headerText = new TextView(context);
		headerText.setGravity(Gravity.CENTER);
		headerText.setTextColor(getResources().getColor(R.color.text_gray));
		header.addView(headerText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header, null, false);

		footer = new LinearLayout(context);
		footer.setOrientation(LinearLayout.VERTICAL);
		footerText = new TextView(context);
		footerText.setGravity(Gravity.CENTER);
		footerText.setTextColor(getResources().getColor(R.color.text_gray));
		footerText.setText("加载更多");
		footerText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onLoadMore();
			}
		});
		footer.addView(footerText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));
		addFooterView(footer, null, false);

		setState(DONE, 0);
		updateFooter();
		super.setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void setOnLoadListener(OnLoadMoreListener listener) {
		loadMoreListener = listener;
		updateFooter();
	}

	/**
	 * Shown below the header while the adapter has no rows (in place of the load-more footer).
	 */
	public void initEmptyView(View view) {
		emptyView = view;
		footer.addView(view, 0);
		updateFooter();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (dataAdapter != null) {
			dataAdapter.unregisterDataSetObserver(observer);
		}
		dataAdapter = adapter;
		adapter.registerDataSetObserver(observer);
		super.setAdapter(adapter);
		updateFooter();
	}

	/**
	 * Called by the screen when a request starts (true) and ends (false): a load-more request shows
	 * "正在加载" in the footer, any other shows "正在刷新" in the header until it ends.
	 */
	public void setLoading(boolean loadMore, boolean loading) {
		if (loadMore) {
			loadingMore = loading;
			footerText.setText(loading ? "正在加载" : "加载更多");
		} else if (loading) {
			setState(REFRESHING, headerHeight);
		} else {
			setState(DONE, 0);
		}
	}

	/**
	 * What letting go of a long enough pull does: tells the refresh listener.
	 */
	public void onRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	/**
	 * What reaching or tapping the footer does: tells the load-more listener, unless a load-more
	 * request is still running.
	 */
	public void onLoadMore() {
		if (loadMoreListener != null && !loadingMore) {
			loadMoreListener.onLoadMore();
		}
	}

	/**
	 * AdapterView has no removeAllViews: the rows on screen are dropped here and the next layout
	 * builds them again from the adapter.
	 */
	@Override
	public void removeAllViews() {
		removeAllViewsInLayout();
		requestLayout();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshListener != null && state != REFRESHING) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				tracking = getFirstVisiblePosition() == 0;
				startY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (!tracking && getFirstVisiblePosition() == 0) {
					tracking = true;
					startY = ev.getY();
				}
				float pulled = (ev.getY() - startY) / 2;
				if (tracking && pulled > 0) {
					if (state == DONE) {
						// The list's own tap and long-press end here: this gesture is a pull.
						MotionEvent cancel = MotionEvent.obtain(ev);
						cancel.setAction(MotionEvent.ACTION_CANCEL);
						super.onTouchEvent(cancel);
						cancel.recycle();
					}
					setState(pulled >= headerHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH, (int) pulled);
					return true;
				} else if (state != DONE) {
					setState(DONE, 0);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				tracking = false;
				if (state == RELEASE_TO_REFRESH) {
					setState(DONE, 0);
					onRefresh();
					return true;
				} else if (state == PULL_TO_REFRESH) {
					setState(DONE, 0);
					return true;
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && footerText.getVisibility() == VISIBLE
				&& getLastVisiblePosition() == getCount() - 1) {
			onLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	private void setState(int newState, int height) {
		state = newState;
		if (newState == RELEASE_TO_REFRESH) {
			headerText.setText("松开刷新");
		} else if (newState == REFRESHING) {
			headerText.setText("正在刷新");
		} else {
			headerText.setText("下拉刷新");
		}
		headerText.getLayoutParams().height = height;
		headerText.requestLayout();
	}

	private void updateFooter() {
		boolean empty = dataAdapter == null || dataAdapter.isEmpty();
		if (emptyView != null) {
			emptyView.setVisibility(empty ? VISIBLE : GONE);
		}
		footerText.setVisibility(!empty && loadMoreListener != null ? VISIBLE : GONE);
	}
}
