package com.evvefen.android.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

/**
 * An adapter of sections that loads itself page by page: showing its last row asks for the next
 * page while more pages may come, and each row gets its section header bound.
 */
public abstract class AmazingAdapter extends BaseAdapter implements SectionIndexer {

	private int mPage;
	private boolean mMayHaveMorePages;
	AmazingListView mListView;

	/** Loads the given page; the subclass then calls nextPage and one of the notify methods. */
	protected abstract void onNextPageRequested(int page);

	public abstract View getAmazingView(int position, View convertView, ViewGroup parent);

	/** Shows the section header on the row when it is the first row of its section. */
	protected abstract void bindSectionHeader(View view, int position, boolean displaySectionHeader);

	/** Sets the pinned header for the section of the row at the top of the list. */
	public abstract void configurePinnedHeader(View header, int position, int alpha);

	public void nextPage() {
		mPage++;
	}

	public void notifyMayHaveMorePages() {
		mMayHaveMorePages = true;
		showLoading(true);
	}

	public void notifyNoMorePages() {
		mMayHaveMorePages = false;
		showLoading(false);
	}

	private void showLoading(boolean loading) {
		if (mListView != null) {
			mListView.showLoading(loading);
		}
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = getAmazingView(position, convertView, parent);
		bindSectionHeader(view, position, getPositionForSection(getSectionForPosition(position)) == position);
		if (position == getCount() - 1 && mMayHaveMorePages) {
			// One request at a time: the page's result says whether more may come.
			mMayHaveMorePages = false;
			onNextPageRequested(mPage + 1);
		}
		return view;
	}
}
