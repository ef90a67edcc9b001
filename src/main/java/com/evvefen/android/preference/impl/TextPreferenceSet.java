/*
 * Builds a group of text formatting sub-preferences (style, typeface, color, size and single line)
 * under one checkable set. Each child is keyed by mKeyPrefix plus a suffix constant and is created
 * only when shouldAddPreference allows that suffix. Each also gets an explicit order and is seeded
 * from the mDefaults map together with a constant fallback. initAttrs reads default values from
 * XML attributes under the same suffixes, and addPreferences creates the children and then writes
 * their summaries from those defaults. onPreferenceChange rewrites a child's summary whenever its
 * value changes.
 */
package com.evvefen.android.preference.impl;

import android.content.Context;
import android.graphics.Color;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.util.AttributeSet;

import com.att.preference.colorpicker.ColorPickerPreference;
import com.evvefen.android.preference.CheckablePreferenceSet;
import com.evvefen.android.preference.R;
import com.belvelio.android.picker.NumberPickerPreference;

@SuppressWarnings("deprecation")
public class TextPreferenceSet extends CheckablePreferenceSet {
	public static final String TYPEFACE_KEY = "_type";
	protected static final int SIZE_DEFAULT = 13;
	protected static final String HIDDEN_DEFAULT = "";
	protected static final String TYPEFACE_DEFAULT = "sans_serif";
	protected static final String STYLE_DEFAULT = "0";
	protected static final boolean SINGLE_LINE_DEFAULT = true;
	protected static final int COLOR_DEFAULT = Color.WHITE;
	public static final String STYLE_KEY = "_style";
	public static final String COLOR_KEY = "_color";
	public static final String SIZE_KEY = "_size";
	public static final String SINGLE_LINE_KEY = "_single_line";
	protected NumberPickerPreference size;
	protected ListPreference typeface;
	protected ListPreference style;
	protected ColorPickerPreference color;
	protected CheckBoxPreference singleLine;
	/**
	 * Typeface values; TYPEFACE_DEFAULT equals TYPEFACE_SANS_SERIF.
	 */
	public static final String TYPEFACE_MONOSPACE = "monospace";
	public static final String TYPEFACE_SANS_SERIF = "sans_serif";
	public static final String TYPEFACE_SERIF = "serif";
	/**
	 * Style codes are kept as strings; STYLE_DEFAULT "0" equals NORMAL.
	 */
	public static final String NORMAL = "0";
	public static final String BOLD = "1";
	public static final String BOLD_ITALIC = "2";
	public static final String ITALIC = "3";
	private static final String TAG = "TextPreferenceSet";
	/**
	 * Holds the single-line default that setDefaultBoolean returns in initAttrs, with
	 * SINGLE_LINE_DEFAULT (true) passed as its fallback.
	 */
	boolean mSingleLine;
	
	@Override
	public CharSequence getTitle() {
		return super.getTitle();
	}
	
	public TextPreferenceSet(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
		// The set's own key is the bare prefix, so child keys such as mKeyPrefix + "_size" extend
		// it.
		setKey(mKeyPrefix);
		setOrderingAsAdded(true);
	}
	
	@Override
	protected void initAttrs(AttributeSet attrs) {
		super.initAttrs(attrs);
		// Each call pairs a key suffix with the XML attribute naming its default, e.g.
		// "sizeDefaultValue" for SIZE_KEY.
		mSingleLine = setDefaultBoolean(attrs, SINGLE_LINE_KEY,"singleLineDefaultValue",SINGLE_LINE_DEFAULT);
		setDefaultString(attrs, STYLE_KEY, "styleDefaultValue");
		setDefaultString(attrs, TYPEFACE_KEY, "typefaceDefaultValue");
		setDefaultInt(attrs, SIZE_KEY, "sizeDefaultValue");
		setDefaultInt(attrs,COLOR_KEY, "colorDefaultValue");
	}
	
	private void init() {
		setOnPreferenceClickListener(this);
	}
	
	@Override
	protected void addPreferences() 
	{
		// The children must exist before setSummaries hands them to setSummary; a child that was
		// never added stays null and setSummary skips it.
		initializePreferences();
		setSummaries();
	}
	/**
	 * Summaries start from the mDefaults entries, not from stored values; typeface falls back to
	 * TYPEFACE_DEFAULT and style to STYLE_DEFAULT.
	 */
	protected void setSummaries() {
		setSummary(typeface,getSummaryFromListPreference(
				typeface,(mDefaults.get(TYPEFACE_KEY)!=null)?(String)mDefaults.get(TYPEFACE_KEY):TYPEFACE_DEFAULT,R.array.array_font_typeface_values,R.array.array_font_typeface_entries));
		setSummary(style,getSummaryFromListPreference(
				style,(mDefaults.get(STYLE_KEY)!=null)?(String)mDefaults.get(STYLE_KEY):STYLE_DEFAULT,R.array.array_font_style_values,R.array.array_font_style_entries));
		// Size and color defaults are cast to Integer straight from mDefaults, with no constant
		// fallback unlike typeface and style.
		setSummary(size,getSummaryFromNumberPickerPreference(size,(Integer)mDefaults.get(SIZE_KEY)));
		setSummary(color,getSummaryFromColorPickerPreference(color,(Integer)mDefaults.get(COLOR_KEY)));
	}
	
	protected void setSummary(Preference preference, Object currentValue) {
		 if(preference!=null) {
			String title = getContext().getString(R.string.current_value) + " ";
			String currentValueToString=null;
			// The branch is chosen by key suffix, so it works for any prefix; typeface and style
			// values go to getArrayValue with their entries and values arrays, and any other key,
			// such as size, is printed with String.valueOf.
			if(preference.getKey().endsWith(TYPEFACE_KEY))
			{
				currentValueToString=getArrayValue(R.array.array_font_typeface_entries,R.array.array_font_typeface_values, (String)currentValue);
			}
			else if(preference.getKey().endsWith(STYLE_KEY))
			{
				currentValueToString=getArrayValue(R.array.array_font_style_entries,R.array.array_font_style_values, (String)currentValue);
			}
			else if(preference.getKey().endsWith(COLOR_KEY))
			{
				int color = (Integer) currentValue;
				String mHexCode;
			    // Color.alpha returns a value from 0 to 255, so this branch formats all eight hex
			    // digits: white gives "#FFFFFFFF" and 0xFF336699 gives "#FF336699".
			    if ((Color.alpha(color)>=0  ) && (Color.alpha(color)<=255  ))
			    	mHexCode = String.format("#%08X", (0xFFFFFFFF & color));
			    else 
			    	mHexCode = String.format("#%06X", (0xFFFFFF & color));
			    currentValueToString = mHexCode;
			}
			else
				currentValueToString=String.valueOf(currentValue);
			
			// For example, a size of 13 yields the current_value string, a space, then "13".
			preference.setSummary(title + currentValueToString);
			// Disabling and then re-enabling always leaves the preference enabled.
			preference.setEnabled(false);
			preference.setEnabled(true);
		}
	}
	@Override
	protected void onAttachedToActivity() {
		super.onAttachedToActivity();
	}
	private void initializePreferences() 
	{
		// Orders 2, 3, 5, 9 and 25 place size, color, typeface, style and single line in that
		// sequence, whatever order they are created in.
		if(shouldAddPreference(STYLE_KEY))
			initStyle();
		if(shouldAddPreference(TYPEFACE_KEY))
			initTypeface();
		if(shouldAddPreference(COLOR_KEY))
			initColor();
		if(shouldAddPreference(SIZE_KEY))
			initSize();
		if(shouldAddPreference(SINGLE_LINE_KEY))
			initSingleLine();
	}
	
	protected void initSize() {
		size = new NumberPickerPreference(getContext(),1,30);
		setPreferenceTitle(size, R.string.pref_font_size_title);		
		size.setKey(mKeyPrefix+SIZE_KEY);
		size.setOrder(2);
		// SIZE_DEFAULT (13) is passed alongside any configured default from mDefaults.
		setDefaultIntValue(size,(mDefaults.get(SIZE_KEY)),SIZE_DEFAULT);
		addPreference(size);
	}
	private void initColor() {
		color = new ColorPickerPreference(getContext());
		setPreferenceTitle(color,R.string.color);
		color.setKey(mKeyPrefix+COLOR_KEY);
		color.setOrder(3);
		
		color.setAlphaSliderEnabled(false);
		setDefaultIntValue(color,(mDefaults.get(COLOR_KEY)),COLOR_DEFAULT);
		addPreference(color);
	}
	private void initTypeface() {
		typeface = new ListPreference(getContext());
		setPreferenceTitle(typeface,R.string.pref_font_typeface_title);
		typeface.setKey(mKeyPrefix+TYPEFACE_KEY);
		typeface.setEntries(R.array.array_font_typeface_entries);
		typeface.setEntryValues(R.array.array_font_typeface_values);
		typeface.setOrder(5);
		setDefaultValue(typeface,(mDefaults.get(TYPEFACE_KEY)),TYPEFACE_DEFAULT);
		addPreference(typeface);
		
		
	}
	private void initStyle() {
		style = new ListPreference(getContext());
		setPreferenceTitle(style,R.string.pref_font_style_title);
		style.setKey(mKeyPrefix+STYLE_KEY);
		style.setEntries(R.array.array_font_style_entries);
		style.setEntryValues(R.array.array_font_style_values);
		style.setOrder(9);
		setDefaultValue(style,(mDefaults.get(STYLE_KEY)),STYLE_DEFAULT);
		addPreference(style);
	}
	private void initSingleLine() {
		singleLine = new CheckBoxPreference(getContext());
		setPreferenceTitle(singleLine,R.string.pref_single_line_title);
		singleLine.setKey(mKeyPrefix+SINGLE_LINE_KEY);
		singleLine.setSummary(R.string.single_line_summary);
		singleLine.setOrder(25);
		setDefaultBooleanValue(singleLine,mDefaults.get(SINGLE_LINE_KEY),SINGLE_LINE_DEFAULT);
		addPreference(singleLine);
		
		
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// The summary is rewritten with the new value before the parent handler runs, and the
		// parent's result is returned unchanged.
		setSummary(preference,newValue);
		return super.onPreferenceChange(preference, newValue);
	}
	@Override
	public void setDependencies() {
	}
	
	
}
