package com.evvefen.android.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.content.AsyncTaskLoader;
import android.widget.BaseAdapter;

import com.evvefen.android.agenda.Agenda;
import com.evvefen.android.agenda.LocalCalendarService;
import com.evvefen.android.agenda.RowLoader;
import com.evvefen.android.agenda.model.RowFilter;
import com.evvefen.android.agenda.util.AgendaCommonHelpers;
import com.evvefen.android.domain.DateRow;
import com.evvefen.android.preference.SharedPreferencesManager;
import com.evvefen.android.provider.calendar.model.UserCalendar;
import com.evvefen.android.provider.calendar.service.UserCalendarProviderService;
import com.evvefen.android.util.AAPreferenceUtils;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Builds a filled EventDayAdapter off the UI thread. It caches the result for redelivery until the
 * loader is reset.
 */
public class DateRowAsyncLoader extends AsyncTaskLoader<BaseAdapter> {
	private static final String TAG = "DateRowAsyncLoader";

	private Context mContext;
	private EventDayAdapter mDayAdapter;
	private boolean mUseParentPreferences;
	private boolean mUseParentDataSources;
	private int mAppWidgetId;
	private ArrayList<DateRow> mDateRows;
	private SharedPreferences mAgendaPreferences;
	private SharedPreferences mParentPreferences;

	public DateRowAsyncLoader(Context context, int appwidgetId, boolean picking) {
		super(context);
		mContext = context;
		mAppWidgetId = appwidgetId;

		initPreferences();
	}

	/**
	 * Preferences are read once at construction. Later changes to the switches need a new loader.
	 */
	private void initPreferences() {

		mAgendaPreferences = AAPreferenceUtils.getAgendaPreferences(mContext);
		mUseParentPreferences = AAPreferenceUtils.useParentSettings(mContext);
		mUseParentDataSources = AAPreferenceUtils.useParentDataSources(mContext);

		String parentPrefsFileName = AAPreferenceUtils.getParentSettingsName(mContext, String.valueOf(mAppWidgetId));
		mParentPreferences = SharedPreferencesManager.getSharedPreferencesManager().getSharedPreferences(mContext,parentPrefsFileName);
	}

	/**
	 * Display settings and data sources are switched separately. Each can come from the parent
	 * widget or from the agenda.
	 */
	private SharedPreferences getActivePreferences(){
		return mUseParentPreferences ? mParentPreferences : mAgendaPreferences;
	}

	private SharedPreferences getActiveDataSourcePreferences() {
		return mUseParentDataSources ? mParentPreferences : mAgendaPreferences;
	}

	private EnumSet<RowFilter> createRowFilter() {
		EnumSet<RowFilter> rowFilter = EnumSet.noneOf(RowFilter.class); 
		int showToggle = mAgendaPreferences.getInt("toggle_contents", 0); 
		if (showToggle == 1) {
			rowFilter.add(RowFilter.SHOW_EVENTS);
		} else if (showToggle == 2) {					
			rowFilter.add(RowFilter.SHOW_TASKS);
		} else if (showToggle == 3) {
			rowFilter.add(RowFilter.SHOW_BIRTHDAYS);
		} else {
			rowFilter.addAll(EnumSet.of(RowFilter.SHOW_EVENTS,RowFilter.SHOW_TASKS,RowFilter.SHOW_BIRTHDAYS));
		}
		return rowFilter;
	}

	@Override
	public BaseAdapter loadInBackground() {
		mDateRows = new ArrayList<DateRow>();
		// With parent data sources the parent widget's id is used; otherwise the agenda's own id.
		RowLoader rowLoader = new RowLoader(mContext, getActiveDataSourcePreferences(),
				(mUseParentDataSources ? mAppWidgetId : AAPreferenceUtils.getAgendaId()),
						Agenda.constructUri(mContext));

		// let the local calendar service do its thing
		if (!AgendaCommonHelpers.calendarsSelected(mContext, 0, getActiveDataSourcePreferences())) {
			UserCalendarProviderService userCalendarService = new UserCalendarProviderService(mContext);
			// activate local calendar based on prefs setting for local content providers
			final List<UserCalendar> userCalendars = userCalendarService.getAvailableCalendars(AAPreferenceUtils.getCalendarProvidersFromPreferences(mContext), false);
			LocalCalendarService localCalendarService = new LocalCalendarService(mContext, Agenda.constructUri(mContext));
			localCalendarService.insertAll(userCalendars, 0);
		}

		EventDayAdapter dayAdapter = new EventDayAdapter(mContext, mDateRows, rowLoader, mAgendaPreferences, getActivePreferences());
		// Page 0 loads synchronously. This runs on the loader thread, so the adapter is filled
		// before it is delivered.
		dayAdapter.onNextPageRequested(0);
		return dayAdapter;
	}

	/* Runs on the UI thread */
	@Override
	public void deliverResult(BaseAdapter data) {
		// A reset loader discards late results from a load that was still running.
		if (isReset()) {
			return; // An async query came in while the loader is stopped
		}
		// The result is kept even when stopped, so onStartLoading can deliver it again without
		// reloading.
		mDayAdapter=(EventDayAdapter) data;
		if (isStarted()) {
			super.deliverResult(data);
		}
	}

	/**
	 * Starts an asynchronous load of the date row data. When the result is ready the callbacks
	 * will be called on the UI thread. If a previous load has been completed and is still valid
	 * the result may be passed to the callbacks immediately.
	 * 
	 * Must be called from the UI thread
	 */
	@Override
	protected void onStartLoading() {
		if (mDayAdapter!=null) {
			// If we currently have a result available, deliver it
			// immediately.
			deliverResult(mDayAdapter);
		}
		// If the data has changed since the last time it was loaded
		// or is not currently available, start a load.
		if (takeContentChanged() || mDayAdapter == null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		// Attempt to cancel the current load task if possible.
		cancelLoad();
	}

	@Override
	public void onCanceled(BaseAdapter adapter) {
	}

	@Override
	protected void onReset() {
		super.onReset();
		// Ensure the loader is stopped
		onStopLoading();
		// The cache is cleared, so the next onStartLoading forces a fresh load.
		mDayAdapter=null;
	}

}
