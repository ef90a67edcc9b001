package standin;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.evvefen.android.preference.SharedPreferencesManager;

import com.evvefen.android.agenda.activity.CalendarListActivity;
import com.fenrevel.agenda.AgendaReceiver;
import com.fenrevel.agenda.R;
import com.fenrevel.agenda.preference.AgendaWidgetPreferenceHelper;
import com.fenrevel.agenda.provider.ScrollingInlineDataProvider;
import com.fenrevel.agenda.service.HoneycombWidgetService;
import com.fenrevel.agenda.service.UpdateService;
import com.fenrevel.agenda.util.WidgetHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers the calendar and contacts stand-ins and fills them the way the system apps would.
 */
public class Hosts {

	public static final Uri CALENDARS = Uri.parse("content://com.android.calendar/calendars");
	public static final Uri EVENTS = Uri.parse("content://com.android.calendar/events");

	/**
	 * Registers the stand-ins, and drops what the app keeps in static fields for the life of its
	 * process (the preferences cache, the data provider's context, the wake lock), which would
	 * otherwise hand the previous test's application to this one.
	 */
	public static void register() throws Exception {
		ReflectionHelpers.setStaticField(SharedPreferencesManager.class, "_instance", null);
		ReflectionHelpers.setStaticField(ScrollingInlineDataProvider.class, "ctx", null);
		ReflectionHelpers.setStaticField(UpdateService.class, "lockStatic", null);
		Robolectric.setupContentProvider(CalendarProviderStandIn.class, "com.android.calendar");
		Robolectric.setupContentProvider(ContactsProviderStandIn.class, "com.android.contacts");
		Robolectric.setupContentProvider(TaskAppStandIn.class, "com.calengoo.android.tasksprovider");
	}

	/**
	 * Places a widget of the given provider, as a home screen does, and runs the updates that
	 * follow.
	 */
	public static int placeWidget(Class<? extends AppWidgetProvider> provider) {
		Context context = RuntimeEnvironment.getApplication();
		ShadowAppWidgetManager manager = Shadows.shadowOf(AppWidgetManager.getInstance(context));
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = new ComponentName(context, provider);
		int id = manager.createWidget(provider, R.layout.loading_widget);
		manager.putWidgetInfo(id, info);
		runServices();
		return id;
	}

	/**
	 * Runs the services the app started, each to its end, until none is left.
	 */
	public static void runServices() {
		ShadowLooper.idleMainLooper();
		Intent intent;
		while ((intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (intent.getComponent().getClassName().equals(UpdateService.class.getName())) {
				Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1);
				for (Thread thread : Thread.getAllStackTraces().keySet()) {
					if (thread.getName().equals("AgendaWidget-UpdateThread")) {
						try {
							thread.join();
						} catch (InterruptedException e) {
							throw new RuntimeException(e);
						}
					}
				}
			}
			ShadowLooper.idleMainLooper();
		}
	}

	/**
	 * Chooses every calendar of the device for a widget (0: the shared list) on the calendar
	 * list screen, as a user does with "select all".
	 */
	public static void chooseAllCalendars(int widgetId) {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(context, CalendarListActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		Robolectric.buildActivity(CalendarListActivity.class, intent).setup().get()
				.findViewById(com.evvefen.android.agenda.R.id.select_all).performClick();
	}

	/**
	 * A configured widget on the shared calendars, with a new calendar that holds the given
	 * events, one an hour from 10:00 tomorrow on.
	 */
	public static int configuredWidget(Class<? extends AppWidgetProvider> provider, String... titles) {
		Context context = RuntimeEnvironment.getApplication();
		String calendar = addCalendar(context, "Home", 0xFF0000FF);
		for (int i = 0; i < titles.length; i++) {
			addEvent(context, calendar, titles[i], tomorrowAt(10 + i), tomorrowAt(11 + i));
		}
		chooseAllCalendars(0);
		int id = placeWidget(provider);
		AgendaWidgetPreferenceHelper.setWidgetConfigured(context, id, true);
		send(new Intent("com.fenrevel.agenda.ACTION_UPDATE_WIDGET").putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		return id;
	}

	/** An intent that opens a settings screen on the given widget's preferences. */
	public static Intent forWidget(int id) {
		return new Intent().putExtra("com.evvefen.android.preference.PREFERENCE_NAME", String.valueOf(id));
	}

	/** Tomorrow at the given hour, local time. */
	public static long tomorrowAt(int hour) {
		Time time = new Time();
		time.set(System.currentTimeMillis());
		time.monthDay++;
		time.hour = hour;
		time.minute = 0;
		time.second = 0;
		return time.normalize(false);
	}

	/**
	 * Sends a broadcast to the app's AgendaReceiver and runs the updates that follow.
	 */
	public static void send(Intent intent) {
		Context context = RuntimeEnvironment.getApplication();
		context.sendBroadcast(intent.setClass(context, AgendaReceiver.class));
		runServices();
	}

	public static View viewOf(int widgetId) {
		return Shadows.shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).getViewFor(widgetId);
	}

	/** The texts of the rows that a widget's scrolling list shows, as its factory makes them. */
	public static List<CharSequence> scrollingRowTexts(int widgetId) {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = new Intent().putExtra("AgendaRemoteViewsFactory.EXTRA_URI",
				WidgetHelper.getScrollingUri(context.getPackageName(), widgetId).toString());
		RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(HoneycombWidgetService.class).create().get()
				.onGetViewFactory(intent);
		factory.onDataSetChanged();
		List<CharSequence> texts = new ArrayList<CharSequence>();
		for (int i = 0; i < factory.getCount(); i++) {
			View row = factory.getViewAt(i).apply(context, new FrameLayout(context));
			texts.add(((TextView) row.findViewById(R.id.time_description)).getText());
		}
		return texts;
	}

	/** The visible texts below a view, in order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	/** @return the new calendar's database id */
	public static String addCalendar(Context context, String name, int color) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("calendar_displayName", name);
		values.put("calendar_color", color);
		return context.getContentResolver().insert(CALENDARS, values).getLastPathSegment();
	}

	public static void addEvent(Context context, String calendarId, String title, long begin, long end) {
		ContentValues values = new ContentValues();
		values.put("calendar_id", calendarId);
		values.put("title", title);
		values.put("dtstart", begin);
		values.put("dtend", end);
		context.getContentResolver().insert(EVENTS, values);
	}

	/** A contact's birthday, as "yyyy-MM-dd". */
	public static void addBirthday(Context context, int contactId, String name, String date) {
		addBirthday(context, contactId, name, date, "Phone");
	}

	public static void addBirthday(Context context, int contactId, String name, String date, String account) {
		ContentValues values = new ContentValues();
		values.put("contact_id", contactId);
		values.put("raw_contact_id", contactId);
		values.put("lookup", "lookup" + contactId);
		values.put("display_name", name);
		values.put("mimetype", ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE);
		values.put("data1", date);
		values.put("data2", String.valueOf(ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY));
		values.put("account_name", account);
		values.put("account_type", "local");
		context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
	}
}
