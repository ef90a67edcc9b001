package com.evvefen.android.agenda.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.evvefen.android.agenda.R;
import com.evvefen.android.preference.CheckablePreferenceSet;
import com.evvefen.android.preference.TextFormat;

/**
 * Preference set of EditTextPreferences for a text format. This creates all the appropriate
 * preference keys based on the key prefix and properly saves and loads them. All the Text 
 * preferences should have the prefix then the title of the preference to make it unique 
 * compared to other preference groups.
 */

public class TextFormatPreferenceSet extends CheckablePreferenceSet {

	private final static String TAG = "TextFormatPreferenceSet";
	// Some constants for using in this preference screen
	
	public static final String TITLE_WILDCARD = "%t";

	public static final String AGE_WILDCARD = "%a";
	
	public static final String CUSTOM_LABEL_WILDCARD = "%c";

	/**
	 * Appended to a key stem to form each stored setting, e.g. stem "event_text" gives
	 * "event_text_suffix".
	 */
	public static final String SUFFIX_KEY = "_suffix";
	
	public static final String PREFIX_KEY = "_prefix";
	
	public static final String PARENTHESES_KEY = "_parentheses";

	/**
	 * A space comes before the title, so text produced by the preceding parts stays separated from
	 * it.
	 */
	public static final String SUFFIX_DEFAULT = " " + TITLE_WILDCARD;

	public static final String PARENTHESES_DEFAULT = "(" + AGE_WILDCARD + ")";

	
	/*
	 * The preference interface has this format:
	 * 
	 * format: [prefix] [(age)] [suffix]
	 */
	EditTextPreference parenthesesEditText;

	EditTextPreference suffixEditText;

	EditTextPreference prefixEditText;

	private float mDensity = 0.0f;

	/**
	 * Dialog message shown in each edit text dialog.
	 */

	String message;

	public TextFormatPreferenceSet(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		// The set itself is keyed by the bare prefix. Its child fields are keyed by the prefix
		// plus a suffix key.
		setKey(mKeyPrefix);
		
	}

	private void init() {
		mDensity = getContext().getResources().getDisplayMetrics().density;
		setOnPreferenceClickListener(this);
	}

	/**
	 * Set up the attributes so we don't need to use setters/getters.
	 * 
	 * Most of it has to do with getting everything set for the dialog and
	 * titles/text
	 */
	@Override
	protected void initAttrs(AttributeSet attrs) {
		super.initAttrs(attrs);
		
		
		// Read from the android namespace, so the standard dialogMessage attribute in the XML is
		// used.
		message = getStringFromAttr(attrs, "http://schemas.android.com/apk/res/android",
				"dialogMessage");
		
		// Defaults are stored under the same suffix keys that initEditTextPreference later looks
		// up in mDefaults.
		setDefaultString(attrs, PREFIX_KEY, "prefixDefaultValue");
		setDefaultString(attrs, PARENTHESES_KEY, "parenthesesDefaultValue");
		setDefaultString(attrs, SUFFIX_KEY, "suffixDefaultValue");

	}

	/**
	 * Create a lightweight EditTextPreference object that is actually an
	 * editText dialog in a popup
	 */
	private void initEditTextPreference(EditTextPreference pref,
			String prefKey, int titleId) {

		setPreferenceTitle(pref, titleId);

		pref.setKey(mKeyPrefix + prefKey);
		// A missing message or default becomes an empty string.
		pref.setDialogMessage(message == null ? "" : message);
		pref.setDefaultValue(mDefaults.get(prefKey) == null ? ""
				: mDefaults.get(prefKey));

		addPreference(pref);

	}

	@Override
	public void setDependencies() {

	}

	/**
	 * Main function that executes on initialize. It creates the 3 preferences
	 * and initializes them at their respective objects.
	 * 
	 * After this is done it sets the summaries of everything for statuses
	 */

	@Override
	protected void addPreferences() {

		// get all the edit text preferences
		initializePreferences();
	
		setSummaries();
	}
	
	

	/**
	 * Get the preferences initialized and have them inserted into the screen
	 * correctly.
	 * 
	 */
	private void initializePreferences() {

		// Each field is created only when shouldAddPreference allows it. Fields that are skipped
		// stay null.
		if (shouldAddPreference(PREFIX_KEY)) {
			prefixEditText = new EditTextPreference(getContext());
			initEditTextPreference(prefixEditText, PREFIX_KEY, R.string.prefix);
		}

		if (shouldAddPreference(PARENTHESES_KEY)) {
			parenthesesEditText = new EditTextPreference(getContext());
			initEditTextPreference(parenthesesEditText, PARENTHESES_KEY,
					R.string.parentheses);
		}

		if (shouldAddPreference(SUFFIX_KEY)) {
			suffixEditText = new EditTextPreference(getContext());
			initEditTextPreference(suffixEditText, SUFFIX_KEY, R.string.suffix);
		}
	}

	/**
	 * Set the summaries for all the text preferences. This allows the user to
	 * know what the settings for the text format are.
	 */
	private void setSummaries() {

		String prefix = null;
		String parentheses = null;
		String suffix = null;

		// Empty stored text shows the XML default in the summary rather than a blank.
		if (prefixEditText == null || TextUtils.isEmpty(prefixEditText.getText()))
			prefix = (String) mDefaults.get(PREFIX_KEY);
		else
			prefix = prefixEditText.getText();

		if (parenthesesEditText == null || TextUtils.isEmpty(parenthesesEditText.getText()))
			parentheses = (String) mDefaults.get(PARENTHESES_KEY);
		else
			parentheses = parenthesesEditText.getText();

		if (suffixEditText == null || TextUtils.isEmpty(suffixEditText.getText()))
			suffix = (String) mDefaults.get(SUFFIX_KEY);
		else
			suffix = suffixEditText.getText();

		if (prefixEditText != null)
			setSummary(prefixEditText, getSummaryFromEditTextPreference(
					prefixEditText, prefix));
		if (parenthesesEditText != null)
			setSummary(parenthesesEditText, getSummaryFromEditTextPreference(
					parenthesesEditText, parentheses));
		if (suffixEditText != null)
			setSummary(suffixEditText, getSummaryFromEditTextPreference(
					suffixEditText, suffix));

	}

	protected void setSummary(Preference preference, Object newValue) {
		if (null != preference) {
			// String.valueOf turns a null value into "null" instead of throwing.
			preference.setSummary("Current value " + String.valueOf(newValue));
		}
	}

	@Override
	protected void onAttachedToActivity() {
		super.onAttachedToActivity();

	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// The summary shows the new value at once. The superclass return value decides whether the
		// change is kept.
		setSummary(preference, newValue);
		return super.onPreferenceChange(preference, newValue);

	}
	
	
	/**
	 * Saved values win. The fields of fmt are used only for keys never saved. E.g. key
	 * "event_text" reads "event_text_prefix", "event_text_parentheses" and "event_text_suffix".
	 */
	public static String buildFormattedString(SharedPreferences prefs, TextFormat fmt, String key, String age, String title) {
		
		TextFormat textFormatValues = new TextFormat.Builder()
				.prefix(prefs.getString(key + PREFIX_KEY, fmt.prefix))
				.parentheses(prefs.getString(key + PARENTHESES_KEY, fmt.parentheses))
				.suffix(prefs.getString(key + SUFFIX_KEY, fmt.suffix))
				.build();
		return buildString(textFormatValues, age, title);
	}
	
	/**
	 * Builds the text from the prefix, parentheses and suffix, replacing the
	 * age and title wildcards. The parentheses part is only added when the age
	 * is not blank.
	 * 
	 * @param textFormatValues
	 * @param age
	 * @param title
	 * @return the formatted text
	 */
	public static String buildString(TextFormat textFormatValues, String age, String title) {
		// age, title and all three parts must be non-null. Each part replaces age before title, so
		// an age containing "%t" is then replaced by the title. Example: prefix "", parentheses
		// "(%a)", suffix " %t", age "30", title "Party" gives "(30) Party". An age of "  " drops
		// the parentheses and gives " Party".
		StringBuilder strBuild = new StringBuilder();

		
		// prefixed in front
		strBuild.append(textFormatValues.prefix.replace(AGE_WILDCARD, age)
							.replace(TITLE_WILDCARD, title));

		// if the age contents are not blank, then add them in
		if (!TextUtils.isEmpty(age.trim())) {
			// parenthesis in middle
			strBuild.append(textFormatValues.parentheses.replace(AGE_WILDCARD, age)
									.replace(TITLE_WILDCARD, title));

			
		}
		
		// suffix at end
		strBuild.append(textFormatValues.suffix.replace(AGE_WILDCARD, age)
							.replace(TITLE_WILDCARD, title));
		
		return strBuild.toString();

	}
}
