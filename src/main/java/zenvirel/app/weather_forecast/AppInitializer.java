package zenvirel.app.weather_forecast;

/**
 * Created by MainActivity.onCreate at start; nothing of it is used.
 */
final class AppInitializer {
}
