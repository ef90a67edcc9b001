/*
 * Builds the RemoteViews tree for a static (non-scrolling) agenda widget from the widget's
 * SharedPreferences, which are read once in the constructor. Subclasses call prepare() or
 * prepareSample() first; these load the DateRow list, apply the skin and buttons, and for an empty
 * list show the no-events text. build() then clears the row container, adds optional top padding
 * and calls the subclass's buildView(). Helper methods produce the per-row pieces: the calendar
 * color bullet, the clickable time description, and row heights resolved from the row-height
 * preference.
 */
package com.fenrevel.agenda.layout.impl;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.Spannable;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.View;
import android.widget.RemoteViews;

import com.evvefen.android.domain.DateRow;
import com.fenrevel.agenda.R;
import com.fenrevel.agenda.layout.AppWidgetLayoutBuilder;
import com.fenrevel.agenda.layout.format.AgendaEventFormatter;
import com.fenrevel.agenda.util.WidgetHelper;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class StaticAppWidgetLayoutBuilder extends
		AppWidgetLayoutBuilder {

	private static final String TAG = "StaticAppWidgetLayoutBuilder";


	final boolean customSkin;
	/**
	 * Captured once at construction, so every row built by this instance is compared against the
	 * same instant.
	 */
	final long mNow;
	final Time mTime;
	/**
	 * Index 0 to 3 used by getRowHeight: 0 is tall, 1 standard, 2 medium. It is not final so a
	 * subclass can change it before building rows.
	 */
	int rowHeightPreference;
	List<DateRow> dateRows;

	final boolean singleLinePreference;
	/**
	 * Caches generated color bitmaps by "resId_color". Soft references let the system reclaim them
	 * under memory pressure.
	 */
	private Map<String, SoftReference<Bitmap>> bitmaps;
	private final boolean mGlobalRowColorIcon;

	/**
	 * Request code for row PendingIntents, incremented after each one is created so each row's
	 * intent is registered separately.
	 */
	int unique;

	@Override
	public void setProviderName(String providerName) {
		super.setProviderName(providerName);
	}

	/**
	 * Constructor
	 * @param context
	 * @param appwidgetId
	 * @param prefs
	 */
	StaticAppWidgetLayoutBuilder(final Context context, final int appwidgetId,
			SharedPreferences prefs) {
		super(context, appwidgetId, prefs);

		// The margin preference selects which container layout backs the whole widget.
		final boolean margin = mPrefs.getBoolean(mContext.getString(R.string.widget_margin_uri), false);
		if(margin) {
			this.views = new RemoteViews(this.mContext.getPackageName(), R.layout.widget_container_with_margin);
		} else {
			this.views = new RemoteViews(this.mContext.getPackageName(), R.layout.widget_container_no_margin);
		}

		mNow = System.currentTimeMillis();

		mTime = new Time();
		mTime.set(mNow);

		bitmaps = new HashMap<String, SoftReference<Bitmap>>();

		// Falls back to the standard height string, which resolves to index 1.
		String rowHeight = this.mPrefs.getString(
				this.mContext.getString(R.string.row_height_uri),
				this.mContext.getResources().getString(R.string.array_row_height_standard));
		rowHeightPreference = resolveRowHeightPreference(rowHeight);
		singleLinePreference = mPrefs.getBoolean(mContext.getResources().getString(
				R.string.text_single_line_uri), false);

		customSkin = this.mPrefs.getBoolean(
				mContext.getResources().getString(R.string.skin_customization_uri), false);
		// Defaults to true, so the skin's bullet drawable is used unless the user opts for per-row
		// icons.
		this.mGlobalRowColorIcon = this.mPrefs.getBoolean(mContext.getString(
				R.string.use_global_color_symbol_uri),
				true);

		unique = 0;
	}


	/**
	 * Helper method to create the remote view for the calendar color dot.
	 * @param color
	 * @return
	 */
	RemoteViews getCalendarColorRemoteViews(AgendaEventFormatter formatter, int color, int resourceId) {
		// Returns a bullet view for one row. It is visible and tinted with the calendar color,
		// invisible but still taking up space when only padding is wanted, or gone.
		RemoteViews calendarColorView = new RemoteViews(this.mContext.getPackageName(),
				R.layout.row_color_bullet);
		int skinColorBackground;
		// With the global option the skin's drawable is tinted. Otherwise the caller's per-row
		// resource id is used.
		if (this.mGlobalRowColorIcon) {
			skinColorBackground = this.skin.colorBackground;
		} else {
			skinColorBackground = resourceId;
		}
		if (formatter.showCalendarColor()) {
			calendarColorView.setViewVisibility(R.id.row_color, View.VISIBLE);
			// Newer platforms tint the drawable with a color filter. Older ones receive a
			// pre-colored bitmap instead.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				calendarColorView.setImageViewResource(R.id.row_color, skinColorBackground);
				calendarColorView.setInt(R.id.row_color, "setColorFilter", color);
			} else {
				calendarColorView.setImageViewBitmap(R.id.row_color,
						getLegacyCalendarColor(skinColorBackground, color));
			}
		} else if (formatter.calendarColorPadding) {
			// INVISIBLE keeps the bullet's width, so text stays aligned with rows that do show a
			// color.
			calendarColorView.setViewVisibility(R.id.row_color,
					View.INVISIBLE);
			calendarColorView.setImageViewResource(R.id.row_color, this.skin.colorBackground);
		} else {
			calendarColorView.setViewVisibility(R.id.row_color, View.GONE);
		}

		return calendarColorView;
	}

	public Bitmap getLegacyCalendarColor(int resId, int color) {
		// For example, resId 7 and color 255 give the key "7_255". Each resource and color pair
		// gets its own bitmap.
		final String key = resId + "_" + color;
		Bitmap bitmapIcon = null;
		// The entry may exist while its referent has been cleared. get() then returns null and the
		// bitmap is generated again below.
		if (this.bitmaps.containsKey(key)) {
			bitmapIcon = this.bitmaps.get(key).get();
		}
		if (bitmapIcon == null) {
			bitmapIcon = this.bitmapHelper.generateBitmap(color, 255, resId, getRowHeight(this.rowHeightPreference),
							this.mContext.getApplicationContext().getResources().
							getDimensionPixelSize(R.dimen.icon_cal_color_width));
			this.bitmaps.put(key, new SoftReference<Bitmap>(bitmapIcon));
		}
		return bitmapIcon;
	}

	@Override
	public RemoteViews build() {
		// Clearing first keeps repeated builds on the same views from piling up rows.
		this.views.removeAllViews(R.id.actual_row_container);
		if (this.mPrefs.getBoolean(mContext.getString(R.string.is_top_row_padding_uri), false)) {
			if (this.mPrefs.getBoolean(mContext.getString(R.string.top_row_padding_is_tall_uri), false)) {
				RemoteViews padding = new RemoteViews(this.mContext.getPackageName(), R.layout.tall_padding);
				this.views.addView(R.id.actual_row_container, padding);
			} else {
				RemoteViews padding = new RemoteViews(this.mContext.getPackageName(), R.layout.padding_row);
				this.views.addView(R.id.actual_row_container, padding);
			}
		}	


		// buildView runs only with at least one row, so subclasses may read index 0 without
		// checking.
		if(this.dateRows != null && !this.dateRows.isEmpty()) {
			buildView();
		}
		return this.views;
	}


	protected abstract void buildView();


	private void setSingleLine(RemoteViews position) {
		position.setBoolean(R.id.time_description, "setSingleLine", true);
		position.setInt(R.id.time_description, "setMaxLines", 1);
	}


	/**
	 * Each call creates a fresh text view. If the click helper returns no intent, the row gets no
	 * click handler and unique is left unchanged.
	 */
	RemoteViews getTimeDescriptionRemoteViews(Spannable rowTimeDescription, DateRow row) {
		RemoteViews textView = new RemoteViews(this.mContext.getPackageName(),
				R.layout.row_text_compact_static);

		if (this.singleLinePreference) {
			setSingleLine(textView);
		}
		textView.setTextViewText(R.id.time_description, rowTimeDescription);
		textView.setFloat(R.id.time_description, "setTextSize", 1);
		final Intent intent = this.agendaWidgetClickHelper.getRowClickIntent(row);
		if (intent != null) {
			// Reusing one request code with FLAG_UPDATE_CURRENT would make rows with matching
			// intents share a PendingIntent, overwriting each other's extras.
			final PendingIntent pendingIntent = PendingIntent.getActivity(this.mContext, this.unique,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
			textView.setOnClickPendingIntent(R.id.time_description, pendingIntent);
			this.unique++;
		}
		return textView;
	}



	/**
	 * Resolves the string preference for row height to an id that can be used for an array of
	 * corresponding resources.
	 * @param heightKey
	 * @return
	 */
	int resolveRowHeightPreference(String heightKey) {
		// Standard and any unrecognised string both map to 1. Medium maps to 2 and tall to 0.
		int rowHeight = 1;

		if (!heightKey.equals(this.mContext.getString(
				R.string.array_row_height_standard))) {
			if (heightKey.equals(this.mContext.getString(
					R.string.array_row_height_medium))) {
				rowHeight = 2;
			} else if (heightKey.equals(this.mContext.getString(
					R.string.array_row_height_tall))) {
				rowHeight = 0;
			}
		}
		return rowHeight;
	}

	/**
	 * Helper method to resolve the integer resource describing what size the row should be.
	 * @param rowHeightPreference
	 * @return
	 */
	int getRowHeight(int rowHeightPreference) {

		int height = 0;
		// Index 3 gives the standard height, and any value outside 0 to 3 gives the tall height.
		switch (rowHeightPreference) {

		case 0:
			height = (int) this.mContext.getResources().getDimension(R.dimen.tall_row_height);
			break;
		case 1:
			height = (int) this.mContext.getResources().getDimension(R.dimen.row_height);
			break;
		case 2:
			height = (int) this.mContext.getResources().getDimension(R.dimen.medium_row_height);
			break;
		case 3:
			height = (int) this.mContext.getResources().getDimension(R.dimen.row_height);
			break;
		default:
			height = (int) this.mContext.getResources().getDimension(R.dimen.tall_row_height);
			break;
		}
		return height;
	}

	public String formatRowTime(long start, long end, boolean format,
			int flags) {
		// When format is false the end time is ignored and only the start is formatted.
		if(format) {
			return DateUtils.formatDateRange(this.mContext, start, end, flags);
		} else {
			return DateUtils.formatDateTime(this.mContext, start, flags);
		}
	}


	/**
	 * Prepares the background layout for any widgets and loads the rows to display.
	 */
	protected void prepareBackground() {
		// Header and footer come first, then rows are loaded up to the stored maximum (25 by
		// default). The skin is applied before its elements are toggled.
		generateHeaderAndFooter();		

		int numRows = this.mPrefs.getInt(this.mContext.getString(R.string.max_static_rows_uri),
				25);
		this.dateRows = WidgetHelper.getRows(this.mContext, this.mPrefs, mAppWidgetId, numRows);

		setSkin();
		toggleSkinElements();

		// Hidden here; prepare() shows it again when no rows were loaded.
		this.views.setViewVisibility(R.id.no_calendar, View.GONE);
		generateButtons();


	}
	
	@Override
	public boolean prepare() {
		// Returns false when no rows were loaded. In that case the row container is emptied and
		// clicking the row container opens the settings activity.
		prepareBackground();
		
		boolean hasRows = true;
		// Without rows, display the no events text
		if(this.dateRows == null || this.dateRows.isEmpty()) {
			hasRows = false;
			this.views.removeAllViews(R.id.actual_row_container);
			this.views.setViewVisibility(R.id.no_calendar, View.VISIBLE);
			String noEvents = this.mPrefs.getString(mContext.getString(R.string.no_events_text_uri),  mContext.getString(R.string.no_events_text_default));
			this.views.setTextViewText(R.id.no_calendar, noEvents);

			this.views.setOnClickPendingIntent(R.id.row_container,
					this.agendaWidgetClickHelper.getSettingsActivityPendingIntent());
		}
		return hasRows;
	}

	@Override
	public boolean prepareSample() {
		// Mirrors prepareBackground but uses built-in sample rows. It always reports rows, so the
		// empty-list branch never runs.
		generateHeaderAndFooter();
		this.dateRows = WidgetHelper.getSampleRows();

		setSkin();
		toggleSkinElements();

		this.views.setViewVisibility(R.id.no_calendar, View.GONE);
		generateButtons();
		return true;
	}


}
