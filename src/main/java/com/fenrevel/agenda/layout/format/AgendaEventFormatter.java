/*
 * Turns agenda rows into styled widget text and picks row layouts from one widget's stored
 * settings. initPreferences copies those settings into fields, and the time-format hooks, the row
 * padding lookup and createRowTimeDescription read them later. createRowTimeDescription joins the
 * time, description, location and an optional countdown into one string. Each piece is styled on
 * its own before it is appended. Styling first asks getHighlightKey for a highlight preference
 * prefix, then falls back to a per-type style, the calendar colour or "event_text". Each style
 * lookup reads "<key>_enabled", "_color", "_type", "_style" and "_size" and sets spans over the
 * whole piece.
 */
package com.fenrevel.agenda.layout.format;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;

import com.evvefen.android.agenda.compat.AbsoluteFontSizeWrapper;
import com.evvefen.android.agenda.util.EventFormatter;
import com.evvefen.android.agenda.util.MoreDateUtils;
import com.evvefen.android.agenda.util.TimeUtils;
import com.evvefen.android.domain.DateRow;
import com.evvefen.android.domain.DurationType;
import com.evvefen.android.domain.RowType;
import com.evvefen.android.provider.calendar.CalendarProvider;
import com.evvefen.android.provider.calendar.model.Event;
import com.fenrevel.agenda.R;
import com.fenrevel.agenda.preference.AgendaWidgetPreferenceHelper;
import com.fenrevel.agenda.util.AWPreferenceUtils;

public abstract class AgendaEventFormatter extends EventFormatter {
    protected static final String TAG = "AWformatter";
    private static final boolean LOG = false;

    /**
     * Read here but only used by DateRowWidgetFormatter.getAllDayDurationMultiTime, which shows or
     * hides the date range of multi-day all-day rows.
     */
    protected boolean mShowMultiDayDate;
    protected String dateFormat;
    protected boolean countdownToday;
    public boolean eventCountdown;
    protected boolean noDurationStartTime;

    protected boolean showEndTime;
    protected boolean mScrolling;

    private StringBuilder mStringBuilder;

    /**
     * Stored padding choice, compared by string against the cozy and comfortable array values in
     * getPaddingResourceId.
     */
    public String mRowPadding;

    public boolean countdownRemainder;
    public boolean dayCountdown;

    public boolean useRowBackground;
    public boolean highlightDescriptionOnly;

    public boolean calendarColorPadding;
    private boolean showCalendarColor;

    public boolean oneLineForText;

    public boolean alternateRowLayout;
    public boolean alwaysShowRowDay;

    /**
     * Placed between the description and the location, or between the time and the location in the
     * alternate layout; it also goes to the multi-day time formatter.
     */
    public String dateTimeDivider;
    public String timeDescriptionDivider;

    public AgendaEventFormatter(Context c, int appWidgetId) {
        super(c, AWPreferenceUtils.fetchPreferences(c.getApplicationContext(), appWidgetId));
    }

    @Override
    protected void initPreferences() {
        super.initPreferences();

        // Every key is taken from a string resource, so the names shown in the settings screens
        // and the names read here must stay the same.
        SharedPreferences prefs = getPreferences();
        Context context = getContext();

        mShowMultiDayDate = prefs.getBoolean(context.getString(R.string.multiday_events_show_date_uri), true);
        dateFormat = prefs.getString((String) context.getResources().getText(R.string.inline_date_format_uri),
                (String) context.getResources().getText(R.string.inline_date_format_default));
        dateTimeDivider = prefs.getString((String) context.getResources().getText(R.string.second_third_divider_uri),
                ", ");
        timeDescriptionDivider = prefs.getString((String) context.getResources().getText(R.string.third_fourth_divider_uri),
                ": ");
        noDurationStartTime = prefs.getBoolean(
                context.getResources().getString(R.string.event_show_no_duration_start_time_uri), false);
        showEndTime = prefs.getBoolean(context.getResources().getString(R.string.time_show_end_time_uri),
                false);
        alternateRowLayout = prefs.getBoolean(context.getResources().getString(R.string.alternate_row_layout_uri), false);
        m24HourTime = prefs.getBoolean(context.getResources().getString(R.string.time_format_24_uri), false);
        // Migrate the old calendar colour preference key
        if (prefs.contains("highlight_use_calendar_colour")) {
            // Copies the value from the old key into the new one and then deletes the old key.
            // This is two separate commits, so later inits skip this block once the old key is
            // gone.
            prefs.edit().putBoolean(context.getString(R.string.use_calendar_colour_uri), prefs.getBoolean("highlight_use_calendar_colour", false)).commit();
            prefs.edit().remove("highlight_use_calendar_colour").commit();
        }
        mScrolling = prefs.getBoolean(context.getResources().getString(R.string.use_scrolling_uri), false);

        oneLineForText = prefs.getBoolean(context.getResources().getString(R.string.text_single_line_uri),
                false);
        useRowBackground = prefs.getBoolean(context.getResources().getString(R.string.use_row_background_skin_uri), true);
        highlightDescriptionOnly = prefs.getBoolean(
                context.getResources().getString(R.string.highlight_description_only_uri), false);
        showCalendarColor = prefs.getBoolean(context.getString(R.string.show_calendar_color_uri), true);
        calendarColorPadding = prefs.getBoolean(context.getString(R.string.use_calendar_color_padding_uri), true);
        alwaysShowRowDay = prefs.getBoolean(context.getString(R.string.date_row_show_every_day_uri), false);
        countdownToday = prefs.getBoolean(context.getString(R.string.countdown_today_only_uri), false);
        eventCountdown = prefs.getBoolean(context.getString(R.string.show_event_countdown_uri), false);
        dayCountdown = prefs.getBoolean(context.getString(R.string.show_day_countdown_uri), false);
        countdownRemainder = prefs.getBoolean(context.getString(R.string.show_countdown_remainder_uri), false);

        useTodayTomorrow = prefs.getBoolean(context.getString(R.string.use_today_string_uri), true);
        String defaultPadding = context.getString(R.string.row_padding_default);
        // Without scrolling the stored padding is not used for layout, because
        // getPaddingResourceId returns compact first, so compact is the matching default.
        if (!mScrolling) {
            defaultPadding = context.getString(R.string.array_row_padding_compact_value);
        }
        mRowPadding = prefs.getString(context.getString(R.string.row_padding_uri), defaultPadding);
    }

    /**
     * Compares Julian day numbers, so an event ending on the given day is not "before" it: endDay
     * 2459000 with day 2459001 gives true, and day 2459000 gives false. For TOUCHDOWN rows the
     * stored endDay is ignored and the day is recomputed from endDate with the offset of the given
     * Time.
     */
    public boolean endsBeforeDay(Event event, int day, Time time) {
        int julEnd = event.endDay;
        if (event.provider == CalendarProvider.TOUCHDOWN) {
            julEnd = Time.getJulianDay(event.endDate, time.gmtoff);
        }
        return day > julEnd;
    }

    /**
     * Returns the preference prefix of the highlight style that applies to the row, or "" when
     * none does. Within EVENT the branches are tried in order, so past beats all-day, all-day
     * beats ongoing, and ongoing beats today. Each "_enabled" flag counts as on when it is not
     * stored.
     */
    protected String getHighlightKey(DateRow row, long dbg_now) {
        String key = "";
        SharedPreferences prefs = getPreferences();

        long millis = row.date;
        switch (row.type) {
            case EVENT:
                Event event = (Event) row;
                // For offset all-day events the shifted begin time is used, so the "today" test
                // matches the day the event is shown on.
                if (event.shouldOffset()) {
                    millis = event.mBeginAllDayOffset;
                }
                // Past is judged against the real clock, while overlap tests use the passed-in
                // dbg_now.
                int julianTodayDay = Time.getJulianDay(System.currentTimeMillis(), mTime.gmtoff);
                boolean past = endsBeforeDay(event, julianTodayDay, mTime);
                boolean today = DateUtils.isToday(millis);
                if (past && prefs.getBoolean("highlight_past_event_text_enabled", true)) {
                    key = "highlight_past_event_text";
                } else if (event.allDay && event.durationType != DurationType.ALL_DAY_DURATION_ZERO && prefs.getBoolean("highlight_allday_event_text_enabled", true)) {
                    if (today || event.overlaps(dbg_now)) {
                        key = "highlight_allday_event_text";
                    }
                } else if (prefs.getBoolean("highlight_event_text_enabled", true) && event.overlaps(dbg_now)) {
                    key = "highlight_event_text";
                } else if (today && prefs.getBoolean("highlight_todays_event_text_enabled", true)) {
                    key = "highlight_todays_event_text";
                }
                break;
            case TASK:
                boolean aboutMidnight = isMidnightTodayTask(row.date, dbg_now);
                // A task is overdue only if it has a real date (not near the epoch), that date is
                // before dbg_now, and it is not a task due around midnight today.
                if (!MoreDateUtils.isNearEpoch(row.date) && row.date < dbg_now && !aboutMidnight) {
                    key = "overdue_tasks_format";
                } else {
                    today = DateUtils.isToday(row.date);
                    // Today's tasks, birthdays and anniversaries use the today key but are gated
                    // by "highlight_event_text_enabled", not by the today flag.
                    if (today && prefs.getBoolean("highlight_event_text_enabled", true)) {
                        key = "highlight_todays_event_text";
                    }
                }
                break;
            case BIRTHDAY:
            case ANNIVERSARY:
            case USER_ANNIVERSARY:
                today = DateUtils.isToday(row.date);
                if (today && prefs.getBoolean("highlight_event_text_enabled", true)) {
                    key = "highlight_todays_event_text";
                }
                break;
        }

        return key;
    }

    /**
     * Styles a whole piece for its row type. A non-empty highlight key is tried first, and the
     * type's fallback chain runs only when that key is empty or applied nothing. The result is
     * true when the highlight applied or when the fallback reported it applied something.
     */
    public boolean applyColorSpan(Spannable s, DateRow row, long dbg_now) {
        boolean bold = true;
        String key;
        switch (row.type) {
            case EVENT:
                key = getHighlightKey(row, dbg_now);
                if (TextUtils.isEmpty(key) || !applyTextAppearanceAndSize(s, key)) {
                    bold = applyEventColor(s, (Event) row);
                }
                break;
            case TASK:
                key = getHighlightKey(row, dbg_now);
                if (TextUtils.isEmpty(key) || !applyTextAppearanceAndSize(s, key)) {
                    bold = applyTaskColor(s, row);
                }
                break;
            case BIRTHDAY:
                key = getHighlightKey(row, dbg_now);
                if (TextUtils.isEmpty(key) || !applyTextAppearanceAndSize(s, key)) {
                    bold = applyBirthdayColor(s, row);
                }
                break;
            case ANNIVERSARY:
            case USER_ANNIVERSARY:
                key = getHighlightKey(row, dbg_now);
                if (TextUtils.isEmpty(key) || !applyTextAppearanceAndSize(s, key)) {
                    bold = applyAnniversaryColor(s, row);
                }
                break;
            default:
                // Rows of any other type get the calendar colour if it is enabled, and otherwise
                // the "event_text" style.
                bold = applyCalendarColor(s, row, "event_text");
                if (!bold) bold = applyTextAppearanceAndSize(s, "event_text");
        }
        return bold;
    }

    /**
     * Order of attempts: calendar colour, then the contact birthday style, then "event_text". Each
     * step runs only if the previous one applied nothing.
     */
    private boolean applyBirthdayColor(Spannable s, DateRow row) {
        boolean use = true;
        if (!applyCalendarColor(s, row, "event_text")
                && !applyTextAppearanceAndSize(s, "contact_birthday_text")) {
            use = applyTextAppearanceAndSize(s, "event_text");
        }
        return use;
    }

    private boolean applyAnniversaryColor(Spannable s, DateRow row) {
        boolean use = true;
        if (!applyCalendarColor(s, row, "event_text")
                && !applyTextAppearanceAndSize(s, "anniversary_birthday_text")) {
            use = applyTextAppearanceAndSize(s, "event_text");
        }
        return use;
    }

    private boolean applyTaskColor(Spannable s, DateRow row) {
        boolean use = true;
        if (!applyCalendarColor(s, row, "event_text")
                && !applyTextAppearanceAndSize(s, "task_text")) {
            use = applyTextAppearanceAndSize(s, "event_text");
        }
        return use;
    }

    /**
     * Unlike the other types, the all-day style is tried before the calendar colour, and only for
     * all-day events. A timed event skips straight to the calendar colour and then to
     * "event_text".
     */
    private boolean applyEventColor(Spannable s, Event row) {
        boolean use = true;
        if ((!row.allDay || !applyTextAppearanceAndSize(s, "allday_event_text"))
                && !applyCalendarColor(s, (DateRow) row, "event_text")) {
            use = applyTextAppearanceAndSize(s, "event_text");
        }
        return use;
    }

    /**
     * Applies the row's own colour when calendar colour for text is on, together with the size and
     * appearance of the given style id when that id is enabled. It returns true even if that size
     * and appearance were not applied.
     */
    private boolean applyCalendarColor(Spannable s, DateRow row, String id) {
        boolean useTextColor = false;
        if (mUseCalendarColorForText) {
            // Text appended later stays outside this span.
            s.setSpan(new ForegroundColorSpan(row.color), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            applyTextSize(s, id, false);
            applyTextAppearance(s, id, false);
            return true;
        }
        return useTextColor;
    }

    /**
     * Without scrolling the result is always the compact layout. With scrolling, a stored value
     * matching neither the cozy nor the comfortable value also falls back to compact.
     */
    public int getPaddingResourceId() {
        Context context = getContext();
        if (!mScrolling) {
            return R.layout.row_text_compact;
        } else {
            if (mRowPadding.equals(context.getString(R.string.array_row_padding_cozy_value))) {
                return R.layout.row_text_cozy;
            } else {
                if (mRowPadding.equals(context.getString(R.string.array_row_padding_comfortable_value))) {
                    return R.layout.row_text_comfortable;
                } else {
                    return R.layout.row_text_compact;
                }

            }
        }
    }

    public boolean showCalendarColor() {
        return showCalendarColor;
    }

    private boolean applyTimeColor(SpannableStringBuilder time) {
        boolean b = applyTextAppearanceAndSize(time, "row_time_text");
        return b;
    }

    private boolean applyCountdownColor(SpannableStringBuilder time) {
        boolean b = applyTextAppearanceAndSize(time, "countdown_text");
        return b;
    }

    /**
     * Location uses its own "location_text" style when enabled; otherwise it takes the same colour
     * chain as the row.
     */
    private void applyLocationSpan(SpannableString location, DateRow row, long dbg_now) {
        switch (row.type) {

            default:
                if (!applyTextAppearanceAndSize(location, "location_text")) {
                    applyColorSpan(location, row, dbg_now);
                }
                break;
        }
    }

    private boolean applyTimeSpan(SpannableStringBuilder time, DateRow row, long dbg_now) {
        String highlightkey = getHighlightKey(row, dbg_now);
        boolean bold = true;
        // A highlighted row gives its time the highlight styling unless highlighting is limited to
        // the description. Because of short-circuiting, the "row_time_text" style is only tried
        // when that is not the case, and the row colour chain is used if that style applies
        // nothing.
        if ((!TextUtils.isEmpty(highlightkey) && !highlightDescriptionOnly) || !applyTimeColor(time)) {
            bold = applyColorSpan(time, row, dbg_now);
        }
        return bold;
    }

    private boolean applyCountdownSpan(SpannableStringBuilder time, DateRow row, long now) {
        String highlightkey = getHighlightKey(row, now);
        boolean bold = true;
        // Unlike the time, the countdown takes the highlight even when highlighting is limited to
        // the description.
        if (!TextUtils.isEmpty(highlightkey) || !applyCountdownColor(time)) {
            bold = applyColorSpan(time, row, now);
        }
        return bold;
    }

    private void applyDescriptionSpan(SpannableStringBuilder title, DateRow row, long dbg_now) {
        applyColorSpan(title, row, dbg_now);
    }

    @Override
    public Spannable createRowTimeDescription(DateRow row, long dbg_now, boolean allDayZero, boolean allDayMulti) {
        final SpannableStringBuilder text = new SpannableStringBuilder();
        final SpannableStringBuilder time = new SpannableStringBuilder();
        time.append(getRowTime(row, allDayZero, allDayMulti));
        SpannableStringBuilder title = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(row.description)) {
            if (row.type == RowType.BIRTHDAY || row.type == RowType.ANNIVERSARY ||
                    row.type == RowType.USER_ANNIVERSARY) {
                title = getAnnualPrefixSuffix(row, row.description);
            } else {
                title = new SpannableStringBuilder(row.description);
            }
        }
        SpannableString location = new SpannableString(getLocation(row));

        // The alternate layout puts the description on the first line and the time and location on
        // the second. The single-line option turns this layout off.
        boolean showAlternateLines = alternateRowLayout && !oneLineForText;

        if (showAlternateLines) {
            if (!TextUtils.isEmpty(title)) {
                applyDescriptionSpan(title, row, dbg_now);
                text.append(title);
            }
            // The line break is added only when a time or a shown location follows it, so a row
            // with only a description has no trailing newline.
            if ((!TextUtils.isEmpty(time) || (mShowLocation && !TextUtils.isEmpty(location)))) {
                text.append("\n");
            }
            if (!TextUtils.isEmpty(time)) {
                // The divider is added only when a location will actually follow the time.
                if (mShowLocation && !TextUtils.isEmpty(location)
                        && dateTimeDivider != null) {
                    time.append(dateTimeDivider);
                }
                applyTimeSpan(time, row, dbg_now);
                text.append(time);
            }
            if (mShowLocation && !TextUtils.isEmpty(location)) {
                applyLocationSpan(location, row, dbg_now);
                text.append(location);
            }
        } else {
            // Standard layout is time, description, location. With the defaults this gives "10:00:
            // Meeting, Room 4", where ": " follows the time and ", " goes before the location.
            if (!TextUtils.isEmpty(time)) {
                if (!TextUtils.isEmpty(timeDescriptionDivider)) {
                    time.append(timeDescriptionDivider);
                }
                applyTimeSpan(time, row, dbg_now);
                text.append(time);
            }
            if (!TextUtils.isEmpty(title)) {
                // The divider goes after the description only if a location follows. With no
                // description and a shown location, the time runs straight into the location with
                // only the time divider between them.
                if (mShowLocation && !TextUtils.isEmpty(location) && !TextUtils.isEmpty(dateTimeDivider)) {
                    title.append(dateTimeDivider);
                }
                applyDescriptionSpan(title, row, dbg_now);
                text.append(title);
            }
            if (mShowLocation && !TextUtils.isEmpty(location)) {
                applyLocationSpan(location, row, dbg_now);
                text.append(location);
            }
        }
        // Countdowns are only shown for rows that start after dbg_now. With the today-only option
        // they also have to start before midnight tonight.
        if (eventCountdown && row.date > dbg_now) {

            boolean showEventCountdown = true;
            if (countdownToday) {
                showEventCountdown = row.date < TimeUtils.getMidnightTonight();
            }
            if (showEventCountdown) {
                final SpannableStringBuilder countdown = new SpannableStringBuilder(getCountdown(row.date, countdownRemainder, 4, 5));
                applyCountdownSpan(countdown, row, dbg_now);
                text.append(countdown);
            }
        }
        return text;
    }

    public boolean applyTextAppearanceAndSize(Spannable s, String key) {
        // Applies a style only if it is enabled, because force is false.
        return applyTextAppearanceAndSize(s, key, false);
    }

    public boolean applyTextAppearanceAndSize(Spannable s, String key, boolean force) {
        // All three parts are evaluated before the OR, so every enabled attribute gets its span
        // even after an earlier one has succeeded.
        boolean useAppearance = applyTextAppearance(s, key, force);
        boolean useSize = applyTextSize(s, key, force);
        boolean useColor = applyTextColor(s, key, force);
        return useAppearance || useSize || useColor;
    }

    public boolean applyTextColor(Spannable s, String key, boolean force) {
        boolean useColor = false;
        SharedPreferences prefs = getPreferences();
        boolean stockDefault = AgendaWidgetPreferenceHelper.OldDefaults.getEnabledDefault(key);
        boolean enabled = prefs.getBoolean(key + "_enabled", stockDefault);
        // "event_text" always gets a colour even when its flag is off, which is why it can end
        // every fallback chain.
        if (force || enabled || key.equals("event_text")) {
            int defaultColor = AgendaWidgetPreferenceHelper.OldDefaults.getDefaultTextColor(key);
            int color = prefs.getInt(key + "_color", defaultColor);
            if (mScrolling) {
                // When scrolling, the stored alpha is replaced with full opacity: 0x80FF0000
                // becomes 0xFFFF0000.
                color = Color.argb(255, Color.red(color), Color.green(color), Color.blue(color));
            }
            s.setSpan(new ForegroundColorSpan(color), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            useColor = true;
        }
        return useColor;
    }

    public boolean applyTextAppearance(Spannable s, String key, boolean force) {
        SharedPreferences prefs = getPreferences();
        boolean useAppearance = false;
        if (force || prefs.getBoolean(key + "_enabled",
                AgendaWidgetPreferenceHelper.OldDefaults.getEnabledDefault(key))) {
            String typefaceDefault = AgendaWidgetPreferenceHelper.getTypefaceDefault(key);
            String typeface = prefs.getString(key + "_type", typefaceDefault);
            String defaultStyle = AgendaWidgetPreferenceHelper.OldDefaults.getStyleDefault(key);
            // The style is stored as a string and parsed into the int passed to StyleSpan. A
            // non-numeric stored value throws NumberFormatException.
            int style = Integer.parseInt(prefs.getString(
                    key + "_style", defaultStyle));
            StyleSpan ss = new StyleSpan(style);
            s.setSpan(ss, 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            s.setSpan(new TypefaceSpan(typeface), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            useAppearance = true;
        }
        return useAppearance;
    }

    public boolean applyTextSize(Spannable s, String key, boolean force) {
        boolean useSize = false;
        SharedPreferences prefs = getPreferences();
        if (force || prefs.getBoolean(key + "_enabled",
                AgendaWidgetPreferenceHelper.OldDefaults.getEnabledDefault(key))) {
            // The size defaults to 11 for "icon_date_text" and to 13 for every other key.
            int defaultSize = key.equals("icon_date_text") ? 11 : 13;
            int size = prefs.getInt(key + "_size",
                    defaultSize);
            // On Cupcake no size span is set, but the method still reports that size was used.
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.CUPCAKE) {
                AbsoluteSizeSpan ss = null;
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT) {
                    if (mScrolling && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        // When scrolling on Honeycomb or later, the stored size is multiplied by
                        // six: 13 becomes 78.
                        ss = AbsoluteFontSizeWrapper.getAbsoluteSizeSpan(size * 6, true);
                    } else {
                        ss = AbsoluteFontSizeWrapper.getAbsoluteSizeSpan(size, true);
                    }
                } else {
                    // Up to Donut the plain span constructor is used, which takes the size in
                    // pixels.
                    ss = new AbsoluteSizeSpan(size);
                }
                s.setSpan(ss, 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            useSize = true;
        }
        return useSize;
    }

    @Override
    protected CharSequence getStandardTime(Event row, int fmtPosition, boolean allDayZero, boolean allDayMulti) {
        // Adds the stored end-time option to the base formatting.
        return super.getStandardTime(row, fmtPosition, allDayZero, allDayMulti, showEndTime);
    }

    @Override
    protected CharSequence getAllDayTime(DateRow row, int fmtPosition) {
        // Timed-style text is left empty for all-day rows.
        return "";
    }

    @Override
    protected CharSequence getAllDayDurationZeroTime(DateRow row, int fmtPosition) {
        // Passes the stored start-time and end-time options to the base formatting of
        // zero-duration all-day rows.
        return getAllDayDurationZeroTime(row, fmtPosition, noDurationStartTime, showEndTime);
    }

    @Override
    protected CharSequence getAllDayDurationMultiTime(DateRow row) {
        // Multi-day all-day rows show a date range in the stored inline date format.
        return formatDateRangeWithFormatString((Event) row, dateFormat, showEndTime);
    }

    @Override
    protected CharSequence getMultiDayDiffTime(DateRow row, int fmtPosition, boolean allDayZero, boolean allDayMulti) {
        // Passes the stored date format, divider and end-time option to the base formatting of
        // events that span different days.
        return getMultiDayDiffTime(row, fmtPosition, dateFormat, dateTimeDivider, showEndTime, allDayZero, allDayMulti);
    }
}
