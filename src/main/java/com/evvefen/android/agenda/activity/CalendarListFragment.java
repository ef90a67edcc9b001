package com.evvefen.android.agenda.activity;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.att.preference.colorpicker.ColorPickerDialog;
import com.evvefen.android.agenda.Agenda;
import com.evvefen.android.agenda.LocalCalendarService;
import com.evvefen.android.agenda.R;
import com.evvefen.android.agenda.adapter.CalendarAdapter;
import com.evvefen.android.agenda.util.PreferenceUtils;
import com.evvefen.android.agenda.view.CheckableRelativeLayout;
import com.evvefen.android.preference.SharedPreferencesManager;
import com.evvefen.android.provider.calendar.CalendarProvider;
import com.evvefen.android.provider.calendar.CalendarUtils;
import com.evvefen.android.provider.calendar.model.UserCalendar;
import com.evvefen.android.provider.calendar.service.UserCalendarProviderService;
import com.threefiftynice.android.preference.ListPreferenceMultiSelect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implementation of a list fragment that displays a list of
 * available calendars from all content providers that are
 * located on a device.
 */
public class CalendarListFragment extends SherlockListFragment {

	private static final String TAG =
		CalendarListFragment.class.getSimpleName();

	/** Identifier of the widget the calendar list belongs to */
	private int mAppWidgetId = 0;
	/** Content resolver through which content can be retrieved */
	private ContentResolver mContentResolver;
	/**
	 * URI of the local calendar store, built in onAttach from the application context.
	 */
	private Uri mContentUri;
	/**
	 * Whether hidden calendars are listed; reread from the "global" preferences before every fill,
	 * so changes made on the preferences screen take effect.
	 */
	private boolean mShowAll;

	// ---------------------------------------------------------------------------
	// User interface
	// ---------------------------------------------------------------------------

	private HashMap<Integer, UserCalendar> userCalendarMap;

	private SharedPreferences mGlobalPreferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed for onCreateOptionsMenu to be called for this fragment.
		setHasOptionsMenu(true);
		
		mGlobalPreferences = SharedPreferencesManager.getSharedPreferencesManager()
				.getSharedPreferences(getActivity(), "global");
		mShowAll = mGlobalPreferences.getBoolean(getString(R.string.show_hidden_calendars_uri), false);
	}

	

	/**
	 * Runs before onCreate. AppWidgetManager.INVALID_APPWIDGET_ID is 0, so both a missing extras
	 * bundle and a missing widget id leave mAppWidgetId at 0, which onStart treats as the shared
	 * list.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Bundle extras = activity.getIntent().getExtras();
		if (extras != null) {
			mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		mContentResolver = activity.getContentResolver();
		mContentUri = Agenda.constructUri(activity.getApplicationContext());
		// initialize our result and set it to OK
		activity.setResult(Activity.RESULT_OK);
	}

	private void outputSettingsInitializationData() {
		Log.d(TAG, "mAppWidgetId:" + mAppWidgetId);
	}

	/** Listener for the 'Select All' button */
	View.OnClickListener selectAllListener = new View.OnClickListener() {
		// Stores every available calendar for this widget id, then refills so the checks match the
		// stored rows. getProviders may also rewrite the stored provider selection.
		public void onClick(View view) {
			Uri localData = Agenda.constructUri(getActivity());
			final List<CalendarProvider> providers = getProviders(); 
			final LocalCalendarService localService = new LocalCalendarService(getActivity(), localData);
			localService.insertAll(new UserCalendarProviderService(getActivity()).getAvailableCalendars(providers, mShowAll), mAppWidgetId);
			Toast.makeText(getActivity(), getString(R.string.all_calendars_selected), Toast.LENGTH_SHORT).show();
			fillList();
		}
	};

	/** Listener for the "Select None" button */
	View.OnClickListener selectNoneListener = new View.OnClickListener() {
		// Removes every stored calendar for this widget id only; other widgets keep theirs.
		public void onClick(View view) {
			Uri localData = Agenda.constructUri(getActivity());
			final LocalCalendarService localService = new LocalCalendarService(getActivity(), localData);
			localService.deleteAll(mAppWidgetId);
			Toast.makeText(getActivity(), getString(R.string.all_calendars_removed), Toast.LENGTH_SHORT).show();
			fillList();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.agenda_calendar_list, null);

		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Filling here and again in onResume means the list is built twice when the fragment
		// starts.
		fillList();
		getActivity().findViewById(R.id.select_all).setOnClickListener(selectAllListener);
		getActivity().findViewById(R.id.select_none).setOnClickListener(selectNoneListener);
		registerForContextMenu(getListView());
		
		// 0 means the list is not tied to a single widget.
		if (mAppWidgetId == 0) {
			((SherlockFragmentActivity)getActivity()).getSupportActionBar().setSubtitle(getString(R.string.common_calendars));
		} else {
			((SherlockFragmentActivity)getActivity()).getSupportActionBar().setSubtitle(getString(R.string.independent_calendars_title));
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.show_preferences) {
			Intent calendarListPreference = new Intent(getActivity(), CalendarListPreferences.class);
			// The cast requires the host to be a CalendarListActivity.
			calendarListPreference.putExtra("com.evvefen.android.preference.EXTRA_LANGUAGE_PACKAGE", ((CalendarListActivity)getActivity()).mLanguagePackage);
			calendarListPreference.putExtra("com.evvefen.android.preference.PREFERENCE_NAME", "global");
			calendarListPreference.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(calendarListPreference);	
		}
		return super.onOptionsItemSelected(item);
		
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflated through the Sherlock activity's menu inflater, not the one passed in.
		getSherlockActivity().getSupportMenuInflater().inflate(R.menu.calendar_list_options_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * This is the listener that's notified when a particular item
	 * in the list is selected. It adds the calendar to or removes it
	 * from the local calendar list.
	 *
	 * "position" is the position of the item that was selected.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// Converts the adapter position to an index among the on-screen child views. Example:
		// first visible position 10 with 1 header gives 9, so position 12 maps to child 3. Clicks
		// on rows that are not on screen are ignored.
		int firstVisible = l.getFirstVisiblePosition() - l.getHeaderViewsCount();
		int wantedChild = position - firstVisible;
		if (wantedChild < 0 || wantedChild >= l.getChildCount()) {
			Log.w(TAG, "Unable to get view for desired position, because it's "
					+ "not being displayed on screen." );
			return;
		}
		// Get the item the user clicked on from the ListView
		CheckableRelativeLayout itemView = (CheckableRelativeLayout) getListView().getChildAt(wantedChild);
		boolean checked = itemView.isChecked(); 
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) checked = !checked; // The read state is inverted on API 16+
		if (itemView != null) { 
			// "checked" is the state before this click, so a checked row is removed and an
			// unchecked one is stored.
			if (checked) { // Remove from the local list
				deleteUnCheckedItem(position);
			} else { // Add to the local list
				insertCheckedItem(position);
			}
		}
		l.refreshDrawableState();
	}

	/**
	 * Remove LocalCalendar from list when checkbox is unchecked
	 * @param position
	 */
	private void deleteUnCheckedItem(final int position) {
		// Matches by database id, provider and widget id, as UserCalendar.equals does, so only
		// this calendar's stored row is removed. The position must come from the map built by the
		// latest fillList.
		StringBuilder where = new StringBuilder();	
		where.append("calendar_id")
		.append(" = ?")
		.append(" AND ")
		.append("provider_id")
		.append(" = ?")
		.append(" AND ")
		.append("widget_id")
		.append(" = ?");
		// Argument order must follow the placeholders: database id, provider, then widget id.
		String[] args = new String[] { 
				userCalendarMap.get(position).getDatabaseId(),
				String.valueOf(userCalendarMap.get(position).getProvider().ordinal()),
				String.valueOf(mAppWidgetId)
		};
		mContentResolver.delete(mContentUri, where.toString(), args);
	}
	
	 /**
	  * Insert LocalCalendar into list when checkbox is checked
	  * @param position List position of corresponding list item UserCalendar
	  */
	private void insertCheckedItem(final int position) {
		new LocalCalendarService(getActivity(), mContentUri)
			.insert(userCalendarMap.get(position), mAppWidgetId);
	}
	
	/**
	 * With automatic detection (default true) the detected providers are also written back as
	 * their enum ordinals, keeping the provider preference in sync with what is shown. Reordering
	 * CalendarProvider changes the stored values.
	 */
	private List<CalendarProvider> getProviders() {
		List<CalendarProvider> providers = null;
		if (mGlobalPreferences.getBoolean(getString(R.string.automatic_calendar_providers_uri), true)) { // Default to true.
			providers = CalendarUtils.getAvailableCalendarProviders(getActivity());
			List<String> result = new ArrayList<String>();
			for (CalendarProvider calendarProvider : providers) {
				result.add(String.valueOf(calendarProvider.ordinal()));
			}
			SharedPreferences.Editor editor = SharedPreferencesManager.getSharedPreferencesManager()
					.getSharedPreferences(getActivity(), "global").edit();
			final String value = ListPreferenceMultiSelect.generateEncodedValue(result.toArray(new String[] { }));
			editor.putString(getString(R.string.select_calendar_providers_uri), value);
			editor.commit();
		} else {
			providers = PreferenceUtils.getCalendarProvidersFromPreferences(getActivity());
		}
		return providers;
	}

	// ---------------------------------------------------------------------------
	// User Interface Methods
	// ---------------------------------------------------------------------------

	/**
	 * Fills list of checkable items with appropriate resources
	 */
	private void fillList() {
		mShowAll = mGlobalPreferences.getBoolean(getString(R.string.show_hidden_calendars_uri), false);
		List<CalendarProvider> providers = getProviders();
		final UserCalendarProviderService service = new UserCalendarProviderService(getActivity());
		final List<UserCalendar> userCalendars = service.getAvailableCalendars(providers, mShowAll);
		// Multiple choice must be set before setItemChecked is called below.
		getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		
		// Fill list with CalendarAdapter
		final ListAdapter adapter = new CalendarAdapter(getActivity(), 
				R.layout.calendar_list_item, android.R.id.text1, userCalendars);  		
  		setListAdapter(adapter);
  
  		final int adapterCount = adapter.getCount();
		final List<UserCalendar> localUserCalendars = getLocalCalendarList();
		
		// Set checks on calendars that are present in local calendar list
  		userCalendarMap = new HashMap<Integer, UserCalendar>();
  		for (int i = 0; i < adapterCount; i++) {
  			final UserCalendar listCal = ((UserCalendar)(adapter.getItem(i)));
  			userCalendarMap.put(i, listCal);
  				
			// Relies on UserCalendar.equals to find the stored copy of a listed calendar.
			final int index = localUserCalendars.indexOf(listCal);
			if (localUserCalendars != null && index >= 0) {
				// A stored color of 0 counts as unset, so the calendar keeps its own color.
				if (localUserCalendars.get(index).getColor() != 0) {
					userCalendarMap.get(i).setColor(
							localUserCalendars.get(index).getColor());
				}
				getListView().setItemChecked(i, true);
			}
  		}
	}
	/** 
	 * List of LocalCalendar's for the appWidgetId received by Intent 
	 * @return A list of all LocalCalendar's for the appWidgetId received by Intent
	 */

	public List<UserCalendar> getLocalCalendarList () {
		// Selects only the rows stored for this widget id.
		StringBuilder whereString = new StringBuilder();
		whereString.append("widget_id")
		.append(" = ? ");

		ArrayList<String> arguments = new ArrayList<String>();
		arguments.add(String.valueOf(mAppWidgetId));
		String[] argumentArray = new String[arguments.size()]; 
		arguments.toArray(argumentArray);

		LocalCalendarService localCalendarService;
		try {
			localCalendarService = new LocalCalendarService(getActivity(), mContentUri);
		} catch (ArrayIndexOutOfBoundsException e) {
			// Stored local calendar data could not be read, so it is cleared.
			mContentResolver.delete(mContentUri, null, null);
			localCalendarService = new LocalCalendarService(getActivity(), mContentUri);
			Toast.makeText(getActivity(), "Had to clear your calendar data, sorry!", Toast.LENGTH_LONG).show();
		}
		
		return localCalendarService.getCalendars(Agenda.DEFAULT_LOCAL_CALENDAR_PROJECTION, whereString.toString(), argumentArray);
	}

	@Override
	public void onStop() {
		super.onStop();

		// Notify the widget, because now it needs to show the new calendar
		Intent updateIntentb = new Intent(getActivity().getPackageName().concat(".ACTION_CALENDAR_LIST_CHANGED"));
		updateIntentb.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		getActivity().sendBroadcast(updateIntentb);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mShowAll = SharedPreferencesManager.getSharedPreferencesManager().getSharedPreferences(getActivity(), "global")
				.getBoolean(getString(R.string.show_hidden_calendars_uri), false);
		fillList();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// A long press opens a color picker instead of a menu; the position indexes
		// userCalendarMap.
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		final int position = info.position;
		final UserCalendar calendar = userCalendarMap.get(position);
		ColorPickerDialog d = new ColorPickerDialog(getActivity(), calendar.getColor());
		d.setAlphaSliderVisible(false);
		d.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
			@Override
			public void onColorChanged(int color) {
				userCalendarMap.get(position).setColor(color);
				// Delete then insert replaces the stored row with the new color. This also stores
				// the calendar if it was not checked before.
				deleteUnCheckedItem(position);
				insertCheckedItem(position);
				fillList();
			}
		});
		d.show();
	}
}
