/*
 * Builds a plain ListView in code from the cities string array, with no layout file, and hands the
 * choice to MainActivity.
 */
package zenvirel.app.weather_forecast;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Saves the tapped city as DefaultCity_En, loads its forecast and closes.
 */
public class CityListActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String[] cities = getResources().getStringArray(R.array.cities);
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, cities));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public final void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes the same array the adapter shows, so the saved name is the
				// tapped row's text.
				getSharedPreferences("zenvirel.app.weather_forecast", MODE_PRIVATE)
						.edit().putString("DefaultCity_En", cities[position]).commit();
				MainActivity.refresh();
				// Closing right after refresh leaves the load running; this screen does not wait
				// for it.
				finish();
			}
		});
		setContentView(list);
	}
}
