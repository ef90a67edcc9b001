/*
 * An abstract preference group that shows its child preferences in a dialog holding its own
 * ListView rather than on the parent screen. The constructors read the hideCheckbox and hidden
 * attributes from the XMLNS namespace, and subclasses supply the children in addPreferences, which
 * runs on attachment, on each bind and when a saved dialog is restored. A click opens the dialog
 * through showDialog, which binds a new list to the shared root adapter. Row clicks are routed
 * through onItemClick, and the dialog's open state survives instance saving through SavedState.
 * Protected helpers read default values from attributes into mDefaults and compute summary values
 * for common preference types.
 */
package com.evvefen.android.preference;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceGroupAdapter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.att.preference.colorpicker.ColorPickerPreference;
import com.belvelio.android.picker.NumberPickerPreference;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class PreferenceSet extends PreferenceGroup implements AdapterView.OnItemClickListener, DialogInterface.OnDismissListener, Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener  {

	/**
	 * Namespace under which the custom attributes (hideCheckbox, hidden and default values) are
	 * looked up.
	 */
	protected final static String XMLNS = "http://schemas.preferenceset.com/apk/res/android";

	/**
	 * The group's key as read at construction; shouldAddPreference prepends it to child keys.
	 */
	protected String mKeyPrefix;
	private ListAdapter mRootAdapter;

	/**
	 * Default values collected by the setDefault* attribute readers, keyed by the caller's key.
	 */
	protected Map<String, Object> mDefaults;

	private Dialog mDialog;
	private ListView mListView;

	/**
	 * Child keys, unprefixed and trimmed, that shouldAddPreference refuses to add.
	 */
	protected List<String> mHidden;

	private static final String TAG = "PreferenceSet";
	private boolean mHideCheckbox;

	public PreferenceSet(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	public PreferenceSet(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	private void init(AttributeSet attrs) {

		// parseBoolean returns false for a missing (null) attribute, so the checkbox layout is the
		// default.
		mHideCheckbox = Boolean.parseBoolean(attrs.getAttributeValue(XMLNS, "hideCheckbox"));

		mKeyPrefix = getKey();
		mDefaults = new HashMap<String, Object>();

		if(!mHideCheckbox) {
			setLayoutResource(R.layout.checked_text_preference_layout);
		} else {
			setLayoutResource(R.layout.text_preference_layout);
		}

		initAttrs(attrs);		
	}

	protected abstract void addPreferences();

	/**
	 * addPreferences can run many times (each bind calls this too), so subclasses depend on
	 * shouldAddPreference to avoid adding duplicates.
	 */
	protected void onAttachedToActivity() {
		super.onAttachedToActivity();
		addPreferences();
	}

	protected boolean shouldAddPreference(String key) {
		// The lookup uses the prefix and key joined with no separator: prefix "w5" and key "color"
		// look for "w5color", while the hidden check uses plain "color".
		return !mHidden.contains(key) && findPreference(mKeyPrefix + key) == null;
	}

	private void initHidden(String hidden) {
		mHidden = new ArrayList<String>();
		if(!TextUtils.isEmpty(hidden)) {
			// For example "a, b" becomes the two entries "a" and "b" after trimming.
			String []hiddenArr = hidden.split(",");
			for(int i = 0; i < hiddenArr.length; i++) {
				mHidden.add(hiddenArr[i].trim());
			}
		}		
	}

	protected void initAttrs(AttributeSet attrs) {
		initHidden(attrs.getAttributeValue(XMLNS, "hidden"));
	}

	@Override
	public boolean onPreferenceChange(Preference pref, Object newObj) {
		((PreferenceGroupAdapter)getRootAdapter()).notifyDataSetChanged();
		return true;
	}

	public ListAdapter getRootAdapter() {
		if (mRootAdapter == null) {
			mRootAdapter = onCreateRootAdapter();
		}
		// Runs on every call, so this group is registered as change listener on every item now in
		// the adapter, including items added after the adapter was created.
		for(int i = 0; i < mRootAdapter.getCount(); i++) {
			((Preference)mRootAdapter.getItem(i)).setOnPreferenceChangeListener(this);
		}

		return mRootAdapter;
	}

	protected ListAdapter onCreateRootAdapter() {
		return new PreferenceGroupAdapter(this);
	}

	public abstract void setDependencies();

	/**
	 * The listener and adapter are set before onAttachedToActivity adds the children.
	 */
	public void bind(ListView listView) {
		listView.setOnItemClickListener(this);
		listView.setAdapter(getRootAdapter());
		onAttachedToActivity();
	}

	protected void setPreferenceTitle(Preference pref, int resId) {
		pref.setTitle(getContext().getString(resId));
	}

	@Override
	protected void onClick() {

		Intent intent = getIntent();
		// The dialog opens only when no intent is set and there is at least one child.
		if (intent == null && getPreferenceCount() != 0) {
			showDialog(null);
		}
	}

	public boolean hideCheckbox() {
		return mHideCheckbox;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		boolean handled = false;
		if(!mHideCheckbox) {
			onClick();
			handled = true;
		} 
		return handled;
	}

	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		if (parent instanceof ListView) {
			// Header rows shift positions: with one header view, clicked position 3 maps to
			// adapter item 2.
			position -= ((ListView) parent).getHeaderViewsCount();
		}

		Object item = getRootAdapter().getItem(position);
		if (!(item instanceof Preference))
			return; // Not a preference (some random view)

		final Preference preference = (Preference) item;

		Preference.OnPreferenceClickListener onPreferenceClickListener = preference.getOnPreferenceClickListener();
		if (onPreferenceClickListener != null && onPreferenceClickListener.onPreferenceClick(preference))
			return; // The click has been handled

		// If preference is checkable, invert the current checked state
		if (preference instanceof CheckBoxPreference) {
			final CheckBoxPreference checkPref = (CheckBoxPreference) preference;
			boolean newValue = !checkPref.isChecked();
			checkPref.setChecked(newValue);
			// Relies on getRootAdapter having registered this group as the change listener for
			// every adapter item.
			preference.getOnPreferenceChangeListener().onPreferenceChange(preference, newValue);
		} else {
			// Preference.onClick() is not public, so call it through reflection
			try {
				// getDeclaredMethod finds the base declaration, and invoke still dispatches to the
				// subclass override. Failures are printed and the click is dropped.
				Method onClick = Preference.class.getDeclaredMethod("onClick");
				onClick.setAccessible(true);
				onClick.invoke(preference, null);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected boolean isOnSameScreenAsChildren() {
		// False makes the children count as a separate screen instead of being shown inline on the
		// parent.
		return false;
	}


	/**
	 * A non-empty stored value is returned as it stands, not mapped to its entry label; only the
	 * default goes through getArrayValue. A null pref gives "".
	 */
	protected String getSummaryFromListPreference(ListPreference pref, String def, int entries, int values) {
		String ret = "";

		if(pref != null) {
			String val = pref.getSharedPreferences().getString(pref.getKey(), def);
			if(!TextUtils.isEmpty(val)) {
				ret = val;
			} else {
				ret = getArrayValue(entries, values, def);						
			}				
		}

		return ret;
	}

	/**
	 * Returns the stored string, or def when the stored value is empty, or "" when def is null or
	 * pref is null.
	 */
	protected String getSummaryFromEditTextPreference(EditTextPreference pref, String def) {
		String ret = "";

		if(pref != null) {
			String val = pref.getSharedPreferences().getString(pref.getKey(), def);
			if(!TextUtils.isEmpty(val)) {
				ret = val;
			} else if(def != null) {
				ret = def;
			}				
		}

		return ret;
	}

	/**
	 * A stored 0 counts as unset and falls back to def, or -1 without one; a null pref also gives
	 * -1.
	 */
	protected int getSummaryFromColorPickerPreference(ColorPickerPreference pref, Integer def) {
		int ret = -1;
		if(pref != null) {
			if(pref.getValue() != 0) {
				ret = pref.getValue();
			} else {
				if(def != null) {
					ret = def;
				} else {
					ret = -1;
				}
			}
		}
		return ret;
	}

	protected int getSummaryFromNumberPickerPreference(NumberPickerPreference pref, Integer defVal) {
		// 13 is the fallback both for a null pref and for a 0 value with no default.
		int ret = 13;
		if(pref != null) {
			if(pref.getValue() != 0) {
				ret = pref.getValue();
			} else {
				if(defVal != null) {
					ret = defVal;
				} else {
					ret = 13;
				}
			}
		}
		return ret;
	}

	protected void setDefaultValue (Preference pref, Object valViaMap, Object defVal) {
		if(valViaMap != null) {
			pref.setDefaultValue(valViaMap);
		} else if (defVal != null) {
			pref.setDefaultValue(defVal);
		}
	}

	/**
	 * A valViaMap that is not an Integer fails the cast, and defVal is kept.
	 */
	protected void setDefaultIntValue (Preference pref, Object valViaMap, int defVal) {
		Integer value = defVal;
		if(valViaMap != null) {
			try {
				value = (Integer) valViaMap;
			} catch (ClassCastException e) {
			}
		}
		pref.setDefaultValue(value);
	}	

	protected void setDefaultBooleanValue (Preference pref, Object valViaMap, boolean defVal) {
		Boolean value = defVal;
		if(valViaMap != null) {
			try {
				value = (Boolean) valViaMap;
			} catch (ClassCastException e) {
			}
		}
		pref.setDefaultValue(value);
	}

	/**
	 * Maps val to the source entry at the same index, for example index ["s","m"], source
	 * ["Small","Medium"] and "m" give "Medium"; no match gives "". Source must be at least as long
	 * as index.
	 */
	protected String getArrayValue(int sourceArray, int indexArray, String val) {
		String[] index = getContext().getResources().getStringArray(indexArray);
		String[] source = getContext().getResources().getStringArray(sourceArray);
		String ret = "";
		for(int i = 0; i < index.length; i++) {
			if(index[i].equals(val)) {
				ret = source[i];
				break;
			}
		}

		return ret;
	}

	/**
	 * A resource reference wins over a literal value; def is stored in mDefaults even when the
	 * attribute is missing.
	 */
	protected boolean setDefaultBoolean(AttributeSet attrs, String key, String val, boolean def) {
		int resourceId = attrs.getAttributeResourceValue(XMLNS, val, 0);
		Boolean b = def;
		if(resourceId != 0) {
			b = getContext().getResources().getBoolean(resourceId);
		} else {
			String iVal = attrs.getAttributeValue(XMLNS, val);
			if(!TextUtils.isEmpty(iVal)) {
				b = Boolean.parseBoolean(iVal);	
			}				
		}
		mDefaults.put(key, b);
		return b;
	}

	/**
	 * Stores a value only when one is found; a non-numeric literal makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	protected void setDefaultInt(AttributeSet attrs, String key, String val) {
		//r: integer
		//v: int
		int resourceId = attrs.getAttributeResourceValue(XMLNS, val, 0);
		Integer i = null;
		if(resourceId != 0) {
			i = getContext().getResources().getInteger(resourceId);
		} else {
			String iVal = attrs.getAttributeValue(XMLNS, val);
			if(!TextUtils.isEmpty(iVal)) {
				i = Integer.parseInt(iVal);	
			}				
		}
		if(i != null) {
			mDefaults.put(key, i);
		}
	}

	/**
	 * Returns null when the attribute is absent and not a resource reference.
	 */
	protected String getStringFromAttr(AttributeSet attrs, String namespace, String val) {
		int resourceId = attrs.getAttributeResourceValue(namespace, val, 0);
		String string = "";
		if(resourceId != 0) {
			string = getContext().getResources().getString(resourceId);
		} else {
			string = attrs.getAttributeValue(namespace, val);
		}
		return string;
	}

	protected void setDefaultString(AttributeSet attrs, String key, String val) {
		int resourceId = attrs.getAttributeResourceValue(XMLNS, val, 0);
		String string = null;
		if(resourceId != 0) {
			string = getContext().getResources().getString(resourceId);
		} else {
			string = attrs.getAttributeValue(XMLNS, val);
		}
		// A missing attribute leaves mDefaults unchanged.
		if(string != null) {
			mDefaults.put(key, string);
		}
	}

	/**
	 * The parcel is written as an int flag then a bundle, and the Parcel constructor must read
	 * them in the same order.
	 */
	protected static class SavedState extends BaseSavedState {
		boolean isDialogShowing;
		Bundle dialogBundle;

		public SavedState(Parcel source) {
			super(source);
			isDialogShowing = source.readInt() == 1;
			dialogBundle = source.readBundle();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeInt(isDialogShowing ? 1 : 0);
			dest.writeBundle(dialogBundle);
		}

		public SavedState(Parcelable superState) {
			super(superState);
		}

		@SuppressWarnings("unused")
		public static final Parcelable.Creator<SavedState> CREATOR =
				new Parcelable.Creator<SavedState>() {
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}

	private void showDialog(Bundle state) {
		Context context = getContext();

		// The previous list lets go of the shared root adapter before a new list is bound to it.
		if(mListView != null) {
			mListView.setAdapter(null);
		}
		mListView = new ListView(context);
		// bind also calls onAttachedToActivity, so addPreferences runs again for each opening.
		bind(mListView);

		CharSequence title = getTitle();
		Dialog dialog = mDialog = new Dialog(context, R.style.PreferenceSetDialog);
		if (TextUtils.isEmpty(title)) {
			// requestFeature has to come before setContentView, which follows below.
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		} else {
			dialog.setTitle(title);
		}

		mListView.setCacheColorHint(0);
		dialog.setContentView(mListView);
		dialog.setOnDismissListener(this);

		if (state != null) {
			dialog.onRestoreInstanceState(state);
		}

		dialog.show();
	}

	/**
	 * Clearing mDialog here makes onSaveInstanceState skip saving once the dialog is closed.
	 */
	public void onDismiss(DialogInterface dialog) {
		mDialog = null;
	}

	public Dialog getDialog() {
		return mDialog;
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		final Parcelable superState = super.onSaveInstanceState();
		final Dialog dialog = mDialog;
		// Dialog state is saved only while it is showing; otherwise the base state is returned
		// unchanged.
		if (dialog == null || !dialog.isShowing()) {
			return superState;
		}

		final SavedState myState = new SavedState(superState);
		myState.isDialogShowing = true;
		myState.dialogBundle = dialog.onSaveInstanceState();

		// Dismissed after its state is captured; onRestoreInstanceState later opens a new dialog
		// from the saved bundle.
		mDialog.dismiss();
		return myState;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// The exact class check sends any other state type, including subclasses of SavedState, to
		// the base class.
		if (state == null || !state.getClass().equals(SavedState.class)) {
			// Didn't save state for us in onSaveInstanceState
			super.onRestoreInstanceState(state);
			return;
		}

		SavedState myState = (SavedState) state;
		super.onRestoreInstanceState(myState.getSuperState());
		if (myState.isDialogShowing) {
			// The children are added before the dialog is rebuilt so that the restored list has
			// rows.
			addPreferences();
			showDialog(myState.dialogBundle);
		}
	}

}
