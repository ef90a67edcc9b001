package com.fenrevel.agenda.util;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.evvefen.android.agenda.RowLoader;
import com.evvefen.android.agenda.model.RowFilter;
import com.evvefen.android.agenda.model.SortFlags;
import com.evvefen.android.domain.DateRow;
import com.fenrevel.agenda.R;
import com.fenrevel.agenda.data.Agenda;
import com.fenrevel.agenda.widget.AgendaWidgetLockScreen;
import com.fenrevel.agenda.widget.AgendaWidget_2_2;
import com.fenrevel.agenda.widget.AgendaWidget_2_3;
import com.fenrevel.agenda.widget.AgendaWidget_2_4;
import com.fenrevel.agenda.widget.AgendaWidget_2_5;
import com.fenrevel.agenda.widget.AgendaWidget_3_1;
import com.fenrevel.agenda.widget.AgendaWidget_3_2;
import com.fenrevel.agenda.widget.AgendaWidget_3_3;
import com.fenrevel.agenda.widget.AgendaWidget_3_4;
import com.fenrevel.agenda.widget.AgendaWidget_3_5;
import com.fenrevel.agenda.widget.AgendaWidget_4_1;
import com.fenrevel.agenda.widget.AgendaWidget_4_2;
import com.fenrevel.agenda.widget.AgendaWidget_4_3;
import com.fenrevel.agenda.widget.AgendaWidget_4_4;
import com.fenrevel.agenda.widget.AgendaWidget_4_5;
import com.fenrevel.agenda.widget.AgendaWidget_5_3;
import com.fenrevel.agenda.widget.AgendaWidget_5_4;
import com.fenrevel.agenda.widget.AgendaWidget_5_5;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.TreeMap;

/**
 * The widget providers of this app, their placed widgets, and the rows they show.
 */
public class WidgetHelper {

	/**
	 * In the order of the arrays array_widget_name_values and array_widget_name_entries.
	 */
	private static final Class<?>[] PROVIDERS = { AgendaWidget_2_2.class, AgendaWidget_2_3.class,
			AgendaWidget_2_4.class, AgendaWidget_2_5.class, AgendaWidget_3_1.class, AgendaWidget_3_2.class,
			AgendaWidget_3_3.class, AgendaWidget_3_4.class, AgendaWidget_3_5.class, AgendaWidget_4_1.class,
			AgendaWidget_4_2.class, AgendaWidget_4_3.class, AgendaWidget_4_4.class, AgendaWidget_4_5.class,
			AgendaWidget_5_3.class, AgendaWidget_5_4.class, AgendaWidget_5_5.class, AgendaWidgetLockScreen.class };

	/**
	 * Every placed widget of this app's providers.
	 */
	public static int[] getCurrentWidgetIds(Context context) {
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		List<Integer> ids = new ArrayList<Integer>();
		for (ComponentName provider : getAllWidgetComponents(context).values()) {
			for (int id : manager.getAppWidgetIds(provider)) {
				ids.add(id);
			}
		}
		int[] result = new int[ids.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = ids.get(i);
		}
		return result;
	}

	/**
	 * "4x4" from a provider class name ending in AgendaWidget_4_4.
	 */
	public static String getWidgetDimensionsFromClassName(String className) {
		String size = className.substring(className.lastIndexOf('_') - 1);
		return size.replace('_', 'x');
	}

	public static TreeMap<String, ComponentName> getAllWidgetComponents(Context context) {
		TreeMap<String, ComponentName> components = new TreeMap<String, ComponentName>();
		for (String name : getWidgetProviderNames()) {
			components.put(name, new ComponentName(context, name));
		}
		return components;
	}

	public static List<String> getWidgetProviderNames() {
		List<String> names = new ArrayList<String>();
		for (Class<?> provider : PROVIDERS) {
			names.add(provider.getName());
		}
		return names;
	}

	/**
	 * The providers that stay enabled from API 14 on, when the unused sizes are disabled: home
	 * screens then resize widgets, so one small (2x2) and one large (4x4) size cover the others,
	 * and the lock-screen widget has no size to choose.
	 */
	public static List<String> getHCWidgetProviderNames() {
		return Arrays.asList(AgendaWidget_2_2.class.getName(), AgendaWidget_4_4.class.getName(),
				AgendaWidgetLockScreen.class.getName());
	}

	/**
	 * The rows of provider/ScrollingInlineDataProvider for one widget: the last segment is the id.
	 */
	public static Uri getScrollingUri(String packageName, int appWidgetId) {
		return Uri.parse("content://" + packageName + ".provider/data/" + appWidgetId);
	}

	/**
	 * Every display type scrolls in the one list view of R.layout.listview.
	 */
	public static int getScrollingListViewId(Context context, String displayType) {
		return R.id.listview;
	}

	/**
	 * Undated tasks come last when show_tasks_with_no_date is on, as in the in-app agenda.
	 */
	public static List<DateRow> getRows(Context context, SharedPreferences preferences, int appWidgetId, int max) {
		RowLoader loader = new RowLoader(context, preferences, appWidgetId,
				Agenda.getContentUri(context.getPackageName()));
		EnumSet<RowFilter> flags = EnumSet.noneOf(RowFilter.class);
		if (preferences.getBoolean(context.getString(R.string.show_tasks_with_no_date_uri), true)) {
			flags.add(RowFilter.NO_DEADLINE_TASKS);
		}
		return loader.getRows(max, null, flags, EnumSet.noneOf(SortFlags.class));
	}

	/**
	 * Sample events for previews (TestHelper).
	 */
	public static List<DateRow> getSampleRows() {
		return TestHelper.testData(null, 0);
	}
}
