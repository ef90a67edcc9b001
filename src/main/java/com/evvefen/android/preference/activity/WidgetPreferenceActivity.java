/*
 * Preference screen that shows a live sample of an app widget beside its settings and redraws the
 * sample whenever a preference changes. onCreate allocates a sample widget id from an
 * AppWidgetHost. onStart starts listening and creates a fresh host view for the subclass's
 * provider. Between onResume and onPause a change listener is registered, and it posts a new
 * RemoteViews from updateAppWidget onto that view. Nested PreferenceScreens are shown inline in
 * the same list instead of in dialogs. A stack of screens and scroll positions lets the back key
 * return to the parent screen where it was left.
 */
package com.evvefen.android.preference.activity;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RemoteViews;

import com.evvefen.android.preference.R;

import java.util.Stack;

@SuppressLint("NewApi")
public abstract class WidgetPreferenceActivity extends PreferenceActivity
		implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Id of the widget being configured, read from EXTRA_APPWIDGET_ID; it stays 0 when no extras
	 * were passed.
	 */
	int mAppWidgetId;
	
	/**
	 * Id allocated only for the preview view, separate from the widget being configured.
	 */
	int mSampleAppWidgetId;

	AppWidgetHost host;
	AppWidgetHostView hostView;
	
	/**
	 * Each entry records the screen that was showing, and its first visible list position, before
	 * a nested screen was opened.
	 */
	Stack<PositionedPreferenceScreen> mScreens;
	
	
	private static final String TAG = "WidgetPreferenceActivity";
	

	
	public static final String SAMPLE_CONTENT_URI = "content://com.fenrevel.agenda/samplewidget";

	
    LinearLayout container;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
    	if (extras != null) {
    		mAppWidgetId = extras.getInt(
    				AppWidgetManager.EXTRA_APPWIDGET_ID, 
    				AppWidgetManager.INVALID_APPWIDGET_ID);
    	}
        setContentView(R.layout.appearance_settings);
        mScreens = new Stack<PositionedPreferenceScreen>();
        host = new AppWidgetHost(this, 0);
        mSampleAppWidgetId = host.allocateAppWidgetId();
        container = (LinearLayout) findViewById(R.id.widget_container);
        
    }

    @Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
    	
		// Posted to the host view's queue. hostView is set in onStart, which runs before onResume
		// registers this listener.
		hostView.post(new Runnable() {
			public void run() {
				hostView.updateAppWidget(updateAppWidget());
			}
		});

		
	}
    
    @Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		super.onPreferenceTreeClick(preferenceScreen, preference);
		
		if (preference instanceof PreferenceScreen){
			// Saves the parent screen with its scroll position, then dismisses the dialog the
			// framework opened and binds the nested screen into this activity's own list. The
			// method returns false after super has already handled the click.
			int position = getListView().getFirstVisiblePosition();
			mScreens.push(new PositionedPreferenceScreen(preferenceScreen, position));
			((PreferenceScreen) preference).getDialog().dismiss();
			((PreferenceScreen) preference).bind((ListView) findViewById(android.R.id.list));
		}			
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// With no nested screens on the stack, back behaves normally and can finish the
			// activity; otherwise the parent screen is rebound and scrolled to its saved position.
			if (mScreens.empty()){
				result = super.onKeyDown(keyCode, event);
			} else {
				PositionedPreferenceScreen positionedPreferenceScreen = mScreens.pop();
				positionedPreferenceScreen.mPreferenceScreen.bind((ListView) findViewById(android.R.id.list));
				getListView().setSelection(positionedPreferenceScreen.mPosition);
				result = true;
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		
		return result;
	}

	@Override
	protected void onStart() {
		super.onStart();
		host.startListening();
		// Each start rebuilds the preview view, so returning from the background shows a fresh
		// one.
		addAppWidget();
	}

	@Override
	protected void onStop() {
		super.onStop();

	}
	protected Uri getSampleUri() {
		// Appends the configured widget id to the sample URI; for example, id 12 gives a URI
		// ending in "/12".
		return ContentUris.withAppendedId(Uri.parse(SAMPLE_CONTENT_URI), mAppWidgetId);
	}

	protected abstract RemoteViews updateAppWidget();
	
	protected abstract AppWidgetProviderInfo getProvider();
	

	protected void addAppWidget() {
		// Removes the previous view first, so repeated onStart calls do not stack previews in the
		// container.
		if (hostView != null) {
			container.removeView(hostView);
		}
        hostView = host.createView(this, mSampleAppWidgetId, getProvider());
		container.addView(hostView);
		hostView.updateAppWidget(updateAppWidget());
        
	}
	
	/**
	 * Frees the sample id and stops the host listening; after this, the sample id can no longer
	 * back a view.
	 */
	protected void removeAppWidget() {
		host.deleteAppWidgetId(mSampleAppWidgetId);
		host.stopListening();
		
	}
	
	@Override
    protected void onResume() {
    	super.onResume();
		// Registration is paired with the unregistration in onPause, so the preview only updates
		// while the activity is in front.
		getPreferenceScreen().getSharedPreferences()
			.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
    	super.onPause();
		getPreferenceScreen().getSharedPreferences()
			.unregisterOnSharedPreferenceChangeListener(this);
    }
    

	
	/**
	 * Sets the preview's content directly to a RemoteViews supplied by the caller, instead of one
	 * from updateAppWidget.
	 */
	protected void forceUpdate(RemoteViews remoteView) {
		hostView.updateAppWidget(remoteView);
	}
	
    private class PositionedPreferenceScreen {
    	PreferenceScreen mPreferenceScreen;
    	int mPosition;
    	
    	public PositionedPreferenceScreen(PreferenceScreen screen, int position) {
    		mPreferenceScreen = screen;
    		mPosition = position;
    	}
    }
}
