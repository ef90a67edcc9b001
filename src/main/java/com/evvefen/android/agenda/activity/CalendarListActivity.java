/*
 * Shows the calendar list layout under a localized action bar, using an optional language-package
 * extra to build the localizer. A toast hint appears on each creation, and the action bar's home
 * item closes the screen.
 */
package com.evvefen.android.agenda.activity;

import android.os.Bundle;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.evvefen.android.agenda.ActivityHelper;
import com.evvefen.android.agenda.R;
import com.evvefen.android.preference.localization.PreferenceLocalizer;
import com.evvefen.android.preference.util.LocalizationUtils;

public class CalendarListActivity extends SherlockFragmentActivity 
{
	ActivityHelper mActivityHelper;
	String mLanguagePackage;
	
	private PreferenceLocalizer mLocalizer;
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState); 
        
        // Stays empty when there are no extras; if extras exist without the key, Bundle.getString
        // yields null instead.
        mLanguagePackage = "";
        
        Bundle extras = getIntent().getExtras();
        if (extras != null) 
        {
        	mLanguagePackage = extras.getString("com.evvefen.android.preference.EXTRA_LANGUAGE_PACKAGE");
        }
        
        setContentView(R.layout.activity_calendar_list);
        mLocalizer = LocalizationUtils.initializeLocalizer(getApplicationContext(), mLanguagePackage);
        mActivityHelper = new ActivityHelper(this, mLocalizer);
        mActivityHelper.initSupportActionBar(getSupportActionBar(), null);
        Toast.makeText(this, R.string.change_colors, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Home only finishes the activity; the event is still passed to the superclass.
        switch(item.getItemId()) {
        case android.R.id.home:
            finish();
            break;
        }
        return super.onMenuItemSelected(featureId, item);
    }

}
