package com.fenrevel.agenda.layout.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Spannable;
import android.text.format.Time;
import android.view.View;
import android.widget.RemoteViews;

import com.evvefen.android.agenda.util.MoreDateUtils;
import com.evvefen.android.domain.DateRow;
import com.evvefen.android.domain.RowType;
import com.fenrevel.agenda.R;
import com.fenrevel.agenda.layout.format.IconEventFormatter;
import com.fenrevel.agenda.preference.AgendaWidgetPreferenceHelper;
import com.fenrevel.agenda.widget.WidgetConstants;

/**
 * List builder that puts a date label over an icon to the left of each row.
 */
public class StaticIconAppWidgetLayoutBuilder extends StaticAppWidgetLayoutBuilder {
	
	private final IconEventFormatter formatter;
	
	private boolean mIndentIcon;
	
	/**
	 * Constructor
	 * @param context
	 * @param appWidgetId
	 * @param preferences
	 */
	public StaticIconAppWidgetLayoutBuilder(final Context context, int appWidgetId, SharedPreferences preferences) {
		super(context, appWidgetId, preferences);

		this.formatter = new IconEventFormatter(this.mContext, this.mAppWidgetId);
		this.mIndentIcon = this.mPrefs.getBoolean(mContext.getString(R.string.indent_date_icon_uri), true);
	}

	@Override
	protected void buildView() {
		// Only called with a non-empty dateRows, so the do-while can read index 0 without a check.
		int eventsSize = this.dateRows.size();
		
		// Promote standard row heights to medium height
		switch (rowHeightPreference) {
		// Standard (1) and its alias 3 are promoted to medium (2). The field itself changes, so
		// later row-height lookups in this builder also use medium.
		case 1:
			// Promote mode to medium height
			rowHeightPreference = 2;
			break;
		case 3:
			// Promote mode to medium height
			rowHeightPreference = 2;
			break;
		default:
			break;
		}
		
		// Julian day of "now" in the local offset. When one date per day is set, it then tracks
		// the previous row's day.
		int currentDay = Time.getJulianDay(mNow, mTime.gmtoff);
		
		int eventPosition = 0;
		do {
			RemoteViews currentRow = new RemoteViews(this.mContext.getPackageName(),
					WidgetConstants.ROW_LAYOUT_RESOURCES[this.rowHeightPreference]);
			DateRow row = this.dateRows.get(eventPosition);
			// Day matching/placement description and data grouping
			int rowDay = row.getJulianDay(this.mTime);
			
			// The first row always gets a label. A later row gets one only if its day differs from
			// currentDay and currentDay is positive. Tasks dated near the epoch never get one.
			boolean showIcon = !((eventPosition != 0 && (currentDay <= 0 || currentDay == rowDay))
					|| (row.type == RowType.TASK && MoreDateUtils.isNearEpoch(row.date)));
			
			
			// Calendar color effect
			currentRow.addView(R.id.row_text_container,
					getCalendarColorRemoteViews(this.formatter, row.color,
							AgendaWidgetPreferenceHelper.getRowColorIcon(this.mContext, this.mPrefs, row)));

			// Separator views, including icons and indentation (as necessary)
			RemoteViews iconView;
			if (this.formatter.oneDatePerDay) {
				iconView = getIconViews(showIcon || !this.formatter.oneDatePerDay);
				// Remember this row's day, so following rows on the same day hide their label.
				currentDay = row.getJulianDay(this.mTime);
			} else {
				// Without one date per day, every row shows its label.
				iconView = getIconViews(true);
			}
			
			
			// Do we need to calculate the next line item widths?
			if (!this.mPrefs.getBoolean(mContext.getString(R.string.left_date_width_auto_uri), false)) {
				// A fixed width, default 40, is used unless automatic width is enabled.
				int leftDateWidth = this.mPrefs.getInt(mContext.getString(
						R.string.left_date_width_uri), 40);
				iconView.setInt(R.id.icon_text, "setWidth", leftDateWidth);
			}
			
			// Set text to the date label
			iconView.setTextViewText(R.id.icon_text, this.formatter.formatIconDateWithHTML(row));
			
			// Clicking the date label launches the date under the cursor.
			iconView.setOnClickPendingIntent(R.id.icon_text,
					this.agendaWidgetClickHelper.launchDateUnderCursor(row));
			
			currentRow.addView(R.id.row_text_container, iconView);
			
			// Time description text.
			Spannable rowTimeDescription = this.formatter.createRowTimeDescription(row, mNow, true, true);
			currentRow.addView(R.id.row_text_container,
					getTimeDescriptionRemoteViews(rowTimeDescription, row));
			
			// Row background border effect
			setRowBackgroundResource(
					currentRow,
					this.formatter.useRowBackground);

			eventPosition++;
			this.views.addView(R.id.actual_row_container, currentRow);
		} while(eventPosition < eventsSize);
	}
	
	
	private void applyNoDateIconViews(RemoteViews iconView) {
	}
	
	/**
	 * A hidden label is GONE when indentation is off, which collapses the column. Otherwise it is
	 * INVISIBLE, so same-day rows stay aligned under the first one.
	 */
	private RemoteViews getIconViews(boolean showIcon) {
		RemoteViews iconView = new RemoteViews(this.mContext.getPackageName(),
				R.layout.left_date_container);
		
		if (showIcon) {
			// Normal, set to the date label.
			iconView.setViewVisibility(R.id.icon_text, View.VISIBLE);
			iconView.setViewVisibility(R.id.icon, View.VISIBLE);
			
			// Set the appropriate icon background
			iconView.setImageViewResource(R.id.icon,
					this.skin.iconBackground);
		} else if (!this.mIndentIcon) {
			// No indentation in the same day
			iconView.setViewVisibility(R.id.icon_text, View.GONE);
			iconView.setViewVisibility(R.id.icon, View.GONE);
		} else {
			iconView.setViewVisibility(R.id.icon_text, View.INVISIBLE);
			iconView.setViewVisibility(R.id.icon, View.INVISIBLE);
		}
		
		return iconView;
	}

	
}
