package com.fenrevel.agenda.scrolling;

import android.database.MatrixCursor;

/**
 * The cursor the scrolling widget's rows travel in.
 */
public class ScrollingWidgetMatrixCursor extends MatrixCursor {

	public ScrollingWidgetMatrixCursor(String[] columnNames) {
		super(columnNames);
	}
}
