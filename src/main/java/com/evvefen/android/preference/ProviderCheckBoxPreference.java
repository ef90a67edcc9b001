/*
 * A checkbox preference that enables or disables an app component through the package manager each
 * time it is clicked. The component is named by the widgetName attribute in the preference XML. At
 * construction the preference greys itself out if any app widget instances of that component
 * already exist, so it cannot be toggled while such widgets are placed.
 */
package com.evvefen.android.preference;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

public class ProviderCheckBoxPreference extends CheckBoxPreference{

	private String mWidgetName;

	/**
	 * Stays null when the preference is constructed without attributes, which makes onClick skip
	 * applyState.
	 */
	ComponentName cn;
	private static final String XMLNS = "http://schemas.evvefen.com/apk/res/android";
	
	public ProviderCheckBoxPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		if (attrs == null)
			return;
		mWidgetName = attrs.getAttributeValue(XMLNS, "widgetName");
		cn = new ComponentName(getContext(), mWidgetName);
		int[] appWidgetIds = AppWidgetManager.getInstance(getContext())
				.getAppWidgetIds(cn);
		if (appWidgetIds.length > 0) {
			setEnabled(false);
		}
	}
	
	public ProviderCheckBoxPreference(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.checkBoxPreferenceStyle);
	}

	public ProviderCheckBoxPreference(Context context) {
		this(context, null);
	}
	
	@Override
	protected void onClick() {
		super.onClick();
		// super.onClick has already toggled the checked state, so the new value is what gets
		// applied.
		if (cn != null)
			applyState(getContext(), cn, super.isChecked());
	}
	
	/**
	 * DONT_KILL_APP keeps the running process alive when the component state changes.
	 */
	public static void applyState(final Context context, 
            final ComponentName receiverComponent, boolean enabled) {
		if (enabled)
			context.getApplicationContext().getPackageManager().setComponentEnabledSetting(receiverComponent,
					PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
					PackageManager.DONT_KILL_APP);
		else
			context.getApplicationContext().getPackageManager().setComponentEnabledSetting(receiverComponent,
					PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
					PackageManager.DONT_KILL_APP);
	}

}
