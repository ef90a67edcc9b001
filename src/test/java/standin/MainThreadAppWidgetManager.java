package standin;

import android.appwidget.AppWidgetManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The host applies a widget's views at once, on the caller's thread, where a home screen applies
 * them in its own process. The widget's update thread has no looper, so this applies them on the
 * main thread, as a home screen would on its own.
 */
@Implements(AppWidgetManager.class)
public class MainThreadAppWidgetManager extends ShadowAppWidgetManager {

	@Implementation
	@Override
	protected void updateAppWidget(final int appWidgetId, final RemoteViews views) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			super.updateAppWidget(appWidgetId, views);
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					MainThreadAppWidgetManager.super.updateAppWidget(appWidgetId, views);
				}
			});
		}
	}
}
