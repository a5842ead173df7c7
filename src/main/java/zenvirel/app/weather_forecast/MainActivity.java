/*
 * Shows the current weather and a multi-day forecast for one city on a portrait screen, and saves
 * the current values to preferences. onCreate binds the views into static fields and then calls
 * refresh. refresh either starts ForecastLoader for the saved default city, or first runs
 * CityNameLoader to take a city name from a web page, which then starts ForecastLoader. The
 * loaders and the static helpers share static state: pageContent holds the raw response body, city
 * holds the queried name, and paused gates whether results are used. ForecastLoader.onPostExecute
 * cuts attributes out of the XML by plain string searches, fills the views, ForecastAdapter and
 * preferences, then asks both widget providers to update.
 */
package zenvirel.app.weather_forecast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.heyzap.sdk.ads.HeyzapAds;
import com.heyzap.sdk.ads.InterstitialAd;
import com.onesignal.OneSignal;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MainActivity extends Activity {

	/**
	 * refresh sets prefs and saveValue writes through it. onCreate sets appPrefs, which holds the
	 * premium flag that removeAds writes. Both open the same file name in private mode.
	 */
	private static SharedPreferences prefs, appPrefs = null;

	/**
	 * tempValue is scratch space that onPostExecute reuses for each extracted attribute in turn.
	 * pageContent is null while a fetch is running and stays null if the fetch fails.
	 */
	static String tempValue, pageContent;
	private static ImageView backgroundView;
	private static TextView degreeText, conditionText;
	static TextView cityNameView, unitView, dateView;
	static ImageView conditionIcon;
	private static RelativeLayout bannerLayout;
	/**
	 * This is the live MainActivity, set in onCreate before refresh runs. The static helpers and
	 * loaders reach resources, preferences and package name through it.
	 */
	static Activity activity;
	static String lastPage;
	static ListView forecastList;
	static ForecastAdapter forecastAdapter;
	/**
	 * These are parallel arrays with one slot per forecast row; split part i fills slot i - 2.
	 * They go to ForecastAdapter together, so they must keep equal lengths.
	 */
	static String[] days, conditionTexts, highTemps, lowTemps;
	static Drawable[] icons;
	/**
	 * The response split at each "<yweather:forecast". Element 0 is the text before the first
	 * forecast tag, so the tags are elements 1 to length - 1.
	 */
	static String forecastParts[];
	/**
	 * city is the name sent in the query. refresh replaces it with defaultCity, or CityNameLoader
	 * replaces it with the scraped heading. After a successful load it is shown and saved under
	 * "strCityName" exactly as queried.
	 */
	static String defaultCity = null, city = "shiraz";

	private String prefsName = "zenvirel.app.weather_forecast";
	/**
	 * Read from the "PERIMIUM" key in appPrefs. When true, onCreate starts no ad SDK and
	 * onBackPressed skips the ad hook.
	 */
	public static boolean premium = false;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_main);
		// A failure while starting push setup is swallowed, so it cannot stop the screen from
		// being created.
		try {
			OneSignal.startInit(this).init();
		} catch (Exception e) {
		}
		// Assigned before any view lookup or refresh, since getWeatherIcon, updateBackground and
		// refresh all dereference it.
		activity = this;
		unitView = ((TextView) findViewById(R.id.txt_Centigrade));
		bannerLayout = ((RelativeLayout) findViewById(R.id.BannerLayout));
		backgroundView = (ImageView) findViewById(R.id.imgBG);
		conditionIcon = (ImageView) findViewById(R.id.img_Symbol);
		((ImageView) findViewById(R.id.img_City_Select))
				.setOnClickListener(new View.OnClickListener() {
					// Tapping the city-select image and tapping the city name both open
					// CityListActivity.
					public final void onClick(View v) {
						MainActivity.this.startActivity(new Intent(
								MainActivity.this.getBaseContext(),
								CityListActivity.class));
					}
				});
		(cityNameView = (TextView) findViewById(R.id.txtCityName))
				.setOnClickListener(new View.OnClickListener() {
					public final void onClick(View v) {
						MainActivity.this.startActivity(new Intent(
								MainActivity.this.getBaseContext(),
								CityListActivity.class));
					}
				});
		conditionText = (TextView) findViewById(R.id.txt_text);
		degreeText = (TextView) findViewById(R.id.txt_Degree);
		dateView = (TextView) findViewById(R.id.txtDate);
		forecastList = ((ListView) findViewById(R.id.listView1));

		new AppInitializer();
		TextView todayTextView = (TextView) findViewById(R.id.txt_Date_Today);
		// Date.toString gives the device-local time in the platform's fixed English format.
		try {
			Date todayDate = new Date();
			todayTextView.setText("Today is: " + todayDate);
		} catch (Exception exception) {
		}
		appPrefs = getSharedPreferences(prefsName, 0);
		prefsName = getClass().getName();
		// The key is read exactly as spelled, so removeAds must write the same string.
		premium = appPrefs.getBoolean("PERIMIUM", false);
		if (!premium) {
			try {
				StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
				StartAppAd.disableSplash();
			} catch (Exception e) {
			}
			// flipper is looked up only on this non-premium path. The gift handler wraps its use
			// in a try block.
			flipper = (ViewFlipper) findViewById(R.id.ViewFlipper1);
			try {
				// After 60000 ms (one minute) the ad flipper becomes visible. The Handler is
				// created on the main thread, so run executes there.
				new Handler().postDelayed(new Runnable() {
					@Override
					public final void run() {
						flipper.setVisibility(View.VISIBLE);
					}
				}, 60000);
			} catch (Exception exception) {
			}
			try {
				HeyzapAds.start("YOUR_HEYZAP_PUBLISHER_ID", this);
			} catch (Exception exception) {
			}
		}// !Premium
		((ImageView) findViewById(R.id.img_Gift))
				.setOnClickListener(new View.OnClickListener() {
					// Hides the flipper before showing the interstitial. Any SDK failure is
					// swallowed.
					public final void onClick(View v) {
						try {
							flipper.setVisibility(View.INVISIBLE);
							InterstitialAd.display(MainActivity.this);
						} catch (Exception exception) {
						}
					}
				});
		// Runs last because the load writes into every view bound above.
		refresh();
	}

	@Override
	public void onBackPressed() {
		// The ad SDK gets the back press first only for non-premium users; normal back handling
		// follows in both cases.
		if (!premium)
			StartAppAd.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Exit finishes only this activity; about opens AboutActivity on top of it.
		switch (item.getItemId()) {
		case R.id.about:
			startActivity(new Intent(getBaseContext(), AboutActivity.class));
			return true;
		case R.id.Exit:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Downloads the forecast on a pool thread and parses it on the main thread. The result reaches
	 * onPostExecute through the static pageContent, not through the returned string.
	 */
	final static class ForecastLoader extends AsyncTask<Object, Object, String> {

		/**
		 * Kept only so the retry can build a new loader with the same context.
		 */
		private Context context;

		public ForecastLoader(Context context) {
			this.context = context;
		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected final String doInBackground(Object... params) {
			return fetchForecast();
		}

		@Override
		protected final void onPostExecute(String result) {
			super.onPostExecute(result);
			// When paused is set, or the fetch failed, the results are dropped and no follow-up
			// load starts.
			if (!paused && pageContent != null) {
				// A count of 0 means the query matched nothing. The else branch re-queries with
				// the same city every 5 s until a result arrives or paused is set.
				if (!pageContent.contains("yahoo:count=\"0\"")) {
					// Each tag block is cut from the tag's start to the first "/>" after it. If
					// the tag is absent, indexOf gives -1, substring throws, and the variable
					// stays null.
					String strLocation = null;
					try {
						strLocation = pageContent.substring(pageContent
								.indexOf("<yweather:location"));
						strLocation = strLocation.substring(0,
								strLocation.indexOf("/>"));
					} catch (Exception e) {
					}
					parseRegion(strLocation);
					try {
						// The text shown is the name that was queried, not a name taken from the
						// response.
						cityNameView.setText(city);
						unitView.setText("°C");
					} catch (Exception e) {
					}
					saveValue("strCityName", city, true);
					saveValue("str_Centigrade", "°C", true);
					String strWind = null;
					try {
						strWind = pageContent.substring(pageContent
								.indexOf("<yweather:wind"));
						strWind = strWind.substring(0, strWind.indexOf("/>"));
					} catch (Exception e) {
					}
					String strDate = null;
					try {
						strDate = pageContent.substring(pageContent
								.indexOf("<pubDate>"));
						strDate = strDate.substring(0,
								strDate.indexOf("</pubDate>"));
						strDate = strDate.replaceAll("<pubDate>", "");
					} catch (Exception e) {
					}
					strDate = "Last Update: " + strDate;
					try {
						dateView.setText(strDate);
					} catch (Exception e) {
					}
					saveValue("strDate", strDate, true);

					String strCondition = null;
					try {
						strCondition = pageContent.substring(pageContent
								.indexOf("<yweather:condition"));
						strCondition = strCondition.substring(0,
								strCondition.indexOf("/>"));
					} catch (Exception e) {
					}
					// Both parsers receive the same condition block. Each one catches a null block
					// on its own.
					parseTemperature(strCondition);
					parseCondition(strCondition);
					// The code is the text between "code=" and " date", with quotes removed. For
					// example, code="32" date=... gives "32", which selects weather_icon_32 and a
					// clear-sky background.
					try {
						tempValue = null;
						tempValue = strCondition.substring(strCondition
								.indexOf("code="));
						tempValue = tempValue.substring(0,
								tempValue.indexOf(" date"));
						tempValue = tempValue.replaceAll("code=", "");
						tempValue = tempValue.replaceAll("\"", "");
					} catch (Exception e) {
					}
					try {
						conditionIcon.setImageDrawable(getWeatherIcon(Integer
								.parseInt(tempValue)));
					} catch (Exception e) {
					}
					// With false, saveValue stores an int. A null or non-numeric code makes
					// parseInt throw inside saveValue, and nothing is stored.
					saveValue("Img_Condition", tempValue, false);
					try {
						updateBackground(Integer.parseInt(tempValue));
					} catch (Exception e) {
					}
					// Parts 1 through forecastLength are forecast tags, and the loop reads parts 2
					// to forecastLength - 1. For example, 10 tags give 11 parts, forecastLength
					// 10, loop indexes 2 to 9, and 8 rows; the first and last tags are not shown.
					int numOfRows = 0, forecastLength = 0;

					try {
						forecastParts = pageContent.split("<yweather:forecast");
					} catch (Exception e) {
					}
					forecastLength = forecastParts.length - 1;
					numOfRows = forecastLength - 2;
					try {
						// With fewer than two forecast tags the size is negative, the allocation
						// throws, the catch keeps the arrays from the previous load, and the loop
						// below does not run.
						days = new String[numOfRows];
						lowTemps = new String[forecastLength - 2];
						highTemps = new String[forecastLength - 2];
						conditionTexts = new String[forecastLength - 2];
						icons = new Drawable[forecastLength - 2];
					} catch (Exception e) {
					}
					// Each attribute is cut from its name to the leading space of the next one, so
					// this depends on the tag order code, date, day, high, low, text. For example,
					// day="Wed" high="25" gives "Wed". The text value runs up to the "/" of the
					// tag's close.
					for (int i = 2; i < forecastLength; i++) {
						try {
							tempValue = null;
							tempValue = forecastParts[i].substring(forecastParts[i]
									.indexOf("date="));
							tempValue = tempValue.substring(0,
									tempValue.indexOf(" day"));
							tempValue = tempValue.replaceAll("date=", "");
							tempValue = tempValue.replaceAll("\"", "");
						} catch (Exception ex) {
						}
						try {
							DateFormat df = new SimpleDateFormat("dd MMM yyyy",
									Locale.ENGLISH);
							Date startDate;
							try {
								startDate = df.parse(tempValue);
							} catch (ParseException e) {
								e.printStackTrace();
								startDate = null;
							}
							SimpleDateFormat yearFormat = new SimpleDateFormat(
									"yyyy", Locale.ENGLISH);
							SimpleDateFormat monthFormat = new SimpleDateFormat(
									"MM", Locale.ENGLISH);
							SimpleDateFormat dayFormat = new SimpleDateFormat(
									"dd", Locale.ENGLISH);
							int year = Integer.parseInt(yearFormat
									.format(startDate));
							int month = Integer.parseInt(monthFormat
									.format(startDate));
							int day = Integer.parseInt(dayFormat
									.format(startDate));
							new StringBuilder(String.valueOf(day)).append(month);
						} catch (Exception ex) {
						}
						try {
							tempValue = null;
							tempValue = forecastParts[i].substring(forecastParts[i]
									.indexOf("day="));
							tempValue = tempValue.substring(0,
									tempValue.indexOf(" high"));
							tempValue = tempValue.replaceAll("day=", "");
							tempValue = tempValue.replaceAll("\"", "");
						} catch (Exception e) {
						}
						days[i - 2] = tempValue;

						try {
							tempValue = null;
							tempValue = forecastParts[i].substring(forecastParts[i]
									.indexOf("low="));
							tempValue = tempValue.substring(0,
									tempValue.indexOf(" text"));
							tempValue = tempValue.replaceAll("low=", "");
							tempValue = tempValue.replaceAll("\"", "");
						} catch (Exception e) {
						}
						// A missing attribute leaves tempValue null, which shows as "null°".
						lowTemps[i - 2] = tempValue + "°";

						try {
							tempValue = null;
							tempValue = forecastParts[i].substring(forecastParts[i]
									.indexOf("high="));
							tempValue = tempValue.substring(0,
									tempValue.indexOf(" low"));
							tempValue = tempValue.replaceAll("high=", "");
							tempValue = tempValue.replaceAll("\"", "");
						} catch (Exception e) {
						}
						highTemps[i - 2] = tempValue + "°";

						try {
							tempValue = null;
							tempValue = forecastParts[i].substring(forecastParts[i]
									.indexOf("text="));
							tempValue = tempValue.substring(0,
									tempValue.indexOf("/"));
							tempValue = tempValue.replaceAll("text=", "");
							tempValue = tempValue.replaceAll("\"", "");
						} catch (Exception e) {
						}
						conditionTexts[i - 2] = tempValue;
						try {
							tempValue = null;
							tempValue = forecastParts[i].substring(forecastParts[i]
									.indexOf("code="));
							tempValue = tempValue.substring(0,
									tempValue.indexOf(" date"));
							tempValue = tempValue.replaceAll("code=", "");
							tempValue = tempValue.replaceAll("\"", "");
						} catch (Exception e) {
						}
						// getWeatherIcon returns null when no drawable matches the code, which
						// leaves that row without an icon.
						icons[i - 2] = getWeatherIcon(Integer
								.parseInt(tempValue));
					}
					// The adapter receives the arrays built above, so each refresh replaces the
					// list's whole contents.
					try {
						forecastAdapter = new ForecastAdapter(activity, days,
								highTemps, lowTemps, conditionTexts, icons);
						forecastList.setAdapter(forecastAdapter);
					} catch (Exception e) {
					}
					// Both widget providers are asked to update only after this load's values have
					// been saved through saveValue.
					WidgetProvider.updateWidgets(activity);
					WidgetProvider2.updateWidgets(activity);
					// Only this successful path sets loaded; both fetch methods clear it when they
					// start.
					loaded = true;
				} else {
					// No result for this city yet: query again after 5 s
					new Handler().postDelayed(new Runnable() {
						// The retry reuses the stored context and the same static city, and it
						// runs on the thread pool like the first load.
						@Override
						public final void run() {
							new ForecastLoader(context).executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR, "");
						}
					}, 5000);
				}
			}
		}

		/**
		 * Builds the query for the current city in Celsius, sends a GET and reads the whole body.
		 * It clears loaded and pageContent first, so a failed request leaves pageContent null.
		 */
		private static String fetchForecast() {
			String weatherURL;
			try {
				loaded = false;
				pageContent = null;
				// The query asks for u='c', which is why the unit text and saved unit are
				// hard-coded to °C. The city is encoded, so a name with a space gives a valid URI.
				weatherURL = "http://query.yahooapis.com/v1/public/yql?q=select%20*%20from%20weather.forecast%20where%20woeid%20in%20%28select%20woeid%20from%20geo.places%281%29%20where%20text%3D%22"
						+ URLEncoder.encode(city, "UTF-8").replace("+", "%20")
						+ "%22%29and%20u%3D%27c%27&format=xml";
				// Each request gets a new client, and its connection manager is shut down after
				// the body has been read.
				HttpClient client = new DefaultHttpClient();
				HttpGet request = new HttpGet();
				request.setURI(new URI(weatherURL));
				HttpResponse response = client.execute(request);
				BufferedReader in = new BufferedReader(new InputStreamReader(
						response.getEntity().getContent()));
				StringBuilder result = new StringBuilder();
				String line;
				// readLine drops line terminators, so the lines are joined with no separator; the
				// tag searches above do not rely on newlines.
				while ((line = in.readLine()) != null) {
					result.append(line);
				}
				in.close();
				client.getConnectionManager().shutdown();
				// Both loaders write the same static pageContent, and onPostExecute reads it
				// instead of the returned string. If the request fails, pageContent stays null.
				pageContent = lastPage = result.toString();
			} catch (Exception e) {
			}
			// Always returns "", because the data travels through pageContent.
			return "";
		}

	}

	/**
	 * Downloads a web page, takes the text of its first h1 heading as the city, and then always
	 * starts ForecastLoader. The constructor discards its context.
	 */
	final static class CityNameLoader extends AsyncTask<Object, Object, String> {

		public CityNameLoader(Context context) {
		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected final String doInBackground(Object... params) {
			return fetchNewsPage();
		}

		@Override
		protected final void onPostExecute(String result) {
			super.onPostExecute(result);
			// There is no null check on pageContent here. A failed fetch makes the extraction
			// throw, location stays null, the isEmpty call throws and is caught, and the forecast
			// still starts with the unchanged city.
			if (!paused) {
				String location = null;
				try {
					// For example, <h1 class="x">Shiraz</h1> is cut to <h1 class="x">Shiraz, then
					// "<h1" is removed, the part from ">" is kept, and ">" is removed, which
					// leaves "Shiraz".
					location = pageContent.substring(pageContent
							.indexOf("<h1"));
					location = location.substring(0,
							location.indexOf("</h1>"));
					location = location.replaceAll("</h1>", "");
					location = location.replaceAll("<h1", "");
					location = location.substring(location.indexOf(">"));
					location = location.replaceAll(">", "");
				} catch (Exception e) {
				}
				try {
					// An empty heading leaves the previous city in place.
					if (!location.isEmpty()) {
						city = location;
					}
				} catch (Exception e) {
				}

				// Chains into the forecast load with the static activity as its context.
				new ForecastLoader(activity)
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
			}
		}

		/**
		 * Uses the same download pattern as fetchForecast against a fixed page. It also clears
		 * loaded and pageContent before the request.
		 */
		private static String fetchNewsPage() {
			try {
				loaded = false;
				pageContent = null;
				String weatherURL = "http://www.yahoo.com/news/weather/";
				HttpClient client = new DefaultHttpClient();
				HttpGet request = new HttpGet();
				request.setURI(new URI(weatherURL));
				HttpResponse response = client.execute(request);
				BufferedReader in = new BufferedReader(new InputStreamReader(
						response.getEntity().getContent()));
				StringBuilder result = new StringBuilder();
				String line = "";
				while ((line = in.readLine()) != null) {
					result.append(line);
				}
				in.close();
				client.getConnectionManager().shutdown();
				pageContent = lastPage = result.toString();
			} catch (Exception e) {
			}
			return "";
		}

	}

	/**
	 * Maps code n to the drawable named weather_icon_n. An unknown name makes getIdentifier return
	 * 0, getDrawable then throws, and the method returns null.
	 */
	static Drawable getWeatherIcon(int index) {
		Drawable image = null;
		try {
			Resources res = activity.getResources();
			image = res.getDrawable(res.getIdentifier("weather_icon_" + index,
					"drawable", activity.getPackageName()));
		} catch (Exception e) {
		}
		return image;
	}

	static ViewFlipper flipper;

	static boolean loaded = false;

	/**
	 * Chooses the screen background from the condition code and the local hour. The default is
	 * bg_clear_day. The code groups tested below never overlap, so at most one of them replaces
	 * the default; for example, code 30 at hour 20 gives bg_cloudy_night. Codes 10, 25 and 35
	 * ignore the hour.
	 */
	static void updateBackground(int index) {
		Drawable image = null;
		try {
			Date currentDate = new Date();
			// getHours returns the local hour from 0 to 23. Hours 0 to 5 and 18 to 23 count as
			// night.
			int hour = currentDate.getHours();
			boolean isDay = true;
			if (hour <= 5)
				isDay = false;
			if (hour >= 18)
				isDay = false;
			Resources res = activity.getResources();

			int id = res.getIdentifier("bg_clear_day", "drawable",
					activity.getPackageName());
			if (index == 0 || index == 1 || index == 2)
				id = res.getIdentifier("bg_tornado", "drawable",
						activity.getPackageName());
			if (index == 3 || index == 4 || index == 37 || index == 38
					|| index == 39 || index == 45 || index == 47)
				id = res.getIdentifier("bg_storm", "drawable",
						activity.getPackageName());
			if (index == 5 || index == 6 || index == 7 || index == 18)
				id = res.getIdentifier("bg_rain_snow", "drawable",
						activity.getPackageName());
			if (index == 8 || index == 9 || index == 11 || index == 40
					|| index == 12)
				if (isDay)
					id = res.getIdentifier("bg_rain_day", "drawable",
							activity.getPackageName());
				else
					id = res.getIdentifier("bg_rain_night", "drawable",
							activity.getPackageName());
			if (index == 13 || index == 14 || index == 15 || index == 16
					|| index == 41 || index == 42 || index == 43 || index == 46)
				if (isDay)
					id = res.getIdentifier("bg_snow_day", "drawable",
							activity.getPackageName());
				else
					id = res.getIdentifier("bg_snow_night", "drawable",
							activity.getPackageName());
			if (index == 20 || index == 19 || index == 21 || index == 22)
				id = res.getIdentifier("bg_foggy", "drawable",
						activity.getPackageName());
			if (index == 23 || index == 24)
				id = res.getIdentifier("bg_windy", "drawable",
						activity.getPackageName());
			if (index == 26)
				if (isDay)
					id = res.getIdentifier("bg_snow_day", "drawable",
							activity.getPackageName());
				else
					id = res.getIdentifier("bg_snow_night", "drawable",
							activity.getPackageName());
			if (index == 27 || index == 28 || index == 29 || index == 30
					|| index == 44)
				if (isDay)
					id = res.getIdentifier("bg_cloudy_day", "drawable",
							activity.getPackageName());
				else
					id = res.getIdentifier("bg_cloudy_night", "drawable",
							activity.getPackageName());
			if (index == 31 || index == 32 || index == 33 || index == 34)
				if (isDay)
					id = res.getIdentifier("bg_clear_day", "drawable",
							activity.getPackageName());
				else
					id = res.getIdentifier("bg_clear_night", "drawable",
							activity.getPackageName());
			if (index == 35 || index == 17)
				id = res.getIdentifier("bg_hail", "drawable",
						activity.getPackageName());
			if (index == 36)
				id = res.getIdentifier("bg_hot", "drawable",
						activity.getPackageName());
			if (index == 25)
				id = res.getIdentifier("bg_cold", "drawable",
						activity.getPackageName());
			if (index == 10)
				id = res.getIdentifier("bg_rain_day", "drawable",
						activity.getPackageName());
			image = res.getDrawable(id);
		} catch (Exception e) {
		}
		// If a lookup throws, image stays null and the background is cleared.
		backgroundView.setImageDrawable(image);
	}

	/**
	 * Keeps everything from "text=" to the end of the given block, with the attribute name and all
	 * double quotes removed. A null block throws, so neither the view nor the preferences change.
	 */
	static void parseCondition(String fullText) {
		try {
			String condition = fullText.substring(fullText.indexOf("text="));
			condition = condition.replaceAll("text=", "");
			condition = condition.replaceAll("\"", "");
			conditionText.setText(condition);
			saveValue("str_text", condition, true);
		} catch (Exception e) {
		}
	}

	/**
	 * This needs refresh to have set prefs first; otherwise the call throws inside the try and
	 * nothing is saved. With isString false the value must parse as an int. commit writes
	 * synchronously.
	 */
	static void saveValue(String key, String value, boolean isString) {
		try {
			SharedPreferences.Editor editor = prefs.edit();
			if (isString)
				editor.putString(key, value);
			else {
				editor.putInt(key, Integer.parseInt(value));
			}
			editor.commit();
		} catch (Exception e) {
		}
	}

	/**
	 * Takes the value from "temp=" up to the next space, so temp="25" date=... gives "25". When
	 * the block is null or has no "temp=", the block itself is saved as str_Degree and the view is
	 * left unchanged.
	 */
	static void parseTemperature(String fullText) {
		String degree;
		try {
			degree = fullText.substring(fullText.indexOf("temp="));
		} catch (Exception e) {
			saveValue("str_Degree", fullText, true);
			return;
		}
		try {
			degree = degree.substring(0, degree.indexOf(" "));
			degree = degree.replaceAll("temp=", "");
			degree = degree.replaceAll("\"", "");
			degreeText.setText(degree);
		} catch (Exception e) {
		}
		saveValue("str_Degree", degree, true);
	}

	static void parseRegion(String fullText) {
		try {
			String region = fullText.substring(fullText.indexOf("region="));
			region = region.replaceAll("region=", "");
			region = region.replaceAll("\"", "");
		} catch (Exception e) {
		}
	}

	/**
	 * Both loaders' onPostExecute check this flag, and refresh clears it before it starts a load.
	 */
	static boolean paused = false;

	/**
	 * Reloads prefs and reads the default city, where "None" means that no default has been
	 * stored. It opens DialogActivity and then starts one of the two loaders. Without a connection
	 * it shows only a toast and starts no load.
	 */
	static void refresh() {
		prefs = activity.getSharedPreferences("zenvirel.app.weather_forecast",
				Context.MODE_PRIVATE);
		defaultCity = prefs.getString("DefaultCity_En", "None");
		if (new NetworkChecker(activity).isConnected()) {
			paused = false;
			Intent i = new Intent(activity, DialogActivity.class);
			activity.startActivity(i);
			// An exception here falls through to the ForecastLoader start below, using the current
			// city.
			try {
				if (defaultCity.equals("None")) {
					new CityNameLoader(activity).executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, "");
					return;
				} else {
					city = defaultCity;
				}
			} catch (Exception e) {
			}
			new ForecastLoader(activity).executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, "");
		} else {
			Toast.makeText(activity, "Internet connection needed.",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Stores the premium flag for the next onCreate and hides the banner and the flipper
	 * immediately.
	 */
	static void removeAds() {
		try {
			SharedPreferences.Editor editor = appPrefs.edit();
			editor.putBoolean("PERIMIUM", true);
			editor.commit();
		} catch (Exception e) {
		}
		bannerLayout.setVisibility(View.INVISIBLE);
		flipper.setVisibility(View.INVISIBLE);
	}

}
