/*
 * Base preference fragment that can show a live preview of the app widget being configured.
 * onCreate reads the widget id from the preferences name, and onCreateView allocates a separate
 * sample widget id. onResume copies the real widget's preference file under the sample id, renders
 * the preview, and listens for preference changes; each relevant change redraws it. onPause and
 * onDestroyView undo these steps. Because hidePreview() returns true unless a subclass overrides
 * it, the host, preview and listener setup runs only in such subclasses.
 */
package com.fenrevel.agenda.activity.tablet;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ContentUris;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.SlidingDrawer;

import com.evvefen.android.preference.SharedPreferencesManager;
import com.evvefen.android.preference.fragment.AbstractBasePreferenceFragment;
import com.fenrevel.agenda.R;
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

public abstract class WidgetPreviewPreferenceFragment extends AbstractBasePreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String TAG = "WidgetPreviewPreferenceFragment";
    /**
     * Every field from here to mScreens is set only in onCreateView when the preview is shown, and
     * stays null otherwise.
     */
    AppWidgetManager mAppWidgetManager;
    AppWidgetHost mAppWidgetHost;
    FrameLayout mAppWidgetContainer;
    AppWidgetHostView mAppWidgetHostView;
    boolean mHidePreview;

    int mAppWidgetId;
    int mSampleAppWidgetId;

    Stack<StackedPreferenceScreen> mScreens;


    abstract void onPreferenceBind(PreferenceScreen preferenceScreen);

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
        //do nothing when refreshing.
        if(!s.equals("double_refresh")
                && !s.equals("lastUpdate")
                && !s.equals("should_refresh_layout")
                && !s.equals("first")){
            updateAppWidget();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences globalPreferences =
                SharedPreferencesManager.globalPreferences(getActivity());
        mHidePreview = globalPreferences.getBoolean(getString(
                R.string.simple_appearance_settings_uri), false);
        
        // The preferences name must be numeric, or parseInt throws; when it is null, mAppWidgetId
        // stays 0.
        if (getPreferencesName() != null) {
            mAppWidgetId =  Integer.parseInt(getPreferencesName());
        }
    }

    /**
     * load the appropriate xml and, if the preview is shown, set up the widget host
     * @param inflater
     * @param container
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle sIS) {
        ViewGroup view = initLayout(inflater, container);

        if (!hidePreview()) {
            // A fresh sample id is allocated for each created view and released in onDestroyView,
            // so the preview never draws into the real widget's id.
            mAppWidgetHost = new AppWidgetHost(getActivity(), 0);
            mSampleAppWidgetId = mAppWidgetHost.allocateAppWidgetId();
            mAppWidgetContainer = (FrameLayout) view.findViewById(R.id.widget_container);
            mAppWidgetManager = AppWidgetManager.getInstance(getActivity());
            mScreens = new Stack<StackedPreferenceScreen>();
        }
        return view;
    }

    /**
     * Subclasses may override this to show the AppWidget preview.
     * @return whether the AppWidget preview is hidden
     */
    protected boolean hidePreview() {
        // Default is to hide, so the base class never builds the preview unless a subclass returns
        // false.
        return true;
    }

    /**
     * Inflate the layout of this fragment. Subclasses should override this
     * to inflate their own. 
     * 
     * @param inflater
     * @param container
     * @return
     */
    protected ViewGroup initLayout(LayoutInflater inflater, ViewGroup container) {
        ViewGroup view;
        if (!hidePreview()) {
            view =
              (ViewGroup) inflater.inflate(R.layout.activity_advanced_settings,
                        container, false);
            SlidingDrawer drawer = (SlidingDrawer) view.findViewById(R.id.drawer);
            // The preview layout's drawer is opened right away so the preview is visible when the
            // screen appears.
            drawer.open();
        } else {
            view =
                (ViewGroup) inflater.inflate(R.layout.activity_advanced_settings_no_preview,
                    null);
        }
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        if (!hidePreview()) {
            // Listening starts before the host view is created, so updates sent to the sample id
            // are delivered to the preview.
            mAppWidgetHost.startListening();
            addAppWidget();
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(!hidePreview()) {
            mAppWidgetHost.stopListening();
            removeAppWidget();
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        }
    }

    /**
     * add the scrolling app widget to the preview
     */
    protected void addAppWidget(){
        // The view is created for the sample id but with the real widget's provider info, so the
        // preview uses the real widget's provider.
        AppWidgetProviderInfo appWidgetInfo = mAppWidgetManager.getAppWidgetInfo(mAppWidgetId);
        mAppWidgetHostView = mAppWidgetHost.createView(getActivity(), mSampleAppWidgetId, appWidgetInfo);
        mAppWidgetContainer.addView(mAppWidgetHostView);
        initAppWidget();
    }

    private void initAppWidget() {

        // info is null when mAppWidgetId has no bound provider, for example when it was left at 0.
        final AppWidgetProviderInfo info = mAppWidgetManager.getAppWidgetInfo(mAppWidgetId);
        final Uri widgetUri = WidgetHelper.getScrollingUri(getActivity().getPackageName(), mAppWidgetId);

        mAppWidgetHostView.post(new Runnable() {
            @Override
            public void run() {

                // The listener is removed while the sample preferences are copied and written, so
                // these writes don't trigger updateAppWidget. If info is null, nothing is drawn
                // and the listener stays off until the next onResume.
                getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(WidgetPreviewPreferenceFragment.this);

                //load the preview from a copy of the widget's current preferences
                if (info != null) {
                    String srcPrefsName = AWPreferenceUtils.getExpectedPreferencesName(getActivity(), mAppWidgetId);
                    try {
                        // A failed copy is only logged; the preview is still drawn from whatever
                        // the sample file already holds.
                        copyPreferences(srcPrefsName, String.valueOf(mSampleAppWidgetId));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    RemoteViews updateViews = AbstractAgendaWidget.initSampleUpdate(getActivity(), widgetUri, info.provider.getClassName());
                    RemoteViews tempView = new RemoteViews(getActivity().getPackageName(), R.layout.loading_widget);
                    // show the loading layout first, then the real preview
                    mAppWidgetHostView.updateAppWidget(tempView);
                    mAppWidgetHostView.updateAppWidget(updateViews);
                    getPreferences().edit().putBoolean("first", false).commit();
                    getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(WidgetPreviewPreferenceFragment.this);
                }
            }
        });
    }

    /**
     * copy the settings from source and dest
     * @param srcFilePath
     * @param dstFilePath
     * @throws IOException
     */
    private void copyPreferences(String srcFilePath, String dstFilePath) throws IOException {
        // getFilesDir() plus "../shared_prefs" reaches the app's SharedPreferences directory; for
        // a sample id of 17 the destination is shared_prefs/17.xml.
        File dstFile = new File(getActivity().getFilesDir(), "../shared_prefs/" + dstFilePath + ".xml");
        File srcFile = new File(getActivity().getFilesDir(), "../shared_prefs/" + srcFilePath + ".xml");
        // With no source file nothing is copied, and the sample keeps its existing or default
        // settings.
        if(srcFile.exists()){
            if(!dstFile.exists()){
                dstFile.createNewFile();
            }
            copy(srcFile, dstFile);
        }
    }

    /**
     * Copies src file to dst file.
     * If the dst file does not exist, it is created
     */
    public void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        // FileOutputStream truncates dst, so the copy replaces its contents rather than appending.
        OutputStream out = new FileOutputStream(dst);

        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        // Chunks of up to 1024 bytes are copied until read returns -1 at end of file.
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }

    protected void removeAppWidget(){
        mAppWidgetContainer.removeView(mAppWidgetHostView);
        // onPause has already called stopListening, so this second call makes removeAppWidget stop
        // the host even when used on its own.
        mAppWidgetHost.stopListening();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (!hidePreview()) {
            // Releases the sample id allocated in onCreateView so each view creation leaves no id
            // behind.
            mAppWidgetHost.deleteAppWidgetId(mSampleAppWidgetId);
        }
    }




    /**
     * Updates the preview widget.
     */
    protected void updateAppWidget() {

        // Must run after addAppWidget, since it posts to mAppWidgetHostView, which is null until
        // then.
        final AppWidgetProviderInfo appWidgetInfo = mAppWidgetManager.getAppWidgetInfo(mAppWidgetId);

        //hack to use our application's content resolver
        // Builds URI for this section's preview widget
        final Uri appWidgetUri = ContentUris.withAppendedId(Uri.parse("content://com.fenrevel.agenda/samplewidget"), mAppWidgetId);
        mAppWidgetHostView.post(new Runnable() {
            @Override
            public void run() {
                // From Honeycomb on, the refresh is delegated to HoneycombAPIWrapper with the real
                // widget id; older versions rebuild the RemoteViews and apply them to the host
                // view directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    HoneycombAPIWrapper.updateScrollingView(getActivity(), mAppWidgetId, mAppWidgetManager);
                } else {
                    RemoteViews updateViews = AbstractAgendaWidget.initSampleUpdate(getActivity(), appWidgetUri, appWidgetInfo.provider.getClassName());
                    mAppWidgetHostView.updateAppWidget(updateViews);
                }
            }
        });

    }

    /**
     * Pairs a preference screen with a list position; instances are held in mScreens, which exists
     * only when the preview is shown.
     */
    private class StackedPreferenceScreen {
        PreferenceScreen mPreferenceScreen;
        int mListPosition;

        public StackedPreferenceScreen(PreferenceScreen preferenceScreen, int currentItem) {
            super();
            mPreferenceScreen = preferenceScreen;
            mListPosition = currentItem;
        }
    }


}
