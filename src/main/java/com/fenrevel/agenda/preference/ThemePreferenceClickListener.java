/*
 * Writes a full widget look (skin, toolbars, row layout, colours, text and dividers) into shared
 * preferences when a theme preference is clicked. onPreferenceClick takes the clicked preference's
 * key and passes it to applyTheme, which picks one private build method. Each build method makes a
 * PreferenceTheme with its builder, has it write itself through the shared editor, applies one
 * text theme, and then puts and commits the row background and divider values directly. The
 * context and editor are shared state: they are set at construction, and the editor can be
 * replaced through setEditor. A flag can turn off the text-theme step, and after a theme is
 * written the click handler sets a toggle named should_refresh_layout.
 */
package com.fenrevel.agenda.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.preference.Preference;

import com.fenrevel.agenda.R;
import com.fenrevel.agenda.preference.util.PreferenceTheme;
import com.fenrevel.agenda.preference.util.TextTheme;
import com.threefiftynice.android.preference.ListPreferenceMultiSelect;

public class ThemePreferenceClickListener implements Preference.OnPreferenceClickListener {

    private static final String TAG = "ThemePreferenceClickListener";

    public static final String DEFAULT_THEME = "theme_default";
    public static final String CLASSIC_SMALL_THEME = "theme_small";
    public static final String CLASSIC_THEME= "theme_classic";
    public static final String LARGE_THEME = "theme_large";
    public static final String BLACK_AND_WHITE_THEME = "theme_black_and_white";
    public static final String MINIMALIST_WITH_DATE_THEME = "theme_minimalist_with_date";
    public static final String NEBULA_THEME = "theme_nuthin_but_nebula";
    public static final String G_CHROME_THEME = "theme_g_chrome_bubble";
    public static final String BUBBLES_BLUE_THEME = "theme_bubbles_blue";
    public static final String ROW_VIEW_THEME = "theme_row_view";

    /**
     * Value 130, used as the row divider transparency in the large, classic, G-chrome and minimal
     * themes, and as the row background transparency in the bubbles-blue and nebula themes; the
     * other transparencies written here run up to 255.
     */
    private static final int DIVIDER_TRANSPARENCY = 130;

    /**
     * Used for every string, integer and configuration lookup in the build methods, so it must be
     * non-null before any theme is applied.
     */
    Context mContext;
    /**
     * Not created here: the caller supplies it, and every write in this class goes through it,
     * including those made inside PreferenceTheme.updatePreferences and TextTheme.applyTextTheme.
     */
    SharedPreferences.Editor mEditor;

    /**
     * Starts as true, so each theme also resets the text colours unless a caller turns this off
     * through setApplyTextTheme.
     */
    private boolean mApplyTextTheme = true;

    public ThemePreferenceClickListener(Context context, SharedPreferences.Editor editor) {
        this.mContext = context;
        mEditor = editor;
    }

    public SharedPreferences.Editor getEditor() {
        return mEditor;
    }

    /**
     * Only writes made after this call go to the new editor; edits already staged but not
     * committed on the old editor stay with the old editor.
     */
    public void setEditor(SharedPreferences.Editor pref) {
        mEditor = pref;
    }
    /**
     * When false, the three text-theme wrappers do nothing, and the theme changes only skin,
     * layout, row background and divider values.
     */
    public void setApplyTextTheme(boolean applyTextTheme) {
        this.mApplyTextTheme = applyTextTheme;
    }

    /**
     * The builder sets a tall row height and the icon row style, turns both extra right buttons
     * off, and turns the row background on; the preferences are then written in a fixed order.
     */
    private void buildLarge() {
        PreferenceTheme.Builder builder = new PreferenceTheme.Builder();
        PreferenceTheme theme = builder.currentSkin(mContext.getString(R.string.array_skin_default))
                .customSkin(false)
                .fontSize(13)
                .primaryToolbar(true)
                .primaryToolbarElements(mContext.getString(R.string.primary_toolbar_elements_default))
                .rightButtonColor(1)
                .rightButtonOne(false)
                .rightButtonOneAction(4)
                .rightButtonTransparency(255)
                .rightButtonTwo(false)
                .rightButtonTwoAction(3)
                .rowheaderColor(-234881024)
                .rowHeaderTransparency(225)
                .rowHeight(mContext.getString(R.string.array_row_height_tall))
                .rowStyle(mContext.getString(R.string.array_day_date_icon))
                .secondaryToolbar(true)
                .secondaryToolbarElements(mContext.getString(R.string.secondary_toolbar_elements_default))
                .skinElements(mContext.getString(R.string.disable_skin_elements_default))
                .textSingleLine(false)
                .twoLineLayout(true)
                .globalBullet(6)
                .topRowTodaysDate(false)
                .useRowBackground(true)
                .build();

        // updatePreferences runs first and the direct puts run afterwards, so if the theme or text
        // theme writes one of the same keys, the values below are the ones that last.
        theme.updatePreferences(mContext, mEditor);
        applyLightText();
        // Each put is followed by its own commit, which writes synchronously and also sends any
        // edits still pending on the shared editor, such as those staged by updatePreferences.
        mEditor.putInt(mContext.getString(R.string.row_background_colour_uri), Color.BLACK).commit();
        // The background transparency comes from an integer resource and is not fixed here, so a
        // resource override changes this theme without a change to the code.
        mEditor.putInt(mContext.getString(R.string.row_background_transparency_uri),
                mContext.getResources().getInteger(R.integer.row_background_transparency_default)).commit();
        mEditor.putBoolean(mContext.getString(R.string.use_row_divider_uri), true).commit();
        mEditor.putInt(mContext.getString(R.string.row_divider_color_uri), Color.BLACK).commit();
        mEditor.putInt(mContext.getString(R.string.row_divider_transparency_uri), DIVIDER_TRANSPARENCY).commit();
    }
    /**
     * Uses the bubble skin with the smallest font size (11), the standard row height and a
     * row-header background index of 6. Only the second right button is on.
     */
    private void buildBubblesBlue() {
        PreferenceTheme.Builder builder = new PreferenceTheme.Builder();
        PreferenceTheme theme = builder.currentSkin(mContext.getString(R.string.array_skin_bubble))
                .customSkin(false)
                .fontSize(11)
                .primaryToolbar(true)
                .primaryToolbarElements(mContext.getString(R.string.primary_toolbar_elements_default))
                .rightButtonColor(-234870294)
                .rightButtonOne(false)
                .rightButtonOneAction(3)
                .rightButtonTransparency(225)
                .rightButtonTwo(true)
                .rightButtonTwoAction(4)
                .rowheaderColor(-234870294)
                .rowHeaderTransparency(225)
                .rowHeight(mContext.getString(R.string.array_row_height_standard))
                .rowStyle(mContext.getString(R.string.array_day_date_row))
                .secondaryToolbar(true)
                .secondaryToolbarElements(mContext.getString(R.string.secondary_toolbar_elements_default))
                .skinElements(mContext.getString(R.string.disable_skin_elements_default))
                .textSingleLine(false)
                .twoLineLayout(true)
                .globalBullet(8)
                .rowheaderBackground(6)
                .topRowTodaysDate(false)
                .useRowBackground(false)
                .build();

        theme.updatePreferences(mContext, mEditor);
        applyLightText();
        mEditor.putInt(mContext.getString(R.string.row_background_colour_uri), Color.BLACK).commit();
        // The divider constant (130) is reused here as the row background transparency; because
        // dividers are turned off on the next line, no divider colour or transparency is written.
        mEditor.putInt(mContext.getString(R.string.row_background_transparency_uri), DIVIDER_TRANSPARENCY).commit();
        mEditor.putBoolean(mContext.getString(R.string.use_row_divider_uri), false).commit();
    }
    /**
     * The only theme that uses the new skin with the secondary toolbar off, so it never sets
     * secondary toolbar elements. It writes date colours and sizes under literal keys instead of
     * resource-string keys.
     */
    private void buildDefault() {
        PreferenceTheme.Builder builder = new PreferenceTheme.Builder();
        PreferenceTheme theme = builder.currentSkin(mContext.getString(R.string.array_new_skin))
                .customSkin(false)
                .fontSize(13)
                .primaryToolbar(true)
                .primaryToolbarElements(mContext.getString(R.string.primary_toolbar_elements_default))
                .rightButtonColor(Color.WHITE)
                .rightButtonOne(false)
                .rightButtonOneAction(3)
                .rightButtonTransparency(120)
                .rightButtonTwo(true)
                .rightButtonTwoAction(4)
                .rowheaderColor(Color.BLACK)
                .rowHeaderTransparency(40)
                .rowHeight(mContext.getString(R.string.array_row_height_tall))
                .rowStyle(mContext.getString(R.string.array_day_date_row))
                .secondaryToolbar(false)
                .skinElements(mContext.getString(R.string.disable_skin_elements_default))
                .textSingleLine(false)
                .twoLineLayout(true)
                .globalBullet(9)
                .rowheaderBackground(3)
                .topRowTodaysDate(false)
                .useRowBackground(true)
                .build();

        theme.updatePreferences(mContext, mEditor);

        // This theme applies the dark text theme and then writes the date text colours itself, so
        // those two colours come out white whatever the text theme set for them.
        applyDarkText();
        mEditor.putInt("row_date_text_color", Color.WHITE).commit();
        // The current-date size starts at a resource default and is replaced by 19 only on
        // extra-large screens.
        int defaultFont = mContext.getResources().getInteger(R.integer.current_date_default_font_size);
        // Larger current date text on extra-large screens
        if ((mContext.getResources().getConfiguration().screenLayout
                & 0x0F) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            defaultFont = 19;
        }
        mEditor.putInt("current_date_text_size", defaultFont).commit();
        mEditor.putInt("current_date_text_color", Color.WHITE).commit();
        // Opaque white rows (transparency 255), separated by dividers parsed from a hex colour
        // string at transparency 150.
        mEditor.putInt(mContext.getString(R.string.row_background_colour_uri), Color.WHITE).commit();
        mEditor.putInt(mContext.getString(R.string.row_background_transparency_uri), 255).commit();
        mEditor.putBoolean(mContext.getString(R.string.use_row_divider_uri), true).commit();
        mEditor.putInt(mContext.getString(R.string.row_divider_color_uri), Color.parseColor("#fdfdfd")).commit();
        mEditor.putInt(mContext.getString(R.string.row_divider_transparency_uri), 150).commit();
    }

    /**
     * Uses the bubble skin with the primary and secondary toolbars both off, both right buttons
     * on, inline single-line rows and today's date in the top row. Unlike the other themes, it
     * never calls twoLineLayout.
     */
    private void buildNebula() {
        PreferenceTheme.Builder builder = new PreferenceTheme.Builder();
        PreferenceTheme theme = builder.currentSkin(mContext.getString(R.string.array_skin_bubble))
                .customSkin(false)
                .fontSize(13)
                .primaryToolbar(false)
                .primaryToolbarElements(mContext.getString(R.string.primary_toolbar_elements_default))
                .rightButtonColor(-905969665)
                .rightButtonOne(true)
                .rightButtonOneAction(4)
                .rightButtonTransparency(255)
                .rightButtonTwo(true)
                .rightButtonTwoAction(3)
                .rowheaderColor(-234881024)
                .rowHeaderTransparency(225)
                .rowHeight(mContext.getString(R.string.array_row_height_medium))
                .rowStyle(mContext.getString(R.string.array_day_date_inline))
                .secondaryToolbar(false)
                .secondaryToolbarElements(mContext.getString(R.string.secondary_toolbar_elements_default))
                .skinElements("")
                .rowheaderBackground(3)
                .textSingleLine(true)
                .globalBullet(9)
                .topRowTodaysDate(true)
                .useRowBackground(false)
                .build();

        theme.updatePreferences(mContext, mEditor);
        applyLightText();
        mEditor.putInt(mContext.getString(R.string.row_background_colour_uri), Color.BLACK).commit();
        mEditor.putInt(mContext.getString(R.string.row_background_transparency_uri), DIVIDER_TRANSPARENCY).commit();
        mEditor.putBoolean(mContext.getString(R.string.use_row_divider_uri), false).commit();
    }

    /**
     * Same row background and divider settings as buildLarge, but with the classic skin, a font
     * size of 11 and the medium row height.
     */
    private void buildClassic() {
        PreferenceTheme.Builder builder = new PreferenceTheme.Builder();
        PreferenceTheme theme = builder.currentSkin(mContext.getString(R.string.array_skin_classic))
                .customSkin(false)
                .fontSize(11)
                .primaryToolbar(true)
                .primaryToolbarElements(mContext.getString(R.string.primary_toolbar_elements_default))
                .rightButtonColor(-905969665)
                .rightButtonOne(false)
                .rightButtonOneAction(4)
                .rightButtonTransparency(255)
                .rightButtonTwo(false)
                .rightButtonTwoAction(3)
                .rowheaderColor(-234881024)
                .rowHeaderTransparency(225)
                .rowHeight(mContext.getString(R.string.array_row_height_medium))
                .rowStyle(mContext.getString(R.string.array_day_date_icon))
                .secondaryToolbar(true)
                .secondaryToolbarElements(mContext.getString(R.string.secondary_toolbar_elements_default))
                .skinElements(mContext.getString(R.string.disable_skin_elements_default))
                .textSingleLine(false)
                .topRowTodaysDate(false)
                .twoLineLayout(true)
                .globalBullet(6)
                .useRowBackground(true)
                .build();

        theme.updatePreferences(mContext, mEditor);
        applyLightText();
        mEditor.putInt(mContext.getString(R.string.row_background_colour_uri), Color.BLACK).commit();
        mEditor.putInt(mContext.getString(R.string.row_background_transparency_uri),
                mContext.getResources().getInteger(R.integer.row_background_transparency_default)).commit();
        mEditor.putBoolean(mContext.getString(R.string.use_row_divider_uri), true).commit();
        mEditor.putInt(mContext.getString(R.string.row_divider_color_uri), Color.BLACK).commit();
        mEditor.putInt(mContext.getString(R.string.row_divider_transparency_uri), DIVIDER_TRANSPARENCY).commit();
    }

    /**
     * One of the custom-skin themes (customSkin true). It sets the center, header and footer
     * backgrounds by index and lays rows out as single lines without the two-line layout.
     */
    private void buildGChrome() {
        PreferenceTheme.Builder builder = new PreferenceTheme.Builder();
        PreferenceTheme theme = builder.centerBackground(2)
                .currentSkin(mContext.getString(R.string.array_skin_bubble))
                .customSkin(true)
                .fontSize(13)
                .footerBackground(3)
                .headerBackground(3)
                .primaryToolbar(true)
                .primaryToolbarElements(mContext.getString(R.string.primary_toolbar_elements_default))
                .rightButtonColor(-905969665)
                .rightButtonOne(true)
                .rightButtonOneAction(4)
                .rightButtonTransparency(255)
                .rightButtonTwo(true)
                .rightButtonTwoAction(3)
                .rowheaderColor(-1492843259)
                .rowHeaderTransparency(225)
                .rowHeight(mContext.getString(R.string.array_row_height_standard))
                .rowStyle(mContext.getString(R.string.array_day_date_row))
                .secondaryToolbar(true)
                .secondaryToolbarElements(mContext.getString(R.string.secondary_toolbar_elements_default))
                .skinElements(mContext.getString(R.string.disable_skin_elements_default))
                .textSingleLine(true)
                .twoLineLayout(false)
                .globalBullet(8)
                .rowheaderBackground(3)
                .topRowTodaysDate(false)
                .useRowBackground(false)
                .build();

        theme.updatePreferences(mContext, mEditor);
        // Light text with black rows at the resource default transparency, plus black dividers at
        // transparency 130.
        applyLightText();
        mEditor.putInt(mContext.getString(R.string.row_background_colour_uri), Color.BLACK).commit();
        mEditor.putInt(mContext.getString(R.string.row_background_transparency_uri),
                mContext.getResources().getInteger(R.integer.row_background_transparency_default)).commit();
        mEditor.putBoolean(mContext.getString(R.string.use_row_divider_uri), true).commit();
        mEditor.putInt(mContext.getString(R.string.row_divider_color_uri), Color.BLACK).commit();
        mEditor.putInt(mContext.getString(R.string.row_divider_transparency_uri), DIVIDER_TRANSPARENCY).commit();
    }

    /**
     * A custom skin whose center, header and footer backgrounds all use index 4. It is the only
     * theme whose skin-elements value is built in code rather than read from a string resource.
     */
    private void buildBlackAndWhite() {
        PreferenceTheme.Builder builder = new PreferenceTheme.Builder();
        PreferenceTheme theme = builder.currentSkin(mContext.getString(R.string.array_skin_default))
                .centerBackground(4)
                .footerBackground(4)
                .headerBackground(4)
                .customSkin(true)
                .fontSize(13)
                .primaryToolbar(true)
                .primaryToolbarElements(mContext.getString(R.string.primary_toolbar_elements_default))
                .rightButtonColor(Color.WHITE)
                .rightButtonOne(true)
                .rightButtonOneAction(4)
                .rightButtonTransparency(150)
                .rightButtonTwo(true)
                .rightButtonTwoAction(3)
                .rowheaderColor(-16579837)
                .rowHeaderTransparency(255)
                .rowHeight(mContext.getString(R.string.array_row_height_tall))
                .rowStyle(mContext.getString(R.string.array_day_date_row))
                .secondaryToolbar(true)
                .secondaryToolbarElements(mContext.getString(R.string.secondary_toolbar_elements_default))
                .skinElements(ListPreferenceMultiSelect.generateEncodedValue(new String[]{mContext.getString(R.string.array_header_background_value)}))
                .textSingleLine(false)
                .twoLineLayout(true)
                .topRowTodaysDate(false)
                .globalBullet(8)
                .rowheaderBackground(1)
                .useRowBackground(false)
                .build();

        theme.updatePreferences(mContext, mEditor);
        // Dark text over white rows at transparency 190, with dividers turned off, so no divider
        // colour is written.
        applyDarkText();
        mEditor.putInt(mContext.getString(R.string.row_background_colour_uri), Color.WHITE).commit();
        mEditor.putInt(mContext.getString(R.string.row_background_transparency_uri), 190).commit();
        mEditor.putBoolean(mContext.getString(R.string.use_row_divider_uri), false).commit();
    }

    /**
     * A custom dark-square skin with background index 9 in all three areas. Both toolbars are off,
     * rows are inline with today's date on top, and it is the only theme that uses the colorful
     * text theme.
     */
    private void buildMinimal() {
        PreferenceTheme.Builder builder = new PreferenceTheme.Builder();
        PreferenceTheme theme = builder.currentSkin(mContext.getString(R.string.array_skin_dark_square))
                .centerBackground(9)
                .footerBackground(9)
                .headerBackground(9)
                .customSkin(true)
                .fontSize(13)
                .primaryToolbar(false)
                .primaryToolbarElements(mContext.getString(R.string.primary_toolbar_elements_default))
                .rightButtonColor(-905969665)
                .rightButtonOne(true)
                .rightButtonOneAction(4)
                .rightButtonTransparency(255)
                .rightButtonTwo(true)
                .rightButtonTwoAction(3)
                .rowheaderColor(-234881024)
                .rowHeaderTransparency(225)
                .rowHeight(mContext.getString(R.string.array_row_height_standard))
                .rowStyle(mContext.getString(R.string.array_day_date_inline))
                .secondaryToolbar(false)
                .secondaryToolbarElements(mContext.getString(R.string.secondary_toolbar_elements_default))
                .skinElements(mContext.getString(R.string.disable_skin_elements_default))
                .textSingleLine(false)
                .twoLineLayout(false)
                .topRowTodaysDate(true)
                .globalBullet(7)
                .useRowBackground(true)
                .build();

        theme.updatePreferences(mContext, mEditor);
        applyColorfulText();
        mEditor.putInt(mContext.getString(R.string.row_background_colour_uri), Color.BLACK).commit();
        mEditor.putInt(mContext.getString(R.string.row_background_transparency_uri), 190).commit();
        mEditor.putBoolean(mContext.getString(R.string.use_row_divider_uri), true).commit();
        mEditor.putInt(mContext.getString(R.string.row_divider_color_uri), Color.BLACK).commit();
        mEditor.putInt(mContext.getString(R.string.row_divider_transparency_uri), DIVIDER_TRANSPARENCY).commit();
    }

    /**
     * Calls TextTheme with index 0 through the shared editor, and only when the text-theme flag is
     * set. Whether that call commits is left to TextTheme.
     */
    private void applyColorfulText() {
        if (mApplyTextTheme)
            TextTheme.applyTextTheme(mEditor, 0);
    }

    /**
     * Same as applyColorfulText, but passes index 1; used by the default and black-and-white
     * themes.
     */
    private void applyDarkText() {
        if (mApplyTextTheme)
            TextTheme.applyTextTheme(mEditor, 1);
    }

    /**
     * Same as applyColorfulText, but passes index 2; used by the large, bubbles-blue, nebula,
     * classic and G-chrome themes.
     */
    private void applyLightText() {
        if (mApplyTextTheme)
            TextTheme.applyTextTheme(mEditor, 2);
    }

    /**
     * Compares the key with each theme constant in turn and runs at most one build method. A key
     * that matches none of the eight branches writes nothing, and a null key throws
     * NullPointerException because equals is called on it. For example, "theme_classic" goes to
     * buildClassic.
     */
    public void applyTheme(String key) {
        if (key.equals(G_CHROME_THEME))
            buildGChrome();
        else if (key.equals(BLACK_AND_WHITE_THEME))
            buildBlackAndWhite();
        else if (key.equals(MINIMALIST_WITH_DATE_THEME))
            buildMinimal();
        else if (key.equals(NEBULA_THEME))
            buildNebula();
        else if (key.equals(CLASSIC_THEME))
            buildClassic();
        else if (key.equals(LARGE_THEME))
            buildLarge();
        else if (key.equals(DEFAULT_THEME))
            buildDefault();
        else if (key.equals(BUBBLES_BLUE_THEME))
            buildBubblesBlue();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The preference key is used directly as the theme id, so each theme preference must be
        // declared with a key equal to one of the constants above.
        String key = preference.getKey();
        // Runs synchronously on the calling thread, and every build method commits its writes
        // before returning.
        applyTheme(key);
        // Uses the preference's own context instead of mContext, and sets the toggle only after
        // applyTheme has returned, so it comes after that theme's commits.
        AgendaWidgetPreferenceHelper.setToggle(preference.getContext(), "should_refresh_layout", true);
        // Returns true to report the click as handled, and it does so even when the key matched no
        // theme and nothing was written.
        return true;
    }
}
