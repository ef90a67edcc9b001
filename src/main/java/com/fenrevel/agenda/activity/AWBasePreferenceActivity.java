/*
 * Base class for the widget's preference screens. On creation it tiles a stripe background under
 * the action bars on older platforms, builds the ActivityHelper used for localizing and for action
 * bar setup, and fills an overflow submenu with global toggle, application settings, clear,
 * import, export and about actions. initPreferences decides whether the screen edits the
 * per-widget store or the global one, based on the per-widget useGlobal flag. Subclasses supply
 * restartActivity, which runs after the global flag is toggled so the screen reopens against the
 * newly chosen store.
 */
package com.fenrevel.agenda.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.evvefen.android.agenda.ActivityHelper;
import com.evvefen.android.preference.SharedPreferencesManager;
import com.evvefen.android.preference.activity.AbstractBasePreferenceActivity;
import com.fenrevel.agenda.R;
import com.fenrevel.agenda.activity.compatibility.ApplicationSettingsActivity;
import com.fenrevel.agenda.preference.AgendaWidgetPreferenceHelper;
import com.fenrevel.agenda.util.AWPreferenceUtils;

public abstract class AWBasePreferenceActivity extends AbstractBasePreferenceActivity {

    private static final String TAG = "AWBasePreferenceActivity";

    protected ActivityHelper mActivityHelper;
    private boolean mPlusVersion = false;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate. mActivityHelper is assigned inside initActionBar, and
        // onCreateOptionsMenu and appSettingsClick both use it, so a subclass that overrides
        // initActionBar with an empty body leaves it null and must not rely on the base menu.
        initActionBar();
    }

    protected void initActionBar() {
        ActionBar mActionBar = getSupportActionBar();
        // Below API 14 the stripe bitmap is set to REPEAT on both axes so it tiles rather than
        // stretches, and the main and split bars each get their own loaded drawable.
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            BitmapDrawable mBg = (BitmapDrawable) getResources().getDrawable(R.drawable.ab_stripe_repeat);
            mBg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            mActionBar.setBackgroundDrawable(mBg);

            BitmapDrawable mBgSplit = (BitmapDrawable) getResources().getDrawable(R.drawable.ab_stripe_repeat);
            mBgSplit.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            mActionBar.setSplitBackgroundDrawable(mBgSplit);
        }

        mActivityHelper = new ActivityHelper(this, getLocalizer());

        // Uses the preference set name, so every screen for the same widget sets up its bar from
        // the same name.
        mActivityHelper.initSupportActionBar(getSupportActionBar(), getPreferencesName());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        // The submenu has id 0 and order 5. Its items appear in the order they are added below,
        // each bound to one of the listener fields.
        SubMenu widgetMenu = menu.addSubMenu(Menu.NONE, 0, 5, mActivityHelper.localize(R.string.actionbar_menu_title));
        MenuItem s = widgetMenu.add(mActivityHelper.localize(R.string.actionbar_global_title));
        // The check mark is read from the stored flag only while the menu is built. globalClick
        // restarts the activity, so the rebuilt menu picks up the toggled value.
        s.setOnMenuItemClickListener(globalClick).setCheckable(true).setChecked(AgendaWidgetPreferenceHelper.useGlobal(this, getPreferencesName()));
        widgetMenu.add(mActivityHelper.localize(R.string.screen_application_title)).setOnMenuItemClickListener(appSettingsClick);
        widgetMenu.add(mActivityHelper.localize(R.string.clear_preferences_title)).setOnMenuItemClickListener(clearClick);
        widgetMenu.add(mActivityHelper.localize(R.string.actionbar_import_title)).setOnMenuItemClickListener(importClick);
        widgetMenu.add(mActivityHelper.localize(R.string.actionbar_export_title)).setOnMenuItemClickListener(exportClick);
        widgetMenu.add(mActivityHelper.localize(R.string.about_title)).setOnMenuItemClickListener(aboutClick);

        // getItem returns the submenu's own entry in the bar; it gets the overflow icon and is
        // always shown, so the actions stay reachable as a single button.
        MenuItem subMenu = widgetMenu.getItem();

        subMenu.setIcon(R.drawable.ic_menu_moreoverflow);
        subMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    protected boolean plusVersion(){
        return mPlusVersion;
    }

    /**
     * Called by globalClick after the flag changes, so that initPreferences runs again and the
     * screen binds to the other store.
     */
    protected abstract void restartActivity();

    MenuItem.OnMenuItemClickListener exportClick = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            Intent i = new Intent(getApplicationContext(), ExportPreferencesActivity.class);
            // The preference set name goes under the extra key the import and export screens read,
            // so both work on the same set this screen edits.
            i.putExtra("com.evvefen.android.preference.PREFERENCE_NAME", getPreferencesName());
            startActivity(i);
            return true;
        }
    };

    MenuItem.OnMenuItemClickListener importClick = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            Intent i = new Intent(getApplicationContext(), ImportPreferencesActivity.class);
            i.putExtra("com.evvefen.android.preference.PREFERENCE_NAME", getPreferencesName());
            startActivity(i);
            return true;
        }
    };

    MenuItem.OnMenuItemClickListener clearClick = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Clears whichever store getPreferences() returns, which is the global one when
            // initPreferences switched to it.
            AWPreferenceUtils.clearPreferences(AWBasePreferenceActivity.this, getPreferences());
            return true;
        }
    };

    MenuItem.OnMenuItemClickListener globalClick = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            // The toggle comes before the restart so that the new instance's initPreferences
            // already sees the changed flag.
            AgendaWidgetPreferenceHelper.toggleGlobal(AWBasePreferenceActivity.this, getPreferencesName());
            restartActivity();
            return true;
        }
    };

    MenuItem.OnMenuItemClickListener aboutClick = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            Intent i = new Intent(getApplicationContext(), AboutActivity.class);
            startActivity(i);
            return true;
        }
    };


    MenuItem.OnMenuItemClickListener appSettingsClick = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            // Opens the application settings screen for this preference set through the helper,
            // using the same translations package that getLanguagePackage returns.
            mActivityHelper.startSpecificGenericPreferenceActivity(getPreferencesName(), ApplicationSettingsActivity.class, R.string.resource_application, false, "com.evvefen.android.agenda.agendawidgettranslations");
            return true;
        }
    };

    @Override
    protected void startGenericPreferenceActivity(int res, String languagePackage){
        // The resource is sent as its name string, obtained from getString(res).
        // AWGenericPreferenceActivity compares that string, for example against
        // "prefs_refresh_aw". The language package extra is added only when it is non-null.
        Intent settings = new Intent(this, AWGenericPreferenceActivity.class);
        settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if( languagePackage != null )
            settings.putExtra("com.evvefen.android.preference.EXTRA_LANGUAGE_PACKAGE", languagePackage);
        settings.putExtra("com.evvefen.android.preference.PREFERENCE_NAME", getPreferencesName());
        settings.putExtra("com.fenrevel.agenda.activity.preference.EXTRA_PREFERENCE_RESOURCE", getString(res));
        startActivity(settings);
    }
    @Override
    protected String getLanguagePackage(){
        return "com.evvefen.android.agenda.agendawidgettranslations";
    }
    @Override
    protected SharedPreferences initPreferences(){
        // The per-widget store is read first, because the useGlobal flag lives there. If the flag
        // is set, the global store replaces it, and the global_preferences_uri marker is committed
        // as true into that global store. Example: a widget whose store has the flag set gets the
        // global store back, now holding the marker.
        SharedPreferences result = SharedPreferencesManager.preferences(this, getPreferencesName());
        if( AgendaWidgetPreferenceHelper.useGlobal(result) ){
            result = SharedPreferencesManager.globalPreferences(this);
            result.edit().putBoolean(getString(R.string.global_preferences_uri), true).commit();
        }
        return result;
    }
}
