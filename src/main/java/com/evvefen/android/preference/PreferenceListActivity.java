/*
 * Lists stored shared-preference files that belong to home-screen widgets, shows each one with its
 * widget label and whether the widget still exists, and deletes a file after confirmation.
 * fillData gets the file names from PreferenceUtils, drops the non-widget names and installs a
 * fresh adapter. A list click opens a dialog whose OK button deletes the file, rebuilds the list
 * through fillData and clears the SharedPreferencesManager cache. The adapter treats each
 * remaining name as an integer widget id.
 */
package com.evvefen.android.preference;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TwoLineListItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PreferenceListActivity extends ListActivity {

	/**
	 * Status texts shown on the second line of each row.
	 */
	protected final static String STATUS_ACTIVE = "Active (probably :P)";
	protected final static String STATUS_STALE = "Stale";
	protected final static String STATUS_UNKNOWN = "Unknown";

	private final static String TAG = "PreferenceListActivity";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preference_list);

        fillData();
        
        findViewById(R.id.help).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder b = new AlertDialog.Builder(PreferenceListActivity.this);
				b.setTitle(R.string.preferences_list_dialog);
				b.setMessage(R.string.preference_list_message);
				AlertDialog alert = b.create();
				alert.show();
			}
		});
	}

	private void fillData() {

		//make a user_preference_util (using application context)
		PreferenceUtils mUtil = new PreferenceUtils(getApplicationContext());

		//get list of shared preferences
		String[] list = mUtil.getSharedPreferenceList();

		// preferences that are not per-widget and must not be listed
		List<String> globalRemove = new ArrayList<String>();
		globalRemove.add("global");
		// INVALID_APPWIDGET_ID is 0, so a file named "0" is excluded as well.
		globalRemove.add(String.valueOf(AppWidgetManager.INVALID_APPWIDGET_ID));
		globalRemove.add("-9");
		
		// Copied into an ArrayList because the list from Arrays.asList is fixed-size and removeAll
		// on it would throw UnsupportedOperationException; removeAll drops every exact match.
		List<String> preferenceIds = new ArrayList<String>(Arrays.asList(list));
		preferenceIds.removeAll(globalRemove);
		
		PreferenceAdapter pa = new PreferenceAdapter(getApplicationContext(), preferenceIds);
		setListAdapter(pa);
	}

	@Override
	protected void onListItemClick(ListView list, View v, int position, long id) {
		// The adapter's getItem returns the file name string, and it is captured final for use
		// inside the OK listener.
		final String item = (String) getListView().getItemAtPosition(position);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.preferences_delete);

		// Set up the buttons
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() { 
			@Override
			public void onClick(DialogInterface dialog, int which) {
				PreferenceUtils mUtil = new PreferenceUtils(getApplicationContext());
				mUtil.deleteSharedPreference(item);

				//Show the updated list
				fillData();
				
				dialog.dismiss();

				//Clear the SharedPreferenceManager Cache
				SharedPreferencesManager.getSharedPreferencesManager().clearCache();
			}
		});

		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();

	}

	private class PreferenceAdapter extends BaseAdapter {

		private static final String TAG = "PreferenceAdapter";

		Context mContext;
		List<String> preferenceIds;
		AppWidgetManager manager;

		public PreferenceAdapter (Context context, List<String> preferenceIds) {
			mContext = context;
			this.preferenceIds = preferenceIds;
			manager = AppWidgetManager.getInstance(mContext);
		}

		public int getCount() {return preferenceIds.size();}

		public Object getItem(int position) {return preferenceIds.get(position);}

		/**
		 * The position doubles as the id; ids are not stable across fillData calls.
		 */
		public long getItemId(int position) {return position;}

		public View getView(int position, View convertView, ViewGroup parent) {

			Log.d(TAG, "getting view");
			String status = "";
			String name = "";
			String id = preferenceIds.get(position);
			TwoLineListItem view = null;
			LayoutInflater inflater = LayoutInflater.from(mContext);
			// A new row is inflated on every call; convertView is not reused.
			view = (TwoLineListItem) inflater.inflate(android.R.layout.simple_list_item_2, parent,false);

			StringBuilder t = new StringBuilder();
			Log.d(TAG, id);
			// The name must parse as an integer, so a name outside the removal list that is not
			// numeric makes Integer.parseInt throw NumberFormatException.
			AppWidgetProviderInfo pi = manager.getAppWidgetInfo(Integer.parseInt(id));

			// A null result means no widget is bound to that id, so the file is marked stale and
			// the label stays empty.
			if (pi == null) {
				status = STATUS_STALE;
			} else {
				status = STATUS_ACTIVE;
				name = pi.label;
			}


			TextView tv = (TextView)view.findViewById(android.R.id.text1);
			// For example, label "Clock" and id "42" give "Clock 42"; a stale entry gives " 42"
			// with a leading space.
			tv.setText(name.concat(" ").concat(id));

			TextView tv2 = (TextView)view.findViewById(android.R.id.text2);
			tv2.setText("STATUS: " + status);

			return view;
		}
	}
}
