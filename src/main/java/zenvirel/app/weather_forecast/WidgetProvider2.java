package zenvirel.app.weather_forecast;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

/**
 * The larger home-screen widget: what WidgetProvider shows, and the last update.
 */
public class WidgetProvider2 extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager manager, int[] ids) {
		WidgetProvider.update(context, manager, ids, true);
	}

	static void updateWidgets(Context context) {
		WidgetProvider.updateWidgets(context, WidgetProvider2.class, true);
	}
}
