/*
 * Shows a settings screen that, unless the preview is hidden, hosts a live preview of an agenda
 * widget above the preference list. On each resume it allocates a sample widget id and copies the
 * preferences file that AWPreferenceUtils names for the configured widget into a file named after
 * that id. It then renders sample RemoteViews into a host view, and on pause it releases the id
 * again. Each preference change is mirrored into the sample id's preferences and the preview is
 * redrawn. Nested preference screens are bound into the same list, and the back key pops a stack
 * of earlier screens and scroll positions.
 */
package com.fenrevel.agenda.activity.compatibility;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ContentUris;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.SlidingDrawer;

import com.evvefen.android.preference.SharedPreferencesManager;
import com.fenrevel.agenda.R;
import com.fenrevel.agenda.activity.AWBasePreferenceActivity;
import com.fenrevel.agenda.util.AWPreferenceUtils;
import com.fenrevel.agenda.util.HoneycombAPIWrapper;
import com.fenrevel.agenda.util.WidgetHelper;
import com.fenrevel.agenda.widget.AbstractAgendaWidget;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Stack;

public abstract class WidgetPreviewPreferenceActivity extends AWBasePreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	private static final String TAG = "WidgetPreviewActivity";
	FrameLayout mAppWidgetContainer;
	AppWidgetHost mAppWidgetHost;
	AppWidgetManager mAppWidgetManager;
	AppWidgetHostView mAppWidgetHostView;
	/**
	 * Parent screens pushed by bindPreferences and popped by the back key; an empty stack means
	 * the top-level screen is showing.
	 */
	Stack<StackedPreferenceScreen> mScreens;
	/**
	 * Widget being configured, parsed from the preferences name; 0 means none was given, so
	 * onCreate falls back to the first existing widget.
	 */
	int mAppWidgetId;
	/**
	 * Allocated anew by every addAppWidget call and deleted in removeAppWidget; the preview's
	 * preferences live under its string form.
	 */
	int mSampleAppWidgetId;
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs,
			String key) {
		
		// These four keys are neither mirrored nor trigger a redraw; "first" is one this class
		// writes itself.
		if(!key.equals("double_refresh") && !key.equals("lastUpdate") && !key.equals("should_refresh_layout") && !key.equals("first")){
			SharedPreferences.Editor ed = SharedPreferencesManager.getSharedPreferencesManager().getSharedPreferences(this, mSampleAppWidgetId).edit();
			// The value is read through getAll so its runtime type picks the matching put; a
			// removed key (null) or any other type matches no branch, yet commit and the redraw
			// still run.
			Object value = prefs.getAll().get(key);
			if(value instanceof Boolean)
				ed.putBoolean(key, (Boolean) value);
			else if(value instanceof String)
				ed.putString(key, (String) value);
			else if(value instanceof Long)
				ed.putLong(key, (Long) value);
			else if(value instanceof Integer)
				ed.putInt(key, (Integer) value);
			else if(value instanceof Float)
				ed.putFloat(key, (Float) value);
			ed.commit();
			updateAppWidget();
		}
	}
	
	@Override
	public void onCreate(Bundle b){
		
		SharedPreferences sp = SharedPreferencesManager.globalPreferences(getApplicationContext());
		// Defaults to hidden on Gingerbread and earlier when the global setting is absent.
		mHidePreview = sp.getBoolean(getString(R.string.simple_appearance_settings_uri), android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.GINGERBREAD);
		
		super.onCreate(b);
		
		initLayout();
		
		// The preferences name must be a decimal integer string, otherwise parseInt throws
		// NumberFormatException.
		if(getPreferencesName() != null)
			mAppWidgetId = Integer.parseInt(getPreferencesName());
		
		// With no id given, existing widgets [12, 40] yield 12; with none at all the preview is
		// hidden because there is nothing to render.
		if(mAppWidgetId == 0){
			int[] widgetIds = WidgetHelper.getCurrentWidgetIds(this);
			if(widgetIds.length > 0)
				mAppWidgetId = widgetIds[0];
			else
				mHidePreview = true;
		}
		
		mScreens = new Stack<StackedPreferenceScreen>();
		
		// Host and manager exist only when the preview is shown, which is why onStart and onStop
		// check for null and onResume and onPause check hidePreview.
		if(!hidePreview()){
		
			mAppWidgetHost = new AppWidgetHost(this, 1);
			mAppWidgetContainer = (FrameLayout) findViewById(R.id.widget_container);
			mAppWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
		}
	}
	
	protected boolean hidePreview(){
		return mHidePreview;
	}
	

	protected void initLayout(){
		if(!hidePreview()){
			setContentView(R.layout.activity_advanced_settings);
			((SlidingDrawer) findViewById(R.id.drawer)).open();
		}else
			setContentView(R.layout.activity_advanced_settings_no_preview);
	}

	@Override
	protected void onStop(){
		super.onStop();
		if(mAppWidgetHost != null)
			mAppWidgetHost.stopListening();
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		if(mAppWidgetHost != null)
			mAppWidgetHost.startListening();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		
		if(!hidePreview()){
			addAppWidget();
			initAppWidget();
		}
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		
		if(!hidePreview())
			removeAppWidget();
	}

	/**
	 * The host view is built for the real widget id and its provider, while the copied preferences
	 * go to the new sample id; "first" stays true until the scrolling preview has rendered.
	 */
	protected void addAppWidget(){
		AppWidgetProviderInfo appWidgetInfo = mAppWidgetManager.getAppWidgetInfo(mAppWidgetId);
		mSampleAppWidgetId = mAppWidgetHost.allocateAppWidgetId();
        mAppWidgetHostView = mAppWidgetHost.createView(this, mAppWidgetId, appWidgetInfo);
        mAppWidgetContainer.addView(mAppWidgetHostView);
		mAppWidgetHost.startListening();
		getPreferences().edit().putBoolean("first", true).commit();
		String expectedName = AWPreferenceUtils.getExpectedPreferencesName(this, mAppWidgetId);
		try {
			// A failed copy is only printed, and the preview renders from whatever the sample file
			// already holds.
			copyPreferences(expectedName, String.valueOf(mSampleAppWidgetId));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Undoes addAppWidget; runs from onPause and from the rebuild in updateAppWidget.
	 */
	protected void removeAppWidget(){
		mAppWidgetHost.deleteAppWidgetId(mSampleAppWidgetId);
		mAppWidgetHost.stopListening();
		mAppWidgetContainer.removeAllViews();
	}
	
	private void initAppWidget(){
		// Native scrolling needs both Honeycomb or later and the scrolling preference; otherwise
		// the static sample is drawn.
		boolean scrollingEnabled = AWPreferenceUtils.useScrolling(getPreferenceScreen().getSharedPreferences());
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB && scrollingEnabled)
			initForNativeScrolling();
		else
			updateForStatic();
	}
	
	private void initForNativeScrolling(){
		final AppWidgetProviderInfo appWidgetInfo = mAppWidgetManager.getAppWidgetInfo(mAppWidgetId);
		// The URI carries the sample id, so sample data is drawn for the copied preferences.
		final Uri appWidgetUri = WidgetHelper.getScrollingUri(getPackageName(), mSampleAppWidgetId);
		// View.post queues the work on the UI thread and holds it until the host view is attached.
		mAppWidgetHostView.post(new Runnable(){
			public void run(){
				PreferenceScreen screen = getPreferenceScreen();
				SharedPreferences sharedPreferences = screen.getSharedPreferences();
				// The listener is off while rendering and comes back only if provider info was
				// found; with null info it stays unregistered.
				sharedPreferences.unregisterOnSharedPreferenceChangeListener(WidgetPreviewPreferenceActivity.this);
				if(appWidgetInfo != null){
					RemoteViews views = AbstractAgendaWidget.initSampleUpdate(WidgetPreviewPreferenceActivity.this, appWidgetUri, appWidgetInfo.provider.getClassName());
					RemoteViews tempview = new RemoteViews(getPackageName(), R.layout.loading_widget);
					// The loading layout is applied, then at once replaced by the sample views.
					mAppWidgetHostView.updateAppWidget(tempview);
					mAppWidgetHostView.updateAppWidget(views);
					getPreferences().edit().putBoolean("first", false).commit();
					getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(WidgetPreviewPreferenceActivity.this);
				}
			}
		});
	}
	
	protected void updateAppWidget(){
		boolean scrollingEnabled = AWPreferenceUtils.useScrolling(getPreferenceScreen().getSharedPreferences());
		// The scrolling path refreshes the collection, then rebuilds fully: removal frees the old
		// sample id, and addAppWidget allocates a new one and copies the preferences again.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB && scrollingEnabled){
			HoneycombAPIWrapper.updateScrollingView(this, mSampleAppWidgetId, mAppWidgetManager);
			removeAppWidget();
			addAppWidget();
			initAppWidget();
		}else
			updateForStatic();
	}
	
	protected void updateForStatic(){
		final AppWidgetProviderInfo appWidgetInfo = mAppWidgetManager.getAppWidgetInfo(mAppWidgetId);
		// Unlike the scrolling path, the static sample URI is keyed by the real widget id, not the
		// sample id.
		final Uri appWidgetUri = ContentUris.withAppendedId(Uri.parse("content://com.fenrevel.agenda/data/sample"), mAppWidgetId);
		mAppWidgetHostView.post(new Runnable(){
			public void run(){
				PreferenceScreen screen = getPreferenceScreen();
				SharedPreferences sharedPreferences = screen.getSharedPreferences();
				sharedPreferences.unregisterOnSharedPreferenceChangeListener(WidgetPreviewPreferenceActivity.this);
				if(appWidgetUri != null && appWidgetInfo != null){
					RemoteViews views = AbstractAgendaWidget.initSampleUpdate(WidgetPreviewPreferenceActivity.this, appWidgetUri, appWidgetInfo.provider.getClassName());
					mAppWidgetHostView.updateAppWidget(views);
					getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(WidgetPreviewPreferenceActivity.this);
				}
			}
		});
	}
	
	/**
	 * Paths resolve to the shared_prefs folder beside the files directory; a missing source leaves
	 * the destination untouched, and an existing destination is overwritten.
	 */
	private void copyPreferences(String fromName, String toName) throws IOException{
		File preferences = new File(getFilesDir(), "../shared_prefs/" + toName + ".xml");
		File oldPreferences = new File(getFilesDir(), "../shared_prefs/" + fromName + ".xml");
		if(oldPreferences.exists()){
			if(!preferences.exists())
				preferences.createNewFile();
			copy(oldPreferences, preferences);
		}
	}

	/**
	 * Copies byte for byte in 1024-byte chunks; FileOutputStream truncates dst first.
	 */
	public void copy(File src, File dst) throws IOException {
	    InputStream in = new FileInputStream(src);
	    OutputStream out = new FileOutputStream(dst);
	
	    // Transfer bytes from in to out
	    byte[] buf = new byte[1024];
	    int len;
	    while ((len = in.read(buf)) > 0) {
	        out.write(buf, 0, len);
	    }
	    in.close();
	    out.close();
	}
	
	@Override
	public boolean onPreferenceTreeClick (PreferenceScreen preferenceScreen, Preference originalPreference){
		
		// The superclass result is ignored; only PreferenceScreen clicks count as handled, and
		// they are shown in place instead of as a separate dialog.
		super.onPreferenceTreeClick(preferenceScreen, originalPreference);
		boolean handled = false;
		
		if(originalPreference instanceof PreferenceScreen){
			handled = true;
			bindPreferences(preferenceScreen, originalPreference);
		}
		return handled;
	}
	
	/**
	 * Saves the parent screen with its first visible row, closes any dialog the child opened, then
	 * binds the child into this activity's list.
	 */
	protected void bindPreferences(PreferenceScreen preferenceScreen, Preference originalPreference){
		int position = getListView().getFirstVisiblePosition();
		mScreens.push(new StackedPreferenceScreen(preferenceScreen, position));
		if(((PreferenceScreen)originalPreference).getDialog() != null)
			((PreferenceScreen) originalPreference).getDialog().dismiss();
		((PreferenceScreen) originalPreference).bind((ListView) findViewById(android.R.id.list));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean handled = false;
		if(mScreens != null){
			// Back pops one level, rebinding the saved screen and restoring its scroll row; on an
			// empty stack the default back handling runs.
			if(keyCode == KeyEvent.KEYCODE_BACK){
		    	if(mScreens.empty())
		    		handled = super.onKeyDown(keyCode, event);
		    	else{
		    		handled = true;
		    		StackedPreferenceScreen screen = mScreens.pop();
		    		screen.mPreferenceScreen.bind((ListView) findViewById(android.R.id.list));
		    		getListView().setSelection(screen.mListPosition);
		    	}
			}else{
				handled = super.onKeyDown(keyCode, event);
			}
		}else{
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	/**
	 * Pairs a screen with the list position to restore when returning to it.
	 */
	private class StackedPreferenceScreen{
		public StackedPreferenceScreen(PreferenceScreen screen, int position){
			mPreferenceScreen = screen;
			mListPosition = position;
		}
		PreferenceScreen mPreferenceScreen;
		int mListPosition;
	}
	
	/**
	 * Set in onCreate and read only through hidePreview.
	 */
	boolean mHidePreview;
}
