/*
 * A ListView for AmazingAdapter that draws a pinned section header over its top and adds a loading
 * footer while a page loads. setAdapter gives the adapter a back reference so its notify methods
 * can reach showLoading. The header is measured and laid out with the list and drawn after the
 * rows. Each scroll or layout asks the adapter to configure it for the first visible position.
 */
package com.evvefen.android.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list of an AmazingAdapter that keeps the header of the top row's section pinned over its top,
 * and shows a loading view at its end while a page loads.
 */
public class AmazingListView extends ListView implements AbsListView.OnScrollListener {

	private View mHeaderView;
	private View mLoadingView;
	private boolean mLoading;

	public AmazingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Uses super to register the list itself as its scroll listener, which drives the header
		// updates in onScroll.
		super.setOnScrollListener(this);
	}

	public void setPinnedHeaderView(View view) {
		mHeaderView = view;
		requestLayout();
	}

	public void setLoadingView(View view) {
		mLoadingView = view;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The back reference lets the adapter's notify methods reach showLoading.
		if (adapter instanceof AmazingAdapter) {
			((AmazingAdapter) adapter).mListView = this;
		}
		super.setAdapter(adapter);
	}

	void showLoading(boolean loading) {
		// Returns early without a loading view or when the state is unchanged, so the footer is
		// never added twice or removed while absent.
		if (mLoadingView == null || loading == mLoading) {
			return;
		}
		mLoading = loading;
		if (loading) {
			// The footer is not selectable. Adding a footer wraps the adapter in a
			// HeaderViewListAdapter, which getWrappedAdapter unwraps.
			addFooterView(mLoadingView, null, false);
		} else {
			removeFooterView(mLoadingView);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mHeaderView != null) {
			// The header sits at the list's top-left at its measured size.
			mHeaderView.layout(0, 0, mHeaderView.getMeasuredWidth(), mHeaderView.getMeasuredHeight());
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	private void configureHeaderView(int position) {
		AmazingAdapter adapter = getWrappedAdapter();
		// Skips positions past the adapter's rows, such as the loading footer's; 255 is full
		// alpha.
		if (mHeaderView != null && adapter != null && position < adapter.getCount()) {
			adapter.configurePinnedHeader(mHeaderView, position, 255);
		}
	}

	private AmazingAdapter getWrappedAdapter() {
		ListAdapter adapter = getAdapter();
		if (adapter instanceof android.widget.HeaderViewListAdapter) {
			adapter = ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter instanceof AmazingAdapter ? (AmazingAdapter) adapter : null;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Drawn after the rows so it stays above them, and only while the adapter has rows.
		if (mHeaderView != null && getWrappedAdapter() != null && getWrappedAdapter().getCount() > 0) {
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		configureHeaderView(firstVisibleItem);
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
