/*
 * Fills the widget layout from values a load saved in the app's shared preferences and pushes it
 * to the given ids. updateWidgets finds every id placed for a provider class; onUpdate passes the
 * ids the system gives. The two providers differ only in showDate, which shows or hides the
 * last-update line.
 */
package zenvirel.app.weather_forecast;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RemoteViews;

/**
 * The small home-screen widget: city, temperature, condition text and icon, as the last load
 * saved them. WidgetProvider2 shares this code and adds the last update.
 */
public class WidgetProvider extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager manager, int[] ids) {
		update(context, manager, ids, false);
	}

	static void updateWidgets(Context context) {
		updateWidgets(context, WidgetProvider.class, false);
	}

	static void updateWidgets(Context context, Class<?> provider, boolean showDate) {
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		update(context, manager,
				manager.getAppWidgetIds(new ComponentName(context, provider)), showDate);
	}

	static void update(Context context, AppWidgetManager manager, int[] ids,
			boolean showDate) {
		SharedPreferences prefs = context.getSharedPreferences(
				"zenvirel.app.weather_forecast", Context.MODE_PRIVATE);
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
		views.setTextViewText(R.id.widget_city, prefs.getString("strCityName", ""));
		views.setTextViewText(R.id.widget_degree, prefs.getString("str_Degree", "")
				+ prefs.getString("str_Centigrade", ""));
		views.setTextViewText(R.id.widget_text, prefs.getString("str_text", ""));
		// The saved condition code becomes a drawable name, so code 32 gives weather_icon_32;
		// before any save the default -1 is used, and getIdentifier returns 0 when no drawable has
		// that name.
		views.setImageViewResource(R.id.widget_icon, context.getResources().getIdentifier(
				"weather_icon_" + prefs.getInt("Img_Condition", -1), "drawable",
				context.getPackageName()));
		views.setTextViewText(R.id.widget_date, prefs.getString("strDate", ""));
		views.setViewVisibility(R.id.widget_date, showDate ? View.VISIBLE : View.GONE);
		manager.updateAppWidget(ids, views);
	}
}
