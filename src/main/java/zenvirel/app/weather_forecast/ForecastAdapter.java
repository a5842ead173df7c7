/*
 * Binds forecast days to forecast_row rows, reading each row's other values from parallel arrays
 * at the same position.
 */
package zenvirel.app.weather_forecast;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One row a forecast day: icon, day, high, low and condition text.
 */
final class ForecastAdapter extends ArrayAdapter<String> {

	private String[] highTemps, lowTemps, conditionTexts;
	private Drawable[] icons;

	public ForecastAdapter(Activity activity, String[] days, String[] highTemps,
			String[] lowTemps, String[] conditionTexts, Drawable[] icons) {
		// The base adapter holds days and writes each into row_day, so the row count is
		// days.length; the other arrays need at least that length.
		super(activity, R.layout.forecast_row, R.id.row_day, days);
		this.highTemps = highTemps;
		this.lowTemps = lowTemps;
		this.conditionTexts = conditionTexts;
		this.icons = icons;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// super.getView inflates or reuses the row and sets the day text.
		View row = super.getView(position, convertView, parent);
		((TextView) row.findViewById(R.id.row_high)).setText(highTemps[position]);
		((TextView) row.findViewById(R.id.row_low)).setText(lowTemps[position]);
		((TextView) row.findViewById(R.id.row_text)).setText(conditionTexts[position]);
		((ImageView) row.findViewById(R.id.row_icon)).setImageDrawable(icons[position]);
		return row;
	}
}
