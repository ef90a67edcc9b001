/*
 * Builds the task settings screen in code. addPreferences first picks which SharedPreferences file
 * the screen writes to, from the independent-tasks flag in this widget's own preferences. It then
 * adds that flag as a checkbox, followed by one category per task provider, each with an on/off
 * switch and, where the provider has a tag key, a multi-select tag list. Changing the flag writes
 * it straight to the widget's preferences and calls restartActivity, so the screen is rebuilt
 * against the other file.
 */
package com.evvefen.android.activity;

import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;

import com.evvefen.android.agenda.util.PreferenceUtils;
import com.evvefen.android.preference.SharedPreferencesManager;
import com.evvefen.android.preference.activity.AbstractBasePreferenceActivity;
import com.evvefen.android.provider.task.R;
import com.evvefen.android.provider.task.TaskProvider;
import com.evvefen.android.provider.task.TaskProviderServiceFactory;
import com.evvefen.android.provider.task.TaskProviderUtils;
import com.threefiftynice.android.preference.ListPreferenceMultiSelect;

import java.util.Map;
import java.util.TreeMap;

/**
 * Which task applications add their tasks, and from which of their lists (tags): one switch and
 * one tag list per task application, and "independent tasks", which restarts the screen on the
 * preferences it then uses.
 */
public abstract class TaskSettingsActivity extends AbstractBasePreferenceActivity {

    /**
     * The switches go where RowLoader reads them: to this widget's preferences when its tasks are
     * independent, else to the shared ones (-9).
     */
    @Override
    protected void addPreferences() {
        super.addPreferences();
        // instance is the widget's own preferences file, named by getPreferencesName. The
        // independent flag is always read from and written to it, whichever file the rest of the
        // screen uses.
        final SharedPreferences instance = SharedPreferencesManager.getSharedPreferencesManager()
                .getSharedPreferences(this, getPreferencesName());
        boolean independent = PreferenceUtils.useIndependentTasks(this, instance);
        // Without independent tasks, the manager is pointed at the app's default preferences, so
        // every switch and tag list created afterwards persists there. This must happen before
        // createPreferenceScreen and before any preference is added.
        if (!independent) {
            getPreferenceManager().setSharedPreferencesName(PreferenceManager.getDefaultSharedPreferencesName(this));
        }
        setPreferenceScreen(getPreferenceManager().createPreferenceScreen(this));
        CheckBoxPreference independentTasks = new CheckBoxPreference(this);
        independentTasks.setKey(getString(R.string.independent_tasks_uri));
        independentTasks.setTitle(R.string.independent_tasks_title);
        // Not persistent, so the manager never writes the flag into the file chosen above, which
        // may be the shared one; the listener writes it to the widget's file instead.
        independentTasks.setPersistent(false);
        independentTasks.setChecked(independent);
        independentTasks.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // commit writes synchronously, so the new flag is stored before restartActivity
                // makes addPreferences read it again.
                instance.edit().putBoolean(preference.getKey(), (Boolean) newValue).commit();
                restartActivity();
                // Returning true lets the checkbox show its new state.
                return true;
            }
        });
        getPreferenceScreen().addPreference(independentTasks);

        // Sorted by preference key, so the screen keeps one order.
        for (Map.Entry<String, TaskProvider> entry : new TreeMap<String, TaskProvider>(
                TaskProviderUtils.getTaskProviderMap()).entrySet()) {
            TaskProvider provider = entry.getValue();
            PreferenceCategory category = new PreferenceCategory(this);
            category.setTitle(provider.name());
            getPreferenceScreen().addPreference(category);
            CheckBoxPreference use = new CheckBoxPreference(this);
            // The provider map's key doubles as the switch's preference key.
            use.setKey(entry.getKey());
            use.setTitle(R.string.use_task_application_title);
            category.addPreference(use);
            // Providers without a tag preference key get only the switch.
            if (TaskProviderUtils.getTaskTagPreferenceKey(provider) != null) {
                category.addPreference(createTagListPreference(provider));
            }
        }
    }

    /**
     * The lists of the task application: its tags' names, stored by id, and "no tag".
     */
    protected Preference createTagListPreference(TaskProvider provider) {
        // Reads tags through the file the manager now uses, which is the shared one unless tasks
        // are independent.
        SharedPreferences preferences = getPreferenceManager().getSharedPreferences();
        Map<String, String> tags = TaskProviderServiceFactory.getTaskProviderService(this, preferences, provider)
                .getTaskTags();
        // One extra slot holds the "no tag" entry at index 0; with no tags the arrays hold only
        // that entry.
        CharSequence[] entries = new CharSequence[tags.size() + 1];
        CharSequence[] values = new CharSequence[tags.size() + 1];
        entries[0] = getString(R.string.no_tag_title);
        values[0] = getString(R.string.no_tag);
        int i = 1;
        for (Map.Entry<String, String> tag : tags.entrySet()) {
            // entries hold the shown names and values the tag ids at the same index. i advances
            // only after both are set, so the first tag lands at index 1.
            values[i] = tag.getKey();
            entries[i++] = tag.getValue();
        }
        ListPreferenceMultiSelect tagList = new ListPreferenceMultiSelect(this);
        tagList.setKey(TaskProviderUtils.getTaskTagPreferenceKey(provider));
        tagList.setTitle(R.string.task_tags_title);
        tagList.setEntries(entries);
        tagList.setEntryValues(values);
        return tagList;
    }

    /**
     * Called after the independent flag changes; subclasses must restart so that addPreferences
     * runs again against the newly chosen preferences file.
     */
    protected abstract void restartActivity();
}
