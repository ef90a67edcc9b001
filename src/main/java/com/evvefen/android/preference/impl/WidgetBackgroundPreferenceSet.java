/*
 * Builds the widget-background preference group, with every stored key being this group's own key
 * plus a fixed suffix, and switches the group's items on and off by the chosen background mode.
 * The constructor stores the widget dimensions and then runs initializePreferences, which creates
 * and adds every item, picks a starting mode and wires the listeners. Picking a mode calls
 * setModeDependencies, which enables only the items that mode uses. The gallery item starts an
 * image picker that crops to the widget size and writes a PNG into an external image-cache folder.
 * setDependencies is separate from construction and links the corner-amount slider to the
 * round-corner checkbox.
 */
package com.evvefen.android.preference.impl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.widget.BaseAdapter;

import com.att.preference.colorpicker.ColorPickerPreference;
import com.evvefen.android.Dimensions;
import com.evvefen.android.preference.IntegerListPreference;
import com.evvefen.android.preference.PreferenceSet;
import com.evvefen.android.preference.R;
import com.hlidskialf.android.preference.SingleSeekBarPreference;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public class WidgetBackgroundPreferenceSet extends PreferenceSet {
    public static final String BACKGROUND_SKIN_KEY = "_background_skin";
    public static final String BACKGROUND_COLOR_KEY = "_background_color";
    public static final String BACKGROUND_ENABLED_KEY = "_background_enabled";
    public static final String MODE_SKIN = "skin";
    public static final String MODE_COLORS = "color";
    public static final String MODE_GALLERY = "gallery";
    public static final String MODE_SKIN_AND_COLOR = "skin_And_color";
    public static final String BACKGROUND_MODE_KEY = "_background_mode";

    private static final String TAG = WidgetBackgroundPreferenceSet.class.getSimpleName();
    protected ColorPickerPreference backgroundColor;
    protected CheckBoxPreference embossBackground;
    protected Preference fromGallery;
    protected PreferenceScreen preferenceScreen;
    protected CheckBoxPreference useRoundCorners;
    protected SingleSeekBarPreference roundCornerAmount;
    protected CheckBoxPreference backgroundEnabled;
    protected ListPreference backgroundMode;
    protected IntegerListPreference skinSelection;

    public static final String FROM_GALLERY_KEY = "_from_gallery";
    public static final String USE_ROUND_CORNERS_KEY = "_use_round_corners_background";
    public static final String EMBOSS_BACKGROUND_KEY = "_use_emboss_background";
    public static final String ROUND_CORNER_AMOUNT_KEY = "_background_round_amount";

    /**
     * Widget size in pixels, read when the gallery item is clicked: it sets the crop size and is
     * part of the output file name.
     */
    private final Dimensions dimensions;

    public WidgetBackgroundPreferenceSet(Context context, AttributeSet attrs, Map<String, Object> previousPreferences, final Dimensions dimensions) {
        super(context, attrs);
        // Stored before initializePreferences runs, because the gallery click listener created
        // there reads this field.
        this.dimensions = dimensions;
        initializePreferences(previousPreferences);
    }

    protected void initializePreferences(Map<String, Object> previousPreferences) {
        skinSelection = new IntegerListPreference(getContext());
        // Prefixing each suffix with getKey() keeps the stored values of two groups with different
        // keys apart.
        skinSelection.setKey(getKey() + BACKGROUND_SKIN_KEY);
        skinSelection.setDefaultValue(String.valueOf(4));
        skinSelection.setTitle(R.string.pref_background_skin_title);
        skinSelection.setSummary(R.string.pref_background_skin_summary);
        skinSelection.setEntries(R.array.array_background_skin_entries);
        skinSelection.setEntryValues(R.array.array_background_skin_values);
        skinSelection.setOrder(0);

        backgroundMode = new ListPreference(getContext());
        backgroundMode.setKey(getKey() + BACKGROUND_MODE_KEY);
        backgroundMode.setDefaultValue(MODE_COLORS);
        backgroundMode.setTitle(R.string.pref_background_mode_title);
        backgroundMode.setEntries(R.array.array_background_mode_entries);
        // Entry values are fixed here, so the labels in array_background_mode_entries must follow
        // the same order: skin, gallery, color, skin and color.
        backgroundMode.setEntryValues(new String[]{MODE_SKIN, MODE_GALLERY, MODE_COLORS, MODE_SKIN_AND_COLOR});
        backgroundMode.setOrder(0);


        backgroundColor = new ColorPickerPreference(getContext());
        backgroundColor.setTitle(R.string.pref_background_color_title);
        backgroundColor.setKey(getKey() + BACKGROUND_COLOR_KEY);
        backgroundColor.setOrder(5);
        backgroundColor.setAlphaSliderEnabled(true);
        // A color change only asks the root adapter to redraw the list, so the new swatch shows.
        // preferenceScreen is not assigned in this class, so the refresh happens only when
        // something else sets it.
        backgroundColor.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (preferenceScreen != null) {
                    ((BaseAdapter) preferenceScreen.getRootAdapter()).notifyDataSetChanged();
                }
                // Returning true lets the new color be saved.
                return true;
            }
        });

        embossBackground = new CheckBoxPreference(getContext());
        embossBackground.setDefaultValue(false);
        embossBackground.setTitle(R.string.pref_use_emboss_for_background_title);
        embossBackground.setKey(getKey() + EMBOSS_BACKGROUND_KEY);
        embossBackground.setOrder(7);

        useRoundCorners = new CheckBoxPreference(getContext());
        useRoundCorners.setDefaultValue(false);
        useRoundCorners.setTitle(R.string.pref_use_round_corners_for_background_title);
        useRoundCorners.setKey(getKey() + USE_ROUND_CORNERS_KEY);
        useRoundCorners.setOrder(9);

        roundCornerAmount = new SingleSeekBarPreference(getContext(), null);
        roundCornerAmount.setTitle(R.string.pref_background_corner_rounding_amount_title);
        // The slider runs from 0 to 20 and starts at 10.
        roundCornerAmount.setDefault(10);
        roundCornerAmount.setMax(20);
        roundCornerAmount.setKey(getKey() + ROUND_CORNER_AMOUNT_KEY);
        roundCornerAmount.setOrder(10);


        backgroundEnabled = new CheckBoxPreference(getContext());
        backgroundEnabled.setDefaultValue(true);
        backgroundEnabled.setTitle(R.string.pref_background_enabled_string);
        backgroundEnabled.setKey(getKey() + BACKGROUND_ENABLED_KEY);
        backgroundEnabled.setOrder(2);

        fromGallery = new Preference(getContext());
        fromGallery.setTitle(R.string.pref_from_gallery_title);
        fromGallery.setSummary(R.string.pref_from_gallery_summary);
        fromGallery.setKey(getKey() + FROM_GALLERY_KEY);
        fromGallery.setOrder(3);

        this.addPreference(skinSelection);
        this.addPreference(backgroundMode);
        this.addPreference(backgroundColor);
        this.addPreference(embossBackground);
        this.addPreference(useRoundCorners);
        this.addPreference(roundCornerAmount);
        this.addPreference(backgroundEnabled);
        this.addPreference(fromGallery);

        // Chooses the starting mode in turn: the value already stored under the prefixed key, then
        // previousPreferences under the bare BACKGROUND_MODE_KEY suffix, then MODE_SKIN. The
        // fallback here is MODE_SKIN while the declared default is MODE_COLORS.
        // previousPreferences must be non-null whenever no value is stored.
        if (backgroundMode.getValue() != null) {
            backgroundMode.setSummary(getFormattedModeSummary(backgroundMode.getValue()));
            setModeDependencies(backgroundMode.getValue());
        } else if (previousPreferences.get(BACKGROUND_MODE_KEY) != null) {
            backgroundMode.setSummary(getFormattedModeSummary((String) previousPreferences.get(BACKGROUND_MODE_KEY)));
            setModeDependencies((String) previousPreferences.get(BACKGROUND_MODE_KEY));
        } else {
            backgroundMode.setSummary(getFormattedModeSummary(MODE_SKIN));
            setModeDependencies(MODE_SKIN);
        }

        // Added after the starting setup, so that setup does not go through this listener. On a
        // change only the enabled states are updated; the summary keeps the label order it was
        // given at construction.
        backgroundMode.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String value = (String) newValue;
                setModeDependencies(value);
                return true;
            }
        });

        fromGallery.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent;
                // Asks for any image with ACTION_GET_CONTENT. The crop extras below ask the picker
                // to crop and save the result.
                intent = new Intent(Intent.ACTION_GET_CONTENT, null);
                intent.setType("image/*");
                // NEW_TASK is needed because getContext() need not be an Activity, and starting an
                // activity from a non-Activity context needs this flag.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("crop", "true");
                // When external storage is not mounted writable, nothing starts and the click does
                // nothing.
                if (canWriteToSD()) {
                    // The file name is the key, then dimensions.toString(), then ".png", so each
                    // group and size gets its own file and choosing again overwrites it.
                    File applicationPath = new File(getExternalImageCache(getContext()), getKey().concat(dimensions.toString()).concat(".png"));
                    try {
                        // createNewFile returns false if the file already exists. An IOException
                        // is only printed, and the intent is still sent.
                        applicationPath.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    intent.putExtra("outputX", dimensions.width);
                    intent.putExtra("outputY", dimensions.height);
                    // The aspect ratio equals the output size, so the crop frame matches the
                    // widget exactly.
                    intent.putExtra("aspectX", dimensions.width);
                    intent.putExtra("aspectY", dimensions.height);
                    intent.putExtra("scale", true);
                    // With return-data false and EXTRA_OUTPUT set, the image goes to the file
                    // instead of coming back in the result intent.
                    intent.putExtra("return-data", false);

                    intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());

                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(applicationPath));
                    getContext().startActivity(intent);
                }
                // No result is handled here; the written file is how the image gets back.
                // Returning false leaves the click unmarked as handled.
                return false;
            }
        });
    }

    private File getExternalImageCache(Context context) {
        // Gives <external storage>/Android/data/<package>/files/.imagecache and creates the
        // folders if they are missing; the mkdirs result is not checked.
        File externalCache = new File(getExternalStoragePath(context).getAbsolutePath().concat(File.separator).concat(".imagecache"));
        if (!externalCache.exists()) {
            externalCache.mkdirs();
        }
        return externalCache;
    }

    private File getExternalStoragePath(Context context) {
        File extSdCard = Environment.getExternalStorageDirectory();
        // Builds the app's external files path by hand from the package name; the path ends with a
        // separator.
        File applicationPath = new File(extSdCard.getAbsolutePath().concat(File.separator + "Android" + File.separator + "data" + File.separator + context.getPackageName() + File.separator + "files" + File.separator));
        if (!applicationPath.exists()) {
            applicationPath.mkdirs();
        }
        return applicationPath;
    }

    /**
     * Only MEDIA_MOUNTED counts as writable, so a read-only mount returns false.
     */
    private boolean canWriteToSD() {
        boolean mExternalStorageWriteable = false;

        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            mExternalStorageWriteable = true;
        } else {
            // Something else is wrong. It may be one of many other states, but all we need
            //  to know is we can neither read nor write
            mExternalStorageWriteable = false;
        }
        return mExternalStorageWriteable;
    }

    /**
     * Enables the items the mode uses: skin turns on only the skin list; gallery turns on the
     * gallery item, color and round corners; skin and color turns on the skin list and color. Any
     * other value, MODE_COLORS included, turns on emboss, color and round corners. The corner
     * slider is not set here; its state follows its dependency on useRoundCorners. A null value
     * throws.
     */
    public void setModeDependencies(String newValue) {
        if (newValue.equals(MODE_SKIN)) {
            embossBackground.setEnabled(false);
            backgroundColor.setEnabled(false);
            useRoundCorners.setEnabled(false);
            fromGallery.setEnabled(false);
            skinSelection.setEnabled(true);
        } else if (newValue.equals(MODE_GALLERY)) {
            fromGallery.setEnabled(true);
            embossBackground.setEnabled(false);
            backgroundColor.setEnabled(true);
            useRoundCorners.setEnabled(true);
            skinSelection.setEnabled(false);
        } else if (newValue.equals(MODE_SKIN_AND_COLOR)) {
            embossBackground.setEnabled(false);
            backgroundColor.setEnabled(true);
            useRoundCorners.setEnabled(false);
            fromGallery.setEnabled(false);
            skinSelection.setEnabled(true);
        } else {
            fromGallery.setEnabled(false);
            skinSelection.setEnabled(false);
            embossBackground.setEnabled(true);
            backgroundColor.setEnabled(true);
            useRoundCorners.setEnabled(true);
        }
    }

    /**
     * Fills the summary format with four mode labels, with the current mode's label first. For
     * MODE_GALLERY the order is gallery, color, skin, skin and color. Any value that is not skin,
     * gallery or color is treated as skin and color.
     */
    private String getFormattedModeSummary(String currentValue) {
        String summary = getContext().getString(R.string.pref_background_mode_summary);
        String one, two, three, four;
        if (currentValue.equals(MODE_SKIN)) {
            one = getContext().getString(R.string.skin);
            two = getContext().getString(R.string.gallery);
            three = getContext().getString(R.string.color);
            four = getContext().getString(R.string.skin_and_color);
        } else if (currentValue.equals(MODE_GALLERY)) {
            one = getContext().getString(R.string.gallery);
            two = getContext().getString(R.string.color);
            three = getContext().getString(R.string.skin);
            four = getContext().getString(R.string.skin_and_color);
        } else if (currentValue.equals(MODE_COLORS)) {
            one = getContext().getString(R.string.color);
            two = getContext().getString(R.string.gallery);
            three = getContext().getString(R.string.skin);
            four = getContext().getString(R.string.skin_and_color);
        } else {
            one = getContext().getString(R.string.skin_and_color);
            two = getContext().getString(R.string.gallery);
            three = getContext().getString(R.string.color);
            four = getContext().getString(R.string.skin);
        }
        return String.format(summary, one, two, three, four);
    }

    /**
     * Left empty because initializePreferences already adds every item.
     */
    protected void addPreferences() {
        // Nothing to do here
    }

    /**
     * Greys out the slider whenever the round-corner checkbox is off. It is kept out of the
     * constructor, so the caller decides when to link them.
     */
    public void setDependencies() {
        roundCornerAmount.setDependency(useRoundCorners.getKey());
    }
}
