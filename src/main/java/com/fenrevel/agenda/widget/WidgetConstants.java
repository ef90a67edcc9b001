/*
 * Shared constants for the agenda widgets: numeric row-style codes, layout and view id tables
 * meant to be indexed by those codes, file name parts, and cell sizes for portrait and landscape.
 * Several int constants are positions into the two arrays, so their values and the array order
 * must change together.
 */
package com.fenrevel.agenda.widget;

import com.fenrevel.agenda.R;

public class WidgetConstants {
	
	public static final int REFRESH_REQUESTED_RESULT = 201;
	
	public static final int ROW_TALL = 0;
	public static final int ROW_STANDARD = 1;
	public static final int ROW_MEDIUM = 2;
	public static final int ROW_THINNEST = 3;
	public static final int ROW_TALLEST = 4;
	public static final int ROW_GUESS = 10;
	/**
	 * Holds three layouts, so only codes 0 to 2 index it: ROW_TALL picks row_tall, ROW_STANDARD
	 * picks row_short and ROW_MEDIUM picks row_medium.
	 */
	public static final int[] ROW_LAYOUT_RESOURCES = {
		R.layout.row_tall,
		R.layout.row_short, R.layout.row_medium
	};
	
	public static final String LANDSCAPE = "_land";
	public static final String PORTRAIT = "_port";
	public static final String FOOTER_BG_FILENAME = "footer_bg";
	public static final String HEADER_BG_FILENAME = "header_bg";
	public static final String ROW_BG_FILENAME = "row_bg";
	public static final String ROW_CONTAINER_BG_FILENAME = "container_bg";
	public static final String EVENT_COLOR_FILENAME = "event_color";
	
	/**
	 * Portrait cells are 80 wide by 100 high and landscape cells 106 by 74, in units the shown
	 * code does not fix.
	 */
	public static final int PORTRAIT_CELL_WIDTH = 80;
	public static final int LANDSCAPE_CELL_WIDTH = 106;
	public static final int PORTRAIT_CELL_HEIGHT = 100;
	public static final int LANDSCAPE_CELL_HEIGHT = 74;
	
	/**
	 * Each SCROLLING_ value is the position of a view id in SCROLLING_WIDGET_RESOURCES, for
	 * example SCROLLING_ICON_TEXT is 6 and selects R.id.icon_text.
	 */
	public static final int SCROLLING_ROW = 0;
	public static final int SCROLLING_ROW_COLOR = 1;
	public static final int SCROLLING_TIME_DESCRIPTION = 2;
	public static final int SCROLLING_ROW_BACKGROUND_HEADER = 3;
	public static final int SCROLLING_ROW_BACKGROUND = 4;
	public static final int SCROLLING_ICON_BACKGROUND = 5;
	public static final int SCROLLING_ICON_TEXT = 6;
	public static final int SCROLLING_ROW_DIVIDER = 7;
	public static final int SCROLLING_INLINE_PADDING = 8;
	public static final int[] SCROLLING_WIDGET_RESOURCES = {R.id.row, R.id.row_color, R.id.time_description,
		R.id.row_background_header, R.id.row_background, R.id.icon, R.id.icon_text, R.id.row_divider, R.id.padding
	};
}
