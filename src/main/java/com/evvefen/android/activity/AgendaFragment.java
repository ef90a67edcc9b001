/*
 * Shows calendar events, tasks and contact rows from one loader (id 0) in a list with a pinned
 * header, and turns taps, long presses, horizontal flings and header clicks into intents through
 * the click helper. Each load first shows a loading dialog fragment tagged "dialog". When the load
 * finishes, onLoadFinished installs the adapter, header, touch handling and scroll position, then
 * removes that dialog through a posted runnable. onResume registers two broadcast receivers and an
 * observer on calendar events, and each of them triggers a reload. onPause unregisters them and
 * saves the first visible position, so the two callbacks must stay paired. A settings result and
 * the view filter also force a reload.
 */
package com.evvefen.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.evvefen.android.adapter.AmazingListView;
import com.evvefen.android.adapter.DateRowAsyncLoader;
import com.evvefen.android.adapter.EventDayAdapter;
import com.evvefen.android.agenda.AgendaActivityClickHelper;
import com.evvefen.android.agenda.adapter.DateRowCalculator;
import com.evvefen.android.domain.AbstractContactData;
import com.evvefen.android.domain.DateRow;
import com.evvefen.android.preference.SharedPreferencesManager;
import com.evvefen.android.provider.calendar.model.Event;
import com.evvefen.android.provider.task.Task;
import com.evvefen.android.util.AAPreferenceUtils;

/**
 * Fragment for displaying events and tasks in a vertical scrollable list.
 * <p>
 * This Fragment specifies standard behavior for displaying Events and Tasks. Subclasses can
 * specify different actions by overriding
 * {@link AgendaFragment#resolveItemAction(View, Object, int)}.
 * <p>
 * Also see {@link AgendaActivityClickHelper}.
 * <p>
 * This fragment adds its action bar buttons through onCreateOptionsMenu(...).
 */

public class AgendaFragment extends SherlockListFragment
        implements LoaderManager.LoaderCallbacks<BaseAdapter>, AdapterView.OnItemLongClickListener,
        EventDayAdapter.OnHeaderClickListener {
    private static final String TAG = "AgendaFragment";

    // for gesture detection
    private int REL_SWIPE_MIN_DISTANCE;
    /**
     * Largest vertical drift, in pixels, that a fling may have and still count as a horizontal
     * swipe. It is scaled to screen density in onCreate.
     */
    private int REL_SWIPE_MAX_OFF_PATH;
    /**
     * Minimum horizontal fling speed, in pixels per second, for a swipe to fire.
     */
    private int REL_SWIPE_THRESHOLD_VELOCITY;

    /**
     * Gesture codes passed to resolveItemAction. For events and tasks, each code picks one of the
     * click helper's configured actions, and an unknown code falls back to the click action.
     */
    public static final int CLICK = 0;
    public static final int LONG_CLICK = 1;
    public static final int SWIPE_LEFT = 2;
    public static final int SWIPE_RIGHT = 3;

    protected AmazingListView mListView;
    protected EventDayAdapter mEventDayAdapter;
    private View mLoadingView;
    protected View mHeaderView;

    /**
     * Request code for the settings screen. An OK result under this code makes the next onResume
     * reload.
     */
    public final int REQUEST_SETTINGS = 0;

    /**
     * First visible position, saved in onPause and restored after the next load finishes. A value
     * of -1 means there is nothing to restore.
     */
    private int mLastPosition = -1;
    /**
     * Time from the launching intent's "beginTime" extra. A value of -1 means the list scrolls to
     * today after loading.
     */
    private long mGoToTime = -1;

    protected AgendaActivityClickHelper mClickHelper;

    /**
     * Widget id from the launching intent, or 0 when the extra is absent. It selects the
     * preferences store and is passed to the loader, the settings screen and any relaunch.
     */
    protected int mAppWidgetId;

    private SharedPreferences mSharedPreferences;

    /**
     * Reloads whenever calendar event rows change. Because deliverSelfNotifications returns true,
     * this includes this app's own changes, such as a delete confirmed in showConfirmDelete.
     */
    private ContentObserver mObserver = new ContentObserver(new Handler()) {
        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            AgendaFragment.this.restartLoading();
        }
    };

    /**
     * Reloads when a broadcast with this package's calendar-list-changed action arrives.
     */
    BroadcastReceiver mCalendarsChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AgendaFragment.this.restartLoading();
        }
    };

    /**
     * Set by onActivityResult and cleared by onResume, so a reload requested by the settings
     * screen runs once the fragment resumes.
     */
    boolean mShouldRestart = false;

    /**
     * On clock, date or time zone changes, restarts the loader so day headers and today's position
     * match the new time. Unlike restartLoading, this path does not show the loading dialog.
     */
    private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_TIME_CHANGED) ||
                    action.equals(Intent.ACTION_DATE_CHANGED) ||
                    action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
                getLoaderManager().restartLoader(0, null, AgendaFragment.this);
            }
        }
    };
    /**
     * Created in the constructor on the constructing thread. hideDialog posts to it.
     */
    private final Handler mHandler;

    public static AgendaFragment getInstance() {
        AgendaFragment f = new AgendaFragment();
        return f;
    }

    public AgendaFragment() {
        mHandler = new Handler();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onCreate, so the widget id is already set when onCreate looks up
        // the preferences. Without extras, both fields keep their defaults of 0 and -1.
        Bundle extras = activity.getIntent().getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);

            mGoToTime = extras.getLong("beginTime", -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.agendaactivity_fragment_agenda, null);
        mListView = (AmazingListView) v.findViewById(android.R.id.list);
        // Inflated with the list as parent only for layout parameters and left unattached, so that
        // onLoadFinished can hand it to setPinnedHeaderView.
        mHeaderView = inflater.inflate(R.layout.agendaactivity_list_item_header_include,
                mListView, false);
        mLoadingView = inflater.inflate(R.layout.agendaactivity_view_loading, null);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Because the instance is retained, a loader may already exist. A new one starts only when
        // none is registered, so a configuration change does not trigger a reload here.
        Loader l = getLoaderManager().getLoader(0);
        if (l == null) {
            startLoading();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            // A result code of 2 relaunches the agenda activity for the same widget id and
            // finishes the current one, which rebuilds the whole screen.
            if (resultCode == 2 && getActivity() != null) {
                // just recreate the activity
                Intent i = new Intent(getActivity(), AgendaActivity.class);
                i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
                getActivity().startActivity(i);
                getActivity().finish();
            }
        } else {
            switch (requestCode) {
                case REQUEST_SETTINGS:
                    // Used to indicate that the position indicator needs to be reset
                    mLastPosition = -1;
                    mShouldRestart = true;
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retaining the instance keeps fields such as the adapter, the saved position and the
        // restart flag across configuration changes.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        // Scale the swipe thresholds to the screen density
        DisplayMetrics dm = this.getResources().getDisplayMetrics();

        // Converts density-independent sizes to pixels, rounding to nearest. At 240 dpi, for
        // example, 120 * 240 / 160 + 0.5 gives 180 px, and at 160 dpi the values stay 120, 250 and
        // 200.
        REL_SWIPE_MIN_DISTANCE = (int) (120.0f * dm.densityDpi / 160.0f + 0.5);
        REL_SWIPE_MAX_OFF_PATH = (int) (250.0f * dm.densityDpi / 160.0f + 0.5);
        REL_SWIPE_THRESHOLD_VELOCITY = (int) (200.0f * dm.densityDpi / 160.0f + 0.5);

        // The preferences name is derived from the widget id, so each widget keeps its own
        // settings. This relies on onAttach having already read the id.
        mSharedPreferences = SharedPreferencesManager.getSharedPreferencesManager().getSharedPreferences(getActivity(), AAPreferenceUtils.getSettingsName(getActivity(), String.valueOf(mAppWidgetId)));

        mClickHelper = new AgendaActivityClickHelper(getActivity(), mSharedPreferences);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();
        if (itemId == R.id.gototoday) {
            // mEventDayAdapter is assigned only in onLoadFinished. Scrolling to today is skipped
            // when the list has no rows.
            if (mEventDayAdapter.getCount() > 0) {
                goToToday();
            }
        } else if (itemId == R.id.settings) {
            showSettings();
        } else if (itemId == R.id.add) {
            // The action view of the menu item is passed to the helper to build the add intent.
            startActivity(mClickHelper.getAddIntent(item.getActionView()));
        } else if (itemId == R.id.toggle_view) {
            toggleView();
        }
        // Always defers to the superclass result, whichever item was handled.
        return super.onOptionsItemSelected(item);
    }

    private void toggleView() {
        // Cycles the stored filter 0 → 1 → 2 → 0: no filter, then events only, then tasks only. A
        // stored value outside 0 to 2 is left unchanged, but the list still reloads.
        int toggle = mSharedPreferences.getInt("toggle_contents", 0);

        switch (toggle) {
            case 0:
                mSharedPreferences.edit().putInt("toggle_contents", 1).commit();
                Toast.makeText(getActivity(), R.string.only_events, Toast.LENGTH_SHORT).show();
                break;
            case 1:
                mSharedPreferences.edit().putInt("toggle_contents", 2).commit();
                Toast.makeText(getActivity(), R.string.only_tasks, Toast.LENGTH_SHORT).show();
                break;
            case 2:
                mSharedPreferences.edit().putInt("toggle_contents", 0).commit();
                Toast.makeText(getActivity(), R.string.no_filter, Toast.LENGTH_SHORT).show();
                break;
        }

        // re-query the loader
        restartLoading();
    }

    public void showSettings() {
        Intent intent = new Intent(getActivity(), AASettingsActivity.class);
        intent.putExtra("com.evvefen.android.preference.EXTRA_LANGUAGE_PACKAGE", "com.evvefen.android.agenda.agendawidgettranslations");
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        // The result arrives in onActivityResult under REQUEST_SETTINGS.
        startActivityForResult(intent, REQUEST_SETTINGS);
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().getContentResolver().unregisterContentObserver(mObserver);

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. That exception is logged here and otherwise ignored.
        try {
            getActivity().unregisterReceiver(mCalendarsChangedReceiver);
            getActivity().unregisterReceiver(mIntentReceiver);
        } catch (IllegalArgumentException e) {
            Log.d("AgendaFragment", "receiver already unregistered");
        }
        // Saved so that onLoadFinished can scroll back to the same row after a reload.
        mLastPosition = mListView.getFirstVisiblePosition();
    }

    @Override
    public void onResume() {
        super.onResume();

        Loader l = getLoaderManager().getLoader(0);
        if (l == null) {
            startLoading();
        }

        // Consumes the flag set by an OK settings result, so the reload happens once per result.
        if (mShouldRestart) {
            restartLoading();
            mShouldRestart = false;
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        getActivity().registerReceiver(mIntentReceiver, filter);

        // The action is this package's name followed by ".ACTION_CALENDAR_LIST_CHANGED". Only
        // broadcasts with exactly that action reach the receiver.
        IntentFilter intentFilter = new IntentFilter(getActivity().getPackageName()
                .concat(".ACTION_CALENDAR_LIST_CHANGED"));
        getActivity().registerReceiver(mCalendarsChangedReceiver, intentFilter);

        // Passing true for notifyForDescendants means that changes to individual event URIs under
        // the events URI also trigger the observer.
        getActivity().getContentResolver().registerContentObserver(CalendarContract.Events.CONTENT_URI, true, mObserver);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates through the activity's support menu inflater rather than the inflater argument.
        getSherlockActivity().getSupportMenuInflater().inflate(R.menu.agendaactivity_action_bar_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public Loader<BaseAdapter> onCreateLoader(int id, Bundle args) {
        // Every load builds a new loader for the current widget id. The loader's result must be an
        // EventDayAdapter, because onLoadFinished casts it to one.
        return new DateRowAsyncLoader(getActivity(), mAppWidgetId, false);
    }

    @Override
    public void onLoadFinished(Loader<BaseAdapter> loader, BaseAdapter eventDayAdapter) {
        mEventDayAdapter = (EventDayAdapter) eventDayAdapter;
        mListView.setLoadingView(mLoadingView);
        mListView.setPinnedHeaderView(mHeaderView);
        // The adapter is notified before being attached, and then told that more pages may follow.
        mEventDayAdapter.notifyDataSetChanged();
        mListView.setAdapter(mEventDayAdapter);
        mEventDayAdapter.notifyMayHaveMorePages();

        mEventDayAdapter.setOnHeaderClickedListener(this);

        // Setting gesture detector so that gestures, such as swiping left or right,
        // can be captured.
        final GestureDetector gestureDetector =
                new GestureDetector(new AgendaGestureDetector());
        // Each load installs a new detector and listener. The listener returns the detector's
        // result, which is false for both taps and flings, so the list still processes the touch
        // itself.
        View.OnTouchListener gestureListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        };
        mListView.setOnTouchListener(gestureListener);

        mListView.setOnItemLongClickListener(this);
        mListView.clearFocus();

        // Nothing scrolls when the list is empty. Otherwise the list jumps to today, or to the day
        // nearest the requested begin time.
        if (!mEventDayAdapter.isEmpty()) {
            if (mGoToTime == -1) {
                goToToday();
            } else {
                Time t = new Time();
                t.set(mGoToTime);
                goToTime(t);
            }
        }

        // Removes the loading dialog that startLoading or restartLoading showed.
        hideDialog();

        // This runs after the jump above, so a valid saved position overrides it. A saved position
        // of 12 with only 10 rows, for example, is ignored.
        if (mLastPosition >= 0 && mLastPosition < mListView.getCount()) {
            setSelectedFromTop(mLastPosition);
        }

    }

    private void setSelectedFromTop(int position) {
        mListView.setSelection(position);
        mListView.requestFocus();
    }

    protected View getLoadingView() {
        return mLoadingView;
    }

    @Override
    public void onLoaderReset(Loader<BaseAdapter> loader) {
    }

    /**
     * Positions at or beyond the adapter's count are ignored.
     */
    protected void itemClick(View view, int pos, long id) {
        if (pos < mEventDayAdapter.getCount()) {
            final Object item = mEventDayAdapter.getItem(pos);
            resolveItemAction(view, item, CLICK);
        }
    }

    /**
     * Callback for when an item is long pressed
     * in the list view.
     *
     * @param adapter The AdapterView where the click happened
     * @param view The view that was clicked within the AdapterView
     * @param position The position of the view in the list
     * @param id The row id of the item that was clicked
     * @return True if the long click was handled
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> adapter, View view, int position, long id) {
        // Rows with id -1 get no action. The method still returns true, so the long press counts
        // as handled either way.
        if (id != -1) {
            resolveItemAction(view, mEventDayAdapter.getItem(position), LONG_CLICK);
        }
        return true;
    }

    /**
     * Callback for when a header is clicked in the list view.
     *
     * @param view The view that was clicked
     * @param headerPosition The section position of the clicked header
     */
    @Override
    public void onHeaderClick(View view, int headerPosition) {
        // Opens an add screen for a one-hour slot starting at the header's start time: a header
        // starting at 09:00, for example, gives 09:00 to 10:00.
        DateRowCalculator.HeaderInfo info = (DateRowCalculator.HeaderInfo) mEventDayAdapter.getSectionHeader(headerPosition);
        final Intent intent = mClickHelper.getAddIntent(view, info.mStartTime, info.mStartTime + DateUtils.HOUR_IN_MILLIS);
        performIntent(intent);
    }

    private void onLeftToRightFling(View view, Object obj) {
        resolveItemAction(view, obj, SWIPE_RIGHT);
    }

    private void onRightToLeftFling(View view, Object obj) {
        resolveItemAction(view, obj, SWIPE_LEFT);
    }

    protected void resolveItemAction(View view, Object obj, int method) {
        Intent intent = null;

        // Events and tasks use the helper's configured action for the gesture. Contact rows get
        // the helper's row intent. Any other non-null item must be a RowInfo and gets a one-hour
        // add intent from its start. A null item produces no intent.
        if (obj instanceof Event || obj instanceof Task) {
            switch (method) {
                case CLICK:
                    intent = mClickHelper.resolveActivityAction(view, (DateRow) obj, mClickHelper.eventClickAction);
                    break;
                case LONG_CLICK:
                    intent = mClickHelper.resolveActivityAction(view, (DateRow) obj, mClickHelper.eventLongClickAction);
                    break;
                case SWIPE_LEFT:
                    intent = mClickHelper.resolveActivityAction(view, (DateRow) obj, mClickHelper.eventSwipeLeftAction);
                    break;
                case SWIPE_RIGHT:
                    intent = mClickHelper.resolveActivityAction(view, (DateRow) obj, mClickHelper.eventSwipeRightAction);
                    break;
                default:
                    intent = mClickHelper.resolveActivityAction(view, (DateRow) obj, mClickHelper.eventClickAction);
            }
        } else if (obj instanceof AbstractContactData) {
            intent = mClickHelper.getRowClickIntent((AbstractContactData) obj);
        } else if (obj != null){
            DateRowCalculator.RowInfo info = (DateRowCalculator.RowInfo) obj;
            intent = mClickHelper.getAddIntent(view, info.mStartTime, info.mStartTime + DateUtils.HOUR_IN_MILLIS);
        }

        if (intent != null) {
            // The show-menu action opens the picker dialog and the delete action asks first,
            // instead of launching the intent.
            if (intent.getAction().equals("com.evvefen.android.agenda.ACTION_SHOW_MENU")) {
                // The show-menu and delete paths both cast the item to DateRow.
                showPickerDialog(view, (DateRow) obj);
            } else if (intent.getAction().equals(Intent.ACTION_DELETE)) {
                showConfirmDelete((DateRow) obj);
            } else {
                performIntent(intent);
            }
        } else {
            // Shown whenever no intent could be resolved, including for a null item.
            Toast.makeText(getActivity(), "Not yet, Coming soon!", Toast.LENGTH_LONG).show();
        }
    }

    protected void performIntent(Intent intent) {
        // The broadcast action is sent as a broadcast rather than started, and the host activity
        // is finished afterwards. Every other action is started as an activity.
        if (intent.getAction().equals("com.evvefen.android.agenda.ACTION_BROADCAST_EVENT")) {
            this.getActivity().sendBroadcast(intent);
            this.getActivity().finish();
        } else {
            startActivity(intent);
        }
    }

    public void goToToday() {
        Time t = new Time();
        t.set(System.currentTimeMillis());
        goToTime(t);
    }

    public void goToTime(Time time) {
        // move the list to the day nearest the given time
        mListView.requestFocusFromTouch();
        // The adapter picks the day position nearest the given time, and the list is then scrolled
        // so that position is selected.
        int position = mEventDayAdapter.findDayPositionNearestTime(time);
        setSelectedFromTop(position);
    }

    private void showPickerDialog(final View anchor, final DateRow dateRow) {
        // Offers four choices. The tapped label is mapped back to an action code by comparing
        // strings: view 1, edit 2, share 3, choose 4, delete 5. Any other label falls back to 1.
        final CharSequence[] items = new CharSequence[]{getText(R.string.array_action_view_event), getText(R.string.array_action_edit_event), getText(R.string.array_action_share_event), getText(R.string.array_action_choose_event)};

        final ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(getActivity(), android.R.layout.select_dialog_item, items);
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                int result;
                final String s = items[item].toString();
                if (s.equals(getString(R.string.array_action_view_event))) {
                    result = 1;
                } else if (s.equals(getString(R.string.array_action_edit_event))) {
                    result = 2;
                } else if (s.equals(getString(R.string.array_action_share_event))) {
                    result = 3;
                } else if (s.equals(getString(R.string.array_action_choose_event))) {
                    result = 4;
                } else if (s.equals(getString(R.string.array_action_delete_event))) {
                    result = 5;
                } else {
                    result = 1;
                }

                // The chosen code goes straight to performIntent, without the show-menu and delete
                // checks that resolveItemAction makes.
                performIntent(mClickHelper.resolveActivityAction(anchor, dateRow, result));

                dialog.dismiss();
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    private int getTopPosition() {
        final View topView = getViewAtPosition(0);
        // Returns the top pixel offset of the view for position 0, or 0 when that row is not on
        // screen.
        return topView != null ? topView.getTop() : 0;
    }

    View getViewAtPosition(int pos) {
        // Positions are made relative to the adapter by subtracting the header views. For example,
        // with first visible 5, one header and 8 children, the range is 4 to 11, and pos 6 maps to
        // child 2.
        final int firstPosition = mListView.getFirstVisiblePosition() - mListView.getHeaderViewsCount();
        final int lastPosition = firstPosition + mListView.getChildCount() - 1;

        if (pos < firstPosition || pos > lastPosition) {
            Log.w(TAG, "Unable to get view for desired position, because it's not being displayed on screen.");
            return null;
        }
        return mListView.getChildAt(pos - firstPosition);
    }

    private void showConfirmDelete(final DateRow dateRow) {
        // The row id is captured now because the confirm button runs later.
        final int rowId = dateRow.id;

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.confirm_delete);
        builder.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                // After the deletion, the content observer sees the change and reloads the list.
                deleteCalendarEntry(rowId);
            }
        });
        builder.setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.dismiss();
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    private int deleteCalendarEntry(final int rowId) {
        // Deletes the event row with that id through the calendar provider and returns the number
        // of rows deleted.
        int numRowsDeleted = getActivity().getContentResolver().delete(
                ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, rowId), null, null);

        Log.i(TAG, "Deleted " + numRowsDeleted + " calendar entry.");

        return numRowsDeleted;
    }

    private void showDialog() {
        // Any existing dialog tagged "dialog" is removed in the same transaction, so at most one
        // loading dialog is shown. DialogFragment.show commits the transaction.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }

        new MyAlertDialog().show(ft, "dialog");
    }

    private void hideDialog() {
        // Posting moves the transaction out of onLoadFinished, because fragment transactions may
        // not be committed from within a loader callback.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                Fragment prev = getFragmentManager().findFragmentByTag("dialog");
                if (prev != null) {
                    ft.remove(prev).commit();
                }
            }
        });
    }

    /**
     * initLoader reuses an existing loader with id 0, while restartLoading discards it and loads
     * again. Both show the dialog first, and onLoadFinished removes it.
     */
    protected void startLoading() {
        showDialog();
        getLoaderManager().initLoader(0, null, this);
    }

    protected void restartLoading() {
        showDialog();

        Log.d("AgendaFragment", "restartLoading(): re-starting loader");
        getLoaderManager().restartLoader(0, null, this);
    }

    /**
     * Frameless dialog that shows the loading layout while the loader runs.
     */
    public static class MyAlertDialog extends DialogFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Theme_Sherlock_Light);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Color value 0 is fully transparent, so only the inflated layout is visible.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

            View v = inflater.inflate(R.layout.agendaactivity_fragment_loading, container, false);
            return v;
        }
    }

    /**
     * Gesture detector to detect flinging across the screen or a single tap.
     */
    class AgendaGestureDetector extends GestureDetector.SimpleOnGestureListener {
        /**
         * Taps are dispatched here rather than through an item click listener. INVALID_POSITION
         * (-1) is skipped, and returning false lets the list still handle the touch.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Just get info so that we have the position and id
            final int pos = mListView.pointToPosition((int) e.getX(), (int) e.getY());
            if (pos != ListView.INVALID_POSITION) {
                // The view is null when the tapped row is not on screen.
                final View v = getViewAtPosition(pos);
                final long id = mListView.getItemIdAtPosition(pos);
                itemClick(v, pos, id);
                return false;
            } else {
                return false;
            }
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (mListView != null) {

                if (e1 == null || e2 == null) {
                    return false;
                }

                // Takes the item under the fling's start point, and its child index relative to
                // the first visible row.
                final int pos = mListView.pointToPosition((int) e1.getX(), (int) e1.getY());
                final int lastPos = pos - mListView.getFirstVisiblePosition();
                final int max = mListView.getCount();

                // A fling is rejected when its vertical drift exceeds the allowed path. At 160
                // dpi, for example, a move from x 300 to x 150 is 150 px, which is more than 120,
                // and at 250 px/s it is faster than 200, so it counts as a left swipe.
                if (Math.abs(e1.getY() - e2.getY()) > REL_SWIPE_MAX_OFF_PATH || pos > max) {
                    return false;
                }

                // right to left swipe
                if (e1.getX() - e2.getX() > REL_SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > REL_SWIPE_THRESHOLD_VELOCITY) {
                    onRightToLeftFling(mListView.getChildAt(lastPos), mListView.getItemAtPosition(pos));
                } else if (e2.getX() - e1.getX() > REL_SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > REL_SWIPE_THRESHOLD_VELOCITY) {
                    onLeftToRightFling(mListView.getChildAt(lastPos), mListView.getItemAtPosition(pos));
                }
            }

            // Returns false even when a swipe fired, so the list still processes the touch.
            return false;
        }
    }
}
