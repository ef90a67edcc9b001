/*
 * Runs a two-screen setup flow for a widget: an intro screen with exit and next buttons, then a
 * screen for choosing calendar providers. The widget id comes from the launching intent, and
 * provider choices are read from and written to the "global" preferences. The selection screen
 * lists the providers available on the device. It pre-checks those whose ordinal appears in the
 * stored value, or the first one when nothing usable is stored. Next encodes the checked ordinals,
 * stores them and finishes with RESULT_OK, while back returns to the intro.
 */
package com.evvefen.android.agenda.activity;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evvefen.android.agenda.R;
import com.evvefen.android.preference.SharedPreferencesManager;
import com.evvefen.android.provider.calendar.CalendarProvider;
import com.evvefen.android.provider.calendar.CalendarUtils;
import com.threefiftynice.android.preference.ListPreferenceMultiSelect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CalendarWizardActivity extends Activity {
    @SuppressWarnings("unused")
    private static final String TAG = CalendarWizardActivity.class.getSimpleName();

    /**
     * Screen identifiers; setScreenContent only compares against CALENDAR_WIZARD when choosing a
     * layout, so any other value gets the provider layout.
     */
    final int CALENDAR_WIZARD = 0;
    final int CONTENT_PROVIDERS = 1;
    /**
     * Stays 0 when the intent has no extras, and becomes INVALID_APPWIDGET_ID when the extras lack
     * the key.
     */
    int mAppWidgetId;
    
    SharedPreferences mPreferences;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        final Bundle extras = intent.getExtras();
        if (extras != null) {
           mAppWidgetId = extras.getInt(
                   AppWidgetManager.EXTRA_APPWIDGET_ID, 
                   AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        mPreferences = SharedPreferencesManager.getSharedPreferencesManager()
            .getSharedPreferences(getApplicationContext(), "global");
        setScreenContent(CALENDAR_WIZARD);
    }
    
    private void setScreenContent(int screen) {
        // The whole content view is replaced on each switch, so each screen setter must look up
        // its views again and re-register its listeners.
        setContentView(screen == CALENDAR_WIZARD ? R.layout.wizard_intro : R.layout.wizard_select_applications);
        switch (screen) {
        case CALENDAR_WIZARD:
            setIntroScreenContent();
            break;
        case CONTENT_PROVIDERS:
            setSelectContentProvidersScreenContent();
            break;         
        }
    }

	private void setIntroScreenContent() {
    	final String introText = getString(R.string.intro_text);
    	final TextView textView = (TextView) findViewById(R.id.intro_text);
        textView.setText(Html.fromHtml(introText));
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        final Button exitButton = (Button) findViewById(R.id.exit);
        exitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // We tell the system that the user cancelled
                // the configure activity, so that (once placed),
                // the widget can delete itself.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        
        final Button nextButton = (Button) findViewById(R.id.next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_OK); // Result needs to be set so the calling activity knows how to proceed
                setScreenContent(CONTENT_PROVIDERS);
            }
        });

    }

    private void setSelectContentProvidersScreenContent() {
        final List<CalendarProvider> available = 
                CalendarUtils.getAvailableCalendarProviders(getApplicationContext());
        final String[] providerNames = new String[available.size()];
        // Defaults to an empty string when no providers have been stored yet.
        final String currentValue = mPreferences.getString(getString(R.string.select_calendar_providers_uri), "");
        List<String> currentValues = new ArrayList<String>();
        final String[] preferenceValues = ListPreferenceMultiSelect.parseStoredValue(currentValue);
        if (preferenceValues != null) {
            currentValues = Arrays.asList(preferenceValues);
        }
        // TODO This may be better retrieved as an ArrayList, but then additional referencing
        // would be required to pass our check mechanism. Or, why not a SparseArray to be used
        // with ListView.setItemChecked()?
        int[] currentPreferenceValues = null; 
        // The array is allocated only when stored values exist and the first one is not null;
        // otherwise it stays null and the first provider is checked by default.
        if (!currentValues.isEmpty() && currentValues.get(0) != null) {
            currentPreferenceValues = new int[currentValues.size()];
        }
        int currentPreferenceValueCount = 0;
        for (int i = 0; i < available.size(); i++) {
            providerNames[i] = available.get(i).getTitle();
            // Check if the preferences have this currently selected, if so support it so we
            // can check it.
            if (currentValues.contains(String.valueOf(available.get(i).ordinal()))) {
                // The list position is recorded, not the ordinal. For example, available ordinals
                // [1, 3] and stored ["3"] record position 1, which is what setItemChecked expects.
                currentPreferenceValues[currentPreferenceValueCount] = i;
                currentPreferenceValueCount++;
            }
        }
        
        final Button backButton = (Button) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setScreenContent(CALENDAR_WIZARD);
            }
        });
        
        final Button nextButton = (Button) findViewById(R.id.next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ListView listView = (ListView) findViewById(R.id.select_applications);
                SparseBooleanArray checked = listView.getCheckedItemPositions();
                // The sparse array can also hold positions set to false, so only the first
                // selectedCount slots are filled.
                String[] selected = new String[checked.size()];
                int selectedCount = 0;
                // Entries are stored by list position, so read key and value per entry
                for (int i = 0; i < checked.size(); i++) {
                    if (checked.valueAt(i)) {
                        // keyAt returns a list position, which maps back through available to the
                        // provider ordinal, because the adapter was built in the same order.
                        selected[selectedCount] = String.valueOf(available.get(checked.keyAt(i)).ordinal());
                        selectedCount++;
                    }
                }
                String newPreferenceValue = "";
                // If no provider is checked, an empty string is stored.
                if (selectedCount > 0) {
                    newPreferenceValue = ListPreferenceMultiSelect.generateEncodedValue(selected);
                }
                SharedPreferences.Editor editor = SharedPreferencesManager.getSharedPreferencesManager()
                        .getSharedPreferences(getApplicationContext(), "global").edit();
                editor.putString(getString(R.string.select_calendar_providers_uri), newPreferenceValue);
                editor.commit();
                setResult(RESULT_OK);
                finish();
            }
        });
        
        // With no providers, the prompt is replaced and next is disabled, so back is the only way
        // forward.
        if (providerNames.length == 0) {
            final TextView promptText = (TextView) findViewById(R.id.select_text);
            promptText.setText(R.string.no_applications);
            nextButton.setEnabled(false);
        } else {
            final ListView listView = (ListView) findViewById(R.id.select_applications);
            listView.setAdapter(new ArrayAdapter<CharSequence>(CalendarWizardActivity.this,
                    R.layout.provider, providerNames));
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            // If a selection was found based on preferences, support it; otherwise, select
            // the first provider.
            if (currentPreferenceValues != null) {
                // The loop is bounded by the match count rather than the array length, since
                // stored values for providers that are no longer available leave unused slots.
                for (int j = 0; j < currentPreferenceValueCount; j++) {
                    listView.setItemChecked(currentPreferenceValues[j], true);
                }
            } else { 
                listView.setItemChecked(0, true);
            }
        }
    }
}
