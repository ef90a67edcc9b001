/*
 * Writes one of three preset text themes into a widget's preferences. applyTextTheme walks every
 * name in AgendaWidgetPreferenceHelper.ROW_TEXT_PREFERENCES and asks getColorful, getLight or
 * getDark for that name's settings. The matching private setter then copies those settings into
 * the caller's editor under suffixed keys. All three getters share one shape: a
 * TextPreferenceSetInfoBuilder receives the same base values, then an else-if chain on the exact
 * name overrides color, style or the enabled flag. The editor is committed once, after every name
 * has been written.
 */
package com.fenrevel.agenda.preference.util;

import android.content.SharedPreferences;
import android.graphics.Color;

import com.fenrevel.agenda.preference.AgendaWidgetPreferenceHelper;

public class TextTheme {
    private static final String TAG="TextTheme";
    /**
     * Values accepted as which by applyTextTheme; any other int is handled like TEXT_DARK.
     */
    public static final int TEXT_COLORFUL=0;
    public static final int TEXT_DARK=1;
    public static final int TEXT_LIGHT=2;

    /**
     * The editor must be non-null and is shared by all the puts; nothing is stored until the
     * commit at the end. Example: which = TEXT_LIGHT and the name "task_text" stores
     * task_text_style "1", task_text_enabled true, task_text_type "sans_serif" and task_text_color
     * parsed from "#F87217".
     */
    public static void applyTextTheme(SharedPreferences.Editor editor_ro, int which) {
        for (int i=0;i<AgendaWidgetPreferenceHelper.ROW_TEXT_PREFERENCES.length;i++) {
            switch (which) {
                case TEXT_COLORFUL:
                    setColorful(editor_ro, AgendaWidgetPreferenceHelper.ROW_TEXT_PREFERENCES[i]);
                    break;
                case TEXT_LIGHT:
                    setLight(editor_ro, AgendaWidgetPreferenceHelper.ROW_TEXT_PREFERENCES[i]);
                    break;
                case TEXT_DARK:
                // default shares the dark branch, so an unknown which value still writes a
                // complete theme rather than leaving the names unchanged.
                default:
                    setDark(editor_ro, AgendaWidgetPreferenceHelper.ROW_TEXT_PREFERENCES[i]);
            }
        }
        // commit writes synchronously and its boolean result is ignored here, so a failed write is
        // not reported to the caller.
        editor_ro.commit();
    }
    /**
     * Writes four keys per name: _style, _enabled, _type and _color. Size and single line from the
     * info are not stored, and _type is always the literal "sans_serif" rather than a value read
     * from info.
     */
    private static void setColorful(SharedPreferences.Editor editor_ro, String pref) {
        TextPreferenceSetInfoBuilder.TextPreferenceSetInfo info=getColorful(pref);
        editor_ro.putString(pref + "_style", info.style);
        editor_ro.putBoolean(pref + "_enabled", info.enabled);
        editor_ro.putString(pref + "_type", "sans_serif");
        editor_ro.putInt(pref + "_color", info.color);
    }
    /**
     * Same four keys as setColorful, filled from getLight.
     */
    private static void setLight(SharedPreferences.Editor editor_ro, String pref) {
        TextPreferenceSetInfoBuilder.TextPreferenceSetInfo info=getLight(pref);
        editor_ro.putString(pref + "_style", info.style);
        editor_ro.putBoolean(pref + "_enabled", info.enabled);
        editor_ro.putString(pref + "_type", "sans_serif");
        editor_ro.putInt(pref + "_color", info.color);
    }
    /**
     * Same four keys as setColorful, filled from getDark; this is also the path taken for unknown
     * which values.
     */
    private static void setDark(SharedPreferences.Editor editor_ro, String pref) {
        TextPreferenceSetInfoBuilder.TextPreferenceSetInfo info=getDark(pref);
        editor_ro.putString(pref + "_style", info.style);
        editor_ro.putBoolean(pref + "_enabled", info.enabled);
        editor_ro.putString(pref + "_type", "sans_serif");
        editor_ro.putInt(pref + "_color", info.color);
    }

    /**
     * Every preference starts as sans_serif, enabled, single line, size 13 and style "1", and the
     * branches below override that per name. This theme's base color is white, so a name without a
     * branch stays white. pref must not be null, since equals is called on
     * it.
     */
    public static TextPreferenceSetInfoBuilder.TextPreferenceSetInfo getColorful(String pref) {
        TextPreferenceSetInfoBuilder builder=new TextPreferenceSetInfoBuilder();
        builder.setTypeface("sans_serif");
        builder.setEnabled(true);
        builder.setSingleLine(true);
        builder.setSize(13);
        builder.setStyle("1");
        builder.setColor(Color.WHITE);

        // Names are compared exactly and case-sensitively, the first matching branch wins, and
        // each branch sets only what differs from the defaults above.
        if (pref.equals("event_text")) {
            builder.setColor(Color.parseColor("#8EEBEC"));
        }
        else if (pref.equals("contact_birthday_text")) {
            builder.setColor(Color.parseColor("#F87431"));
        }
        else if (pref.equals("allday_event_text")) {
            builder.setColor(Color.parseColor("#79BAEC"));
        }
        else if (pref.equals("highlight_allday_event_text")) {
            builder.setColor(Color.parseColor("#4AA02C"));
        }
        else if (pref.equals("highlight_todays_event_text")) {
            builder.setColor(Color.parseColor("#99C68E"));
        }
        else if (pref.equals("highlight_event_text")) {
            builder.setColor(Color.parseColor("#52D017"));
        }
        else if (pref.equals("icon_date_text")) {
            // icon_date_text is the only name in this theme that gets black text, together with
            // style "0".
            builder.setStyle("0");
            builder.setColor(Color.BLACK);
        }
        else if (pref.equals("task_text")) {
            builder.setColor(Color.parseColor("#ADA96E"));
        }
        else if (pref.equals("overdue_tasks_format")) {
            builder.setColor(Color.RED);
        }
        else if (pref.equals("row_date_text")) {
            // row_date_text, row_time_text, countdown_text and location_text are all written
            // disabled in this theme, so those texts start switched off.
            builder.setColor(Color.parseColor("#FAF8CC"));
            builder.setEnabled(false);
        }
        else if (pref.equals("current_date_text")) {
            // Sets the same white as the base, so current_date_text would come out identical
            // without this branch.
            builder.setColor(Color.WHITE);
        }
        else if (pref.equals("row_time_text")) {
            builder.setColor(Color.parseColor("#99C68E"));
            builder.setStyle("0");
            builder.setEnabled(false);
        }
        else if (pref.equals("countdown_text")) {
            builder.setColor(Color.parseColor("#F75D59"));
            builder.setEnabled(false);
        }
        else if (pref.equals("location_text")) {
            builder.setColor(Color.parseColor("#99C68E"));
            builder.setStyle("0");
            builder.setEnabled(false);
        }

        return builder.build();
    }
    /**
     * Same defaults as getColorful with a white base, but fewer names get their own color:
     * event_text, contact_birthday_text, allday_event_text and current_date_text have no branch
     * here and stay white. pref must be non-null.
     */
    public static TextPreferenceSetInfoBuilder.TextPreferenceSetInfo getLight(String pref) {
        TextPreferenceSetInfoBuilder builder=new TextPreferenceSetInfoBuilder();
        builder.setTypeface("sans_serif");
        builder.setEnabled(true);
        builder.setSingleLine(true);
        builder.setSize(13);
        builder.setStyle("1");
        builder.setColor(Color.WHITE);

        if (pref.equals("highlight_allday_event_text")) {
            builder.setColor(Color.parseColor("#FFF380"));
        }
        else if (pref.equals("highlight_todays_event_text")) {
            builder.setColor(Color.parseColor("#FDD017"));
        }
        else if (pref.equals("highlight_event_text")) {
            builder.setColor(Color.parseColor("#B1FB17"));
        }
        else if (pref.equals("icon_date_text")) {
            builder.setStyle("0");
            builder.setColor(Color.BLACK);
        }
        else if (pref.equals("task_text")) {
            builder.setColor(Color.parseColor("#F87217"));
        }
        else if (pref.equals("overdue_tasks_format")) {
            builder.setColor(Color.RED);
        }
        else if (pref.equals("row_date_text")) {
            // In this theme row_date_text and countdown_text keep the white base and only lose the
            // enabled flag.
            builder.setEnabled(false);
        }
        else if (pref.equals("row_time_text")) {
            builder.setStyle("0");
            builder.setEnabled(false);
        }
        else if (pref.equals("countdown_text")) {
            builder.setEnabled(false);
        }
        else if (pref.equals("location_text")) {
            builder.setStyle("0");
            builder.setEnabled(false);
        }

        return builder.build();
    }
    /**
     * Dark variant with a black base; unlike the other two getters it has a branch for
     * highlight_past_event_text, which gets "#555555" and style "0". pref must be non-null.
     */
    public static TextPreferenceSetInfoBuilder.TextPreferenceSetInfo getDark(String pref) {
        TextPreferenceSetInfoBuilder builder=new TextPreferenceSetInfoBuilder();
        builder.setTypeface("sans_serif");
        builder.setEnabled(true);
        builder.setSingleLine(true);
        builder.setSize(13);
        builder.setStyle("1");
        builder.setColor(Color.BLACK);

        if (pref.equals("highlight_allday_event_text")) {
            builder.setColor(Color.parseColor("#571B7e"));
        }
        else if (pref.equals("highlight_todays_event_text")) {
            builder.setColor(Color.parseColor("#307D7E"));
        }
        else if (pref.equals("highlight_event_text")) {
            builder.setColor(Color.parseColor("#4AA02C"));
        }
        else if (pref.equals("icon_date_text")) {
            // icon_date_text keeps the black base here; only its style changes.
            builder.setStyle("0");
        }
        else if (pref.equals("task_text")) {
            builder.setColor(Color.parseColor("#C58917"));
        }
        else if (pref.equals("overdue_tasks_format")) {
            builder.setColor(Color.parseColor("#C11B17"));
        }
        else if (pref.equals("row_date_text")) {
            // row_date_text is the one name in this theme switched to white.
            builder.setColor(Color.WHITE);
            builder.setEnabled(false);
        }
        else if (pref.equals("row_time_text")) {
            builder.setStyle("0");
            builder.setEnabled(false);
        }
        else if (pref.equals("countdown_text")) {
            builder.setEnabled(false);
        }
        else if (pref.equals("location_text")) {
            builder.setStyle("0");
            // Re-sets the default, so location_text stays enabled in the dark theme, while the
            // other two themes disable it.
            builder.setEnabled(true);
        }
        else if (pref.equals("highlight_past_event_text")) {
            builder.setColor(Color.parseColor("#555555"));
            builder.setStyle("0");
            builder.setEnabled(true);
        }

        return builder.build();
    }

}
