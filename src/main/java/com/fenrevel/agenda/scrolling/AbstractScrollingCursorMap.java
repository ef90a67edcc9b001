/*
 * Builds the shared state and per-row helpers that subclasses use to turn DateRow lists into
 * cursor rows for a scrolling agenda widget. The constructor reads this widget's preferences once
 * (divider, row background, color symbol, global color flag), fixes the current time and sets
 * mPostProcessing from the SDK level. Every helper then branches on that flag: when it is true
 * they return HTML or "background,color" strings, and when it is false they return Bitmaps
 * rendered here. Subclasses implement loadCursor, and LiveViewCursorMap, for example, fills one
 * Object array per row by projection column, using helpers such as getRowClick.
 */
package com.fenrevel.agenda.scrolling;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.Log;

import com.evvefen.android.agenda.compat.APIWrapper;
import com.evvefen.android.domain.DateRow;
import com.fenrevel.agenda.R;
import com.fenrevel.agenda.layout.format.AgendaEventFormatter;
import com.fenrevel.agenda.layout.util.AgendaWidgetClickHelper;
import com.fenrevel.agenda.layout.util.BitmapHelper;
import com.fenrevel.agenda.skin.ResourceSkin;
import com.fenrevel.agenda.skin.util.SkinHelper;

import java.net.URISyntaxException;
import java.util.List;

abstract class AbstractScrollingCursorMap {
    @SuppressWarnings("unused")
    protected static final String TAG = "AbstractScrollingCursorMap";
    /**
     * When true (the default), getRowColor takes the background from the skin's colorBackground;
     * when false it uses the colorValue argument.
     */
    boolean mGlobalBackgroundColor;
    int mAppWidgetId;
    Context mContext;
    String[] mProjection;
    SharedPreferences mPreferences;
    BitmapHelper mBitmapHelper;
    AgendaWidgetClickHelper mAgendaWidgetClickHelper;
    Time mTime;
    int mDividerColor;
    int mDividerTransparency;
    protected int mRowBackgroundColor;
    protected int mRowBackgroundTransparency;
    /**
     * True on Honeycomb and later. It selects whether helpers leave rendering to the host (strings
     * or null) or draw Bitmaps themselves.
     */
    protected boolean mPostProcessing;
    /**
     * Construction time in milliseconds, and mTime holds the same instant, so both stay fixed for
     * the life of this map.
     */
    long mNow;
    ResourceSkin mSkin;


    /**
     * Defaults to true and is read only by getDivider in the Bitmap path.
     */
    private boolean mUseDivider;

    public AbstractScrollingCursorMap(Context context, SharedPreferences preferences, int appWidgetId, String[] projection) {
        mPreferences = preferences;
        mContext = context;
        mProjection = projection;
        mAppWidgetId = appWidgetId;
        mBitmapHelper = new BitmapHelper(context);
        mAgendaWidgetClickHelper = new AgendaWidgetClickHelper(mContext, mPreferences, mAppWidgetId);

        mUseDivider = preferences
                .getBoolean(context.getString(R.string.use_row_divider_uri), true);

        // The skin is looked up per widget. Its background is then replaced by column colorValue
        // of row 5 of BACKGROUND_RESOURCES, so the stored color-symbol index must be a valid
        // column of that row.
        mSkin = SkinHelper.getCurrentResourceSkin(context, appWidgetId);
        int colorValue = preferences.getInt(context.getString(R.string.global_color_symbol_uri), 0);
        mSkin.setColorBackground(SkinHelper.BACKGROUND_RESOURCES[5][colorValue]);

        mNow = System.currentTimeMillis();
        mTime = new Time();
        mTime.set(mNow);

        boolean API2 = false;

        // Before Honeycomb the row images are rendered here as bitmaps
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && !API2) {
            mPostProcessing = false;
        } else {
            mPostProcessing = true;
        }

        // Divider color and alpha fall back to integer resources when unset, and getDivider paints
        // them into a 1x1 bitmap.
        mDividerColor = preferences.getInt(
                context.getString(R.string.row_divider_color_uri),
                context.getResources().getInteger(R.integer.row_divider_color_default));
        mDividerTransparency = preferences.getInt(
                context.getString(R.string.row_divider_transparency_uri),
                context.getResources().getInteger(R.integer.row_divider_transparency_default));


        // The row background defaults to Color.BLACK, with its alpha taken from a resource
        // default; only getRowBackgroundColor uses these values.
        mRowBackgroundColor = preferences.getInt(
                context.getString(R.string.row_background_colour_uri), Color.BLACK);
        mRowBackgroundTransparency = preferences.getInt(
                context.getString(R.string.row_background_transparency_uri),
                context.getResources().getInteger(R.integer.row_background_transparency_default));

        mGlobalBackgroundColor = preferences
                .getBoolean(context.getString(R.string.use_global_color_symbol_uri), true);

    }


    protected int getAppWidgetId() {
        return mAppWidgetId;
    }


    /**
     * Computes the julian start day from the past span preference
     *
     * @param time Time whose gmtoff is used
     * @param now  current time
     * @return julian day to start from
     */
    protected int getStartTime(Time time, long now) {

        // The past span is stored as a string and parsed with Integer.parseInt, so a non-numeric
        // value throws NumberFormatException. The default "0" starts today.
        String spanPast = mPreferences.getString((String) mContext.getResources().getText(R.string.past_refresh_uri), "0");
        int span = Integer.parseInt(spanPast);
        // Julian day of now at the zone offset of time. Example: with today's day J, span "3"
        // returns J-3, while span "-1" returns J unchanged, the same as "0".
        int startTime = Time.getJulianDay(now, time.gmtoff);

        if (span == -1) {
            return startTime;
        } else {
            startTime -= span;
            return startTime;
        }
    }

    /**
     * Turns the click helper's intent into a URI string for a cursor column. Returns null when
     * there is no intent or when conversion throws URISyntaxException, which is only logged.
     */
    protected String getRowClick(DateRow dateRow) {
        // create intent for the event activity
        Intent intent = mAgendaWidgetClickHelper.getRowClickIntent(dateRow);
        String toUri = null;
        if (intent != null) {

            // From Donut on, the intent: scheme form is produced through APIWrapper; older
            // releases fall back to the legacy Intent.toURI form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.DONUT) {

                try {
                    toUri = APIWrapper.toUri(intent, Intent.URI_INTENT_SCHEME);
                } catch (URISyntaxException e) {
                    Log.d(TAG, "could not parse clicker");
                }
            } else {
                toUri = intent.toURI();
            }
        }
        return toUri;
    }

    public abstract Cursor loadCursor(List<DateRow> dateRows);


    /**
     * Builds the widget's header date. Simple mode picks one of three fixed patterns by stored
     * style, and any style other than LONG or MEDIUM gives MM/dd/yy. Otherwise a pattern stored in
     * preferences is used. In both cases the formatter applies the current_date_text appearance to
     * the whole builder.
     */
    protected Spannable getCurrentDateText(AgendaEventFormatter formatter) {
        SpannableStringBuilder currentDate = new SpannableStringBuilder();


        boolean simple = mPreferences.getBoolean("use_simple_current_date_format", true);

        if (simple) {
            // use simple setting instead -
            String dateStyle = mPreferences.getString("current_date_simple",
                    "LONG");

            if (dateStyle.equals("LONG"))
                currentDate.append(formatTodayDateWithFormatString("EEEE, MMMM dd, yyyy"));
            else if (dateStyle.equals("MEDIUM"))
                currentDate.append(formatTodayDateWithFormatString("MMMM dd, yyyy"));
            else
                currentDate.append(formatTodayDateWithFormatString("MM/dd/yy"));
        } else {
            currentDate.append(formatTodayDateWithFormatString(
                    mPreferences.getString(
                            mContext.getString(R.string.current_date_format_uri),
                            mContext.getString(R.string.current_date_format_default))).toString());
        }

        formatter.applyTextAppearanceAndSize(currentDate, "current_date_text", true);

        return currentDate;
    }

    /**
     * Formats the current moment with android.text.format.DateFormat after replacing every 'w'
     * with Time's ISO week number. Example: "w, MMM dd" in week 7 becomes "7, MMM dd" before
     * formatting.
     */
    protected static CharSequence formatTodayDateWithFormatString(String dateFormatString) {

        // The method is static, so it reads the clock itself rather than the instance field of the
        // same name.
        long mNow = System.currentTimeMillis();

        // "w" is replaced by the week number
        if (dateFormatString.contains("w")) {
            Time t = new Time();
            t.set(mNow);
            dateFormatString = dateFormatString.replace("w", String.valueOf(t.getWeekNumber()));
        }

        String dateString = DateFormat.format(dateFormatString, System.currentTimeMillis()).toString();
        return dateString;
    }


    /**
     * Produces a row's calendar-color cell. With post-processing it returns a string:
     * "background,color", a fixed padding string, or null when neither color nor padding is shown.
     * Without post-processing it returns a BitmapHelper bitmap, sized by the color-symbol
     * preference.
     */
    protected Object getRowColor(DateRow dateRow, AgendaEventFormatter formatter, BitmapHelper bitmapHelper, ResourceSkin skin, int colorValue) {
        // retrieve preferences whether to use global skin
        int bg;
        if (mGlobalBackgroundColor) {
            bg = skin.colorBackground;
        } else {
            bg = colorValue;
        }
        Object calendarColor;
        if (mPostProcessing) {
            if (formatter.showCalendarColor()) {
                // Example: bg 17 and row color -65536 give "17,-65536".
                calendarColor = bg + "," + dateRow.color;
            } else if (formatter.calendarColorPadding) {
                calendarColor = "2130837637,-1";
            } else {
                calendarColor = null;
            }
        } else {
            int textSize = 20;
            int colorPreferenceValue = mPreferences.getInt(mContext.getString(R.string.global_color_symbol_uri), 0);
            // Symbol indices 6 and 9 get size 140 and the other listed ones get 20. Any unlisted
            // value keeps the initial 20.
            switch (colorPreferenceValue) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 7:
                case 8:
                    textSize = 20;
                    break;
                case 6:
                case 9:
                    textSize = 140;
                    break;
            }
            if (formatter.showCalendarColor()) {
                calendarColor = bitmapHelper.generateBitmap(dateRow.color, 255, bg, textSize, mContext.getResources().getDimensionPixelSize(R.dimen.icon_cal_color_width));
            } else if (formatter.calendarColorPadding) {
                // The padding case passes Color.TRANSPARENT over the empty_color_nine drawable, at
                // the same width as a real color cell.
                calendarColor = bitmapHelper.generateBitmap(Color.TRANSPARENT, 255, R.drawable.empty_color_nine, textSize, mContext.getApplicationContext().getResources().getDimensionPixelSize(R.dimen.icon_cal_color_width));
            } else {
                calendarColor = null;
            }
        }
        return calendarColor;
    }

    /**
     * Creates a horizontal divider that is used between each row
     *
     * @return divider
     */
    protected Object getDivider() {

        // Returns null when post-processing or when dividers are turned off. Otherwise it returns
        // a 1x1 ARGB bitmap filled with the divider color.
        Bitmap dividerObj = null;
        if (!mPostProcessing) {
            if (mUseDivider) {
                Canvas canvas = new Canvas();
                Paint paint = new Paint();
                paint.setColor(mDividerColor);
                // setAlpha after setColor replaces the color's own alpha, so only
                // mDividerTransparency (0-255) decides opacity.
                paint.setAlpha(mDividerTransparency);
                dividerObj = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

                canvas.setBitmap(dividerObj);
                canvas.drawPaint(paint);
            }
        }

        return dividerObj;
    }

    protected Object getRowBackgroundColor(AgendaEventFormatter formatter) {
        // Uses the same 1x1 fill as getDivider, with the row background color and transparency. It
        // builds the bitmap only without post-processing and only when the formatter enables row
        // backgrounds; otherwise it returns null.
        Bitmap rowBgObj = null;
        if (!mPostProcessing) {
            if ((formatter.useRowBackground)) {
                Canvas canvas = new Canvas();
                Paint paint = new Paint();
                paint.setColor(mRowBackgroundColor);
                paint.setAlpha(mRowBackgroundTransparency);
                rowBgObj = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                canvas.setBitmap(rowBgObj);
                canvas.drawPaint(paint);
            }
        }
        return rowBgObj;
    }

    /**
     * Converts spanned text to HTML with paragraph tags removed. In post-processing mode that HTML
     * is returned as is. Otherwise it is wrapped in a size tag chosen by the int preference uri +
     * "_scrolling_size" (default 2); for example, uri "event_text" with stored 3 yields "<big>" +
     * html + "</big>".
     */
    protected String applyFontSize(SpannableStringBuilder value, String uri) {
        Log.d(TAG, "mPostProcessing:" + mPostProcessing);
        Log.d(TAG, "value:" + Html.toHtml(value));

        if (mPostProcessing) {
            return removeParagraph(value);
        } else {
            int theme = mPreferences.getInt(uri + "_scrolling_size", 2);

            String theTag = getScrollingSize(theme);
            String removeP = removeParagraph(value);
            // The closing tag is derived by inserting a slash, so "<small>" becomes "</small>".
            String closeTag = theTag.replace("<", "</");
            return theTag + removeP + closeTag;
        }
    }

    /**
     * 1 maps to small and 3 to big; 2 and every other value map to normal.
     */
    protected String getScrollingSize(int theme) {
        String theTag;
        switch (theme) {
            case 1:
                theTag = "<small>";
                break;
            case 3:
                theTag = "<big>";
                break;
            case 2:
            default:
                theTag = "<normal>";
                break;
        }
        return theTag;
    }


    /**
     * Creates the row time description with the font size tags applied
     *
     * @param row              DateRow model
     * @param formatter        formatter creating the description
     * @param now              current time
     * @param showRelative     passed on as the start time flag
     * @param eventTimeEnabled passed on as the end time flag
     * @return html description
     */
    protected String getDateRowDescription(DateRow row, AgendaEventFormatter formatter, long now, boolean showRelative, boolean eventTimeEnabled) {

        // The formatter's Spannable is copied into a builder because applyFontSize takes a
        // SpannableStringBuilder. The event_text size preference then decides the wrapping tag.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        Spannable string = formatter.createRowTimeDescription(row, now, showRelative, eventTimeEnabled);

        builder.append(string);

        String applyFontSize = applyFontSize(builder, "event_text");
        return applyFontSize;
    }


    /**
     * Need to remove the paragraph tags that are usually put there by default when calling
     * Html.toHtml
     *
     * @param string
     * @return
     */
    protected String removeParagraph(Spanned string) {
        // Html.toHtml wraps text in paragraph tags that may carry a dir attribute, quoted or not,
        // so all six forms are stripped. Other tags and line breaks remain.
        return Html.toHtml(string).replace("<p>", "").replace("</p>", "").replace("<p dir=ltr>", "").replace("<p dir=rtl>", "").replace("<p dir=\"ltr\">", "").replace("<p dir=\"rtl\">", "");
    }


    /**
     * Creates an inner array to modify for each row
     *
     * @param projectionLength Projection length to determine row size. That way, we don't need to loop through them
     * @return An array representing a row. Each row = 1 widget row
     */
    protected Object[] doRow(int projectionLength) {
        // Entries start as null, and callers set each column at its index in the projection.
        Object[] row = new Object[projectionLength];
        return row;
    }
}
