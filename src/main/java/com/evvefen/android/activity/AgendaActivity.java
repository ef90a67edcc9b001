/*
 * Hosts the agenda screen in a fragment container and chooses its content from the launching
 * intent. The theme preference is applied before super.onCreate, and the action bar shows today's
 * weekday and date. A create-shortcut action returns a shortcut intent and finishes at once; the
 * choose-event action shows the picker; date rows in the extras show a single-day view; otherwise
 * the full agenda is shown. Fragments are added only on a fresh start.
 */
package com.evvefen.android.activity;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.evvefen.android.Actions;
import com.evvefen.android.domain.DateRow;
import com.evvefen.android.util.AAPreferenceUtils;

import java.util.List;

/**
 * Activity for QuickAgenda.
 */
public class AgendaActivity extends SherlockFragmentActivity {

    private static final String TAG = "AgendaActivity";

    public static final String EXTRA_DATEROWS = "com.evvefen.android.agenda.DATEROWS";

    public static final String EXTRA_PROVIDER_ID = "com.evvefen.android.agenda.EXTRA_PROVIDER_ID";

    public static final String EXTRA_DAY = "com.evvefen.android.agenda.EXTRA_DAY";

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        final SharedPreferences mPrefs = AAPreferenceUtils
                .getAgendaPreferences(AgendaActivity.this);

        // setTheme has to come before super.onCreate and setContentView to take effect; "holo" is
        // also the default, and any other stored value selects the non-holo theme.
        final String theme = mPrefs.getString(
                getString(R.string.agendaactivity_theme_uri), "holo");
        if (theme.equals("holo")) {
            setTheme(R.style.Theme_QuickAgenda_Holo);
        } else {
            setTheme(R.style.Theme_QuickAgenda);
        }
        
        super.onCreate(savedInstanceState);

        setContentView(R.layout.agendaactivity_activity_agenda);

        long dateMillis = System.currentTimeMillis();
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setTitle(
                DateUtils.formatDateTime(this, dateMillis,
                        DateUtils.FORMAT_SHOW_WEEKDAY));
        getSupportActionBar().setSubtitle(
                DateUtils.formatDateTime(
                        this,
                        dateMillis,
                        DateUtils.FORMAT_SHOW_YEAR
                                | DateUtils.FORMAT_SHOW_DATE));

        final Intent intent = getIntent();
        final Bundle metaExtras = intent.getExtras();

        List<DateRow> rows = null;
        // day stays -1 when no rows are passed; when rows are present without EXTRA_DAY, getInt
        // returns 0.
        int day = -1;
        if (metaExtras != null
                && metaExtras.containsKey(AgendaActivity.EXTRA_DATEROWS)) {
            rows = metaExtras
                    .getParcelableArrayList(AgendaActivity.EXTRA_DATEROWS);
            day = metaExtras.getInt(EXTRA_DAY);

        }

        boolean chooseEvent = false;
        final String action = intent.getAction();
        // An empty or missing action skips both checks and falls through to the rows test and the
        // default fragment.
        if (!TextUtils.isEmpty(action)) {
            if (Intent.ACTION_CREATE_SHORTCUT.equals(intent.getAction())) {
                setupShortcut();

                // Finishing right after setting the result hands the shortcut back to the caller
                // without showing the agenda.
                finish();
                return;
            } else if (intent.getAction().equals(Actions.ACTION_CHOOSE_EVENT)) {
                chooseEvent = true;
            }
        }

        // On recreation the fragment manager restores the fragment already in the container;
        // adding here as well would place a second one in it.
        if (savedInstanceState == null) {
            Fragment agendaFragment;
            // The choose-event action wins over passed date rows, so an intent carrying both shows
            // the picker.
            if (chooseEvent) {
                agendaFragment = AgendaPickerFragment.getInstance();
                final FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                        .beginTransaction();
                fragmentTransaction.add(R.id.fragment_container,
                        agendaFragment);
                fragmentTransaction.commit();
            } else if (rows != null) {
            

                agendaFragment = SingleDayAgendaFragment.getInstance(rows, day);
                final FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                        .beginTransaction();
                fragmentTransaction.add(R.id.fragment_container,
                        agendaFragment);
                fragmentTransaction.commit();

            } else {
           
                agendaFragment = AgendaFragment.getInstance();
                final FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                        .beginTransaction();
                fragmentTransaction.add(R.id.fragment_container,
                        agendaFragment);
                fragmentTransaction.commit();
            }
        }
    }

    private void setupShortcut() {

        final Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
        // The shortcut reopens this class with ACTION_MAIN, which matches neither action checked
        // in onCreate, so with no date rows it shows the full agenda.
        shortcutIntent.setClassName(this, this.getClass().getName());
        shortcutIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);

        final Intent intent = new Intent();
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                getString(R.string.shortcut_name));

        final Parcelable iconResource = Intent.ShortcutIconResource
                .fromContext(this, R.drawable.shortcut_icon);
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);

        setResult(RESULT_OK, intent);
    }

}
