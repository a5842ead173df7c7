/*
 * Drives MainActivity and its screens under Robolectric against a local WeatherServer, checking
 * what a load shows, saves to preferences and pushes to both widgets. Loads finish on background
 * work, so tests wait with until, which mixes real sleeps with advancing the main looper's clock.
 * Several tests count WeatherServer.queries to tell whether a fetch went out.
 */
package zenvirel.app.weather_forecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import weatherservice.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Started on first use and kept for later tests; a test that stops it sets this to null so the
	 * next setUp starts another.
	 */
	private static HttpServer server;

	@Before
	public void setUp() throws Exception {
		if (server == null)
			server = WeatherServer.start();
		// An empty location page keeps the city, so each test starts as shiraz with nothing loaded
		// unless it says otherwise.
		WeatherServer.location = "";
		MainActivity.city = "shiraz";
		MainActivity.loaded = false;
	}

	// The launcher entry of the manifest, the main screen, the loading dialog and a load.
	@Test
	public void startShowsTodayAndLoads() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The manifest's launcher entry must resolve to MainActivity.
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		assertTrue(text(main, R.id.txt_Date_Today).startsWith("Today is: "));
		// started drains the recorded start intents, so each intent can be found only once.
		assertNotNull(started(main, DialogActivity.class));
		until(() -> MainActivity.loaded);
	}

	@Test
	public void savedCityShowsItsForecast() throws Exception {
		prefs().edit().putString("DefaultCity_En", "Tehran").commit();
		MainActivity main = start();
		// lastPage is the raw XML of the latest fetch; expected values are read from it rather
		// than fixed, since the server derives them from today's date.
		String page = MainActivity.lastPage, code = attribute(page, "code");
		assertEquals("Tehran", text(main, R.id.txtCityName));
		assertEquals("°C", text(main, R.id.txt_Centigrade));
		assertEquals(attribute(page, "temp"), text(main, R.id.txt_Degree));
		assertEquals(attribute(page, "text"), text(main, R.id.txt_text));
		// Matches the pubDate form: a weekday abbreviation, two-digit day, month abbreviation,
		// four-digit year, then the time.
		assertTrue(text(main, R.id.txtDate).matches("Last Update: \\w{3}, \\d\\d \\w{3} \\d{4} .+"));
		assertEquals(drawable("weather_icon_" + code), resourceOf(main, R.id.img_Symbol));
		// No exact background is fixed here, only that some drawable resource was set.
		assertTrue(resourceOf(main, R.id.imgBG) != 0);

		ListView list = main.findViewById(R.id.listView1);
		// The server sends ten forecast tags, yet the list holds eight rows.
		assertEquals(8, list.getAdapter().getCount());
		// Piece 0 precedes the first forecast tag and piece 1 is today, so piece 2 is tomorrow,
		// the first row.
		String tomorrow = page.split("<yweather:forecast")[2];
		// A null convertView makes the adapter inflate a fresh row.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(attribute(tomorrow, "day"), text(row, R.id.row_day));
		assertEquals(attribute(tomorrow, "high") + "°", text(row, R.id.row_high));
		assertEquals(attribute(tomorrow, "low") + "°", text(row, R.id.row_low));
		assertEquals(attribute(tomorrow, "text"), text(row, R.id.row_text));
		assertEquals(drawable("weather_icon_" + attribute(tomorrow, "code")), resourceOf(row, R.id.row_icon));

		// These saved values are what the widgets read.
		assertEquals("Tehran", prefs().getString("strCityName", null));
		assertEquals(attribute(page, "temp"), prefs().getString("str_Degree", null));
		assertEquals(Integer.parseInt(code), prefs().getInt("Img_Condition", -1));

		// A failed fetch shows and saves nothing, rather than the last page under the new city.
		server.stop(0);
		// Stopping the server makes the next fetch fail.
		server = null;
		prefs().edit().putString("DefaultCity_En", "Isfahan").commit();
		MainActivity.loaded = false;
		MainActivity.refresh();
		// The sleep gives the background fetch real time to fail; idling then runs whatever it
		// posted to the main thread.
		Thread.sleep(300);
		idle(Duration.ofSeconds(1));
		assertFalse(MainActivity.loaded);
		assertEquals("Tehran", text(main, R.id.txtCityName));
		assertEquals("Tehran", prefs().getString("strCityName", null));
	}

	// The city from the location page's first h1; an empty h1 keeps the city.
	@Test
	public void locationPageNamesTheCity() throws Exception {
		MainActivity main = start();
		assertEquals("shiraz", text(main, R.id.txtCityName));
		WeatherServer.location = "Bandar Abbas";
		MainActivity.loaded = false;
		MainActivity.refresh();
		until(() -> MainActivity.loaded);
		// The name from the location page's h1 replaces the city and is also the city sent in the
		// weather query.
		assertEquals("Bandar Abbas", text(main, R.id.txtCityName));
		assertEquals("Bandar Abbas", attribute(MainActivity.lastPage, "city"));
		assertEquals(attribute(MainActivity.lastPage, "temp"), text(main, R.id.txt_Degree));
	}

	// An unknown city is queried again, after a pause, until the dialog is cancelled.
	@Test
	public void unknownCityIsQueriedUntilCancelled() throws Exception {
		prefs().edit().putString("DefaultCity_En", "Atlantis").commit();
		int before = WeatherServer.queries;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		until(() -> WeatherServer.queries > before);
		// No second query comes within a second of looper time after the first, so the retry waits
		// longer than that.
		Thread.sleep(300);
		idle(Duration.ofSeconds(1));
		Thread.sleep(300);
		assertEquals(before + 1, WeatherServer.queries);
		// until can advance up to ten seconds of looper time, enough for the retry to fire.
		until(() -> WeatherServer.queries >= before + 2);
		// Backing out of the loading dialog sets MainActivity.paused, which stops the retries.
		Robolectric.buildActivity(DialogActivity.class, started(main, DialogActivity.class))
				.setup().get().onBackPressed();
		assertTrue(MainActivity.paused);
		Thread.sleep(300);
		idle(Duration.ofSeconds(1));
		// The count is read only after pending work settles, then must not grow over another
		// round.
		int sent = WeatherServer.queries;
		Thread.sleep(300);
		idle(Duration.ofSeconds(1));
		assertEquals(sent, WeatherServer.queries);
		assertFalse(MainActivity.loaded);
	}

	@Test
	public void dialogClosesOnceLoaded() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class,
				started(main, DialogActivity.class)).setup().get();
		assertFalse(dialog.isFinishing());
		until(() -> MainActivity.loaded);
		// The dialog polls every 500 ms, so it finishes within one poll of the load.
		until(dialog::isFinishing);
	}

	@Test
	public void backgroundFollowsTheConditionCode() throws Exception {
		MainActivity main = start();
		// Code 10 gives the rainy background; code 99 gives bg_clear_day.
		MainActivity.updateBackground(10);
		assertEquals(drawable("bg_rain_day"), resourceOf(main, R.id.imgBG));
		MainActivity.updateBackground(99);
		assertEquals(drawable("bg_clear_day"), resourceOf(main, R.id.imgBG));
	}

	@Test
	public void offlineShowsToastAndDoesNotLoad() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// A null active network makes NetworkChecker report offline.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		int before = WeatherServer.queries;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("Internet connection needed.", ShadowToast.getTextOfLatestToast());
		assertNull(started(main, DialogActivity.class));
		// The sleep allows time for any fetch to reach the server before the count is checked.
		Thread.sleep(300);
		assertEquals(before, WeatherServer.queries);
	}

	@Test
	public void chosenCityIsSavedAndLoaded() throws Exception {
		MainActivity main = start();
		main.findViewById(R.id.txtCityName).performClick();
		CityListActivity cities = Robolectric.buildActivity(CityListActivity.class,
				started(main, CityListActivity.class)).setup().get();
		MainActivity.loaded = false;
		// CityListActivity sets the ListView itself as its content, so it is the content frame's
		// only child.
		ListView list = (ListView) ((ViewGroup) cities.findViewById(android.R.id.content)).getChildAt(0);
		// Row 3 of the cities array is Mashhad.
		list.performItemClick(null, 3, 3);
		assertEquals("Mashhad", prefs().getString("DefaultCity_En", null));
		assertTrue(cities.isFinishing());
		until(() -> MainActivity.loaded);
		assertEquals("Mashhad", text(main, R.id.txtCityName));
	}

	@Test
	public void menuOpensAboutAndExits() throws Exception {
		MainActivity main = start();
		assertTrue(shadowOf(main).clickMenuItem(R.id.about));
		Activity about = Robolectric.buildActivity(AboutActivity.class,
				started(main, AboutActivity.class)).setup().get();
		// The about layout fills the content frame as a single child view.
		assertEquals(1, ((ViewGroup) about.findViewById(android.R.id.content)).getChildCount());
		assertTrue(shadowOf(main).clickMenuItem(R.id.Exit));
		assertTrue(main.isFinishing());
	}

	@Test
	public void giftShowsAfterAMinuteAndOpensAnInterstitial() throws Exception {
		MainActivity main = start();
		View flipper = main.findViewById(R.id.ViewFlipper1);
		assertEquals(View.INVISIBLE, flipper.getVisibility());
		// The gift flipper stays hidden until a minute of looper time has passed.
		idle(Duration.ofSeconds(60));
		assertEquals(View.VISIBLE, flipper.getVisibility());
		main.findViewById(R.id.img_Gift).performClick();
		assertEquals(View.INVISIBLE, flipper.getVisibility());
		// The interstitial display here shows a toast with this text.
		assertEquals("Interstitial ad", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void premiumStartsNoAds() throws Exception {
		// The preference key is spelled PERIMIUM, as MainActivity reads it.
		prefs().edit().putBoolean("PERIMIUM", true).commit();
		// MainActivity.flipper is static, so it is cleared before this start.
		MainActivity.flipper = null;
		MainActivity main = start();
		idle(Duration.ofSeconds(60));
		assertEquals(View.INVISIBLE, main.findViewById(R.id.ViewFlipper1).getVisibility());
		main.findViewById(R.id.img_Gift).performClick();
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void removeAdsHidesThemNowAndIsPremiumNextStart() throws Exception {
		MainActivity main = start();
		idle(Duration.ofSeconds(60));
		MainActivity.removeAds();
		assertEquals(View.INVISIBLE, main.findViewById(R.id.BannerLayout).getVisibility());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.ViewFlipper1).getVisibility());
		// removeAds hides the ads at once, but premium turns true only when a later start reads
		// the saved flag.
		assertFalse(MainActivity.premium);
		MainActivity.loaded = false;
		start();
		assertTrue(MainActivity.premium);
	}

	@Test
	public void widgetsShowTheLoadedForecast() throws Exception {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
		// Both providers are placed with the same widget layout, so the same ids hold in each.
		int small = widgets.createWidget(WidgetProvider.class, R.layout.widget);
		int large = widgets.createWidget(WidgetProvider2.class, R.layout.widget);
		prefs().edit().putString("DefaultCity_En", "Tabriz").commit();
		start();
		String degree = attribute(MainActivity.lastPage, "temp") + "°C";
		for (int id : new int[] { small, large }) {
			assertEquals("Tabriz", text(widgets.getViewFor(id), R.id.widget_city));
			assertEquals(degree, text(widgets.getViewFor(id), R.id.widget_degree));
		}
		// The small widget hides the date; the large one shows it.
		assertEquals(View.GONE, widgets.getViewFor(small).findViewById(R.id.widget_date).getVisibility());
		assertTrue(text(widgets.getViewFor(large), R.id.widget_date).startsWith("Last Update: "));
	}

	private static MainActivity start() throws InterruptedException {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		until(() -> MainActivity.loaded);
		return main;
	}

	/** Runs the main looper, the loads' background work and the fake clock until the condition holds. */
	private static void until(BooleanSupplier condition) throws InterruptedException {
		// At most 100 rounds of 50 ms real sleep and 100 ms looper time, about five seconds real
		// and ten on the looper, before the final assert fails the test.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle(Duration.ofMillis(100));
		}
		assertTrue(condition.getAsBoolean());
	}

	private static void idle(Duration time) {
		shadowOf(Looper.getMainLooper()).idleFor(time);
	}

	private static Intent started(Activity activity, Class<?> type) {
		Intent intent;
		// Intents for other classes met on the way are dropped, so a later call cannot find them.
		while ((intent = shadowOf(activity).getNextStartedActivity()) != null)
			if (intent.getComponent().getClassName().equals(type.getName()))
				return intent;
		return null;
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("zenvirel.app.weather_forecast", 0);
	}

	private static String attribute(String tag, String name) {
		// Takes the first name="value" in the text, which in a whole page is the condition tag's
		// temp, text or code.
		Matcher matcher = Pattern.compile(name + "=\"([^\"]*)\"").matcher(tag);
		assertTrue(matcher.find());
		return matcher.group(1);
	}

	private static View find(Object parent, int id) {
		// Activities search from their decor view; any other parent must be a View.
		return (parent instanceof Activity ? ((Activity) parent).getWindow().getDecorView() : (View) parent)
				.findViewById(id);
	}

	private static String text(Object parent, int id) {
		return ((TextView) find(parent, id)).getText().toString();
	}

	private static int resourceOf(Object parent, int id) {
		// Robolectric records which resource id each drawable was created from.
		return shadowOf(((ImageView) find(parent, id)).getDrawable()).getCreatedFromResId();
	}

	private static int drawable(String name) {
		Context context = RuntimeEnvironment.getApplication();
		// getIdentifier returns 0 for an unknown name.
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}
