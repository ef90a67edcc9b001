/*
 * A deprecated concrete activity started by startGenericPreferenceActivity. Its preferences name
 * and XML resource arrive as intent extras, which the base class's onCreate reads and applies,
 * adding the resource named by EXTRA_PREFERENCE_RESOURCE.
 */
package com.evvefen.android.preference.activity;

import android.os.Bundle;

import com.evvefen.android.preference.SharedPreferencesManager;

@Deprecated
public class GenericPreferenceActivity extends AbstractBasePreferenceActivity{
	
	private static final String TAG = "GenericPreferenceActivity";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		Bundle extras = getIntent().getExtras();
		boolean fromResources = false;
		
		if (extras == null
				|| !extras.containsKey(SharedPreferencesManager.EXTRA_PREFERENCE_RESOURCE)) {
			fromResources = false;
		}
		if (fromResources) {
			int textFormatResourcesId = getResources().getIdentifier(extras.getString(SharedPreferencesManager.EXTRA_PREFERENCE_RESOURCE), "xml", getPackageName());
			addPreferencesFromResource(textFormatResourcesId);
		}
		
		
	}

}
