/*
 * Stand-in for the two outside pages that the app fetches and that can't be reached here: the
 * weather query (/v1/public/yql) and the location page (/news/weather/). stubs/hosts points their
 * host names at this machine. Its answers are computed from the request, today's date and the
 * small table of cities below. Run: java -cp target/classes weatherservice.WeatherServer [city]
 */
package weatherservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WeatherServer {

	/** The city that the location page names in its first h1; may be empty. */
	public static volatile String location = "";
	/** The weather queries answered so far. */
	public static volatile int queries;

	/** City, region, mean temperature in °C, and the condition codes that its days take in turn. */
	private static final String[][] CITIES = { { "Shiraz", "Fars", "18", "32 34 30" },
			{ "Tehran", "Tehran", "12", "30 26 24" }, { "Isfahan", "Isfahan", "14", "34 32 28" },
			{ "Mashhad", "Razavi Khorasan", "9", "26 16 30" },
			{ "Tabriz", "East Azerbaijan", "6", "16 20 26" }, { "Rasht", "Gilan", "15", "11 12 28" },
			{ "Bandar Abbas", "Hormozgan", "27", "32 34 30" } };

	private static final Map<String, String> TEXTS = Map.of("11", "Showers", "12", "Rain", "16",
			"Snow", "20", "Foggy", "24", "Windy", "26", "Cloudy", "28", "Mostly Cloudy", "30",
			"Partly Cloudy", "32", "Sunny", "34", "Fair");

	private static final DateTimeFormatter PUB_DATE = DateTimeFormatter.ofPattern(
			"EEE, dd MMM yyyy hh:mm a z", Locale.ENGLISH),
			DATE = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH),
			DAY = DateTimeFormatter.ofPattern("EEE", Locale.ENGLISH);

	private static final Pattern CITY = Pattern.compile("text=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

	public static void main(String[] args) throws IOException {
		if (args.length > 0)
			location = args[0];
		start();
	}

	public static HttpServer start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/v1/public/yql",
				exchange -> reply(exchange, forecast(exchange.getRequestURI().getQuery())));
		server.createContext("/news/weather/", exchange -> reply(exchange,
				"<html><body><h1 class=\"location\">" + location + "</h1></body></html>"));
		server.start();
		return server;
	}

	private static void reply(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	static String forecast(String query) {
		queries++;
		Matcher matcher = CITY.matcher(query == null ? "" : query);
		String[] city = null;
		if (matcher.find())
			for (String[] known : CITIES)
				if (known[0].equalsIgnoreCase(matcher.group(1)))
					city = known;
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<query xmlns:yahoo=\"http://www.yahooapis.com/v1/base.rng\" yahoo:count=\"");
		if (city == null)
			return xml.append("0\"><results/></query>").toString();
		ZonedDateTime now = ZonedDateTime.now();
		int mean = Integer.parseInt(city[2]), dayOfYear = now.getDayOfYear();
		String[] codes = city[3].split(" ");
		String code = codes[dayOfYear % codes.length];
		xml.append("1\"><results><channel><yweather:location city=\"").append(city[0])
				.append("\" country=\"Iran\" region=\"").append(city[1]).append("\"/>")
				.append("<yweather:wind chill=\"").append(mean - 2).append("\" direction=\"")
				.append(dayOfYear * 45 % 360).append("\" speed=\"").append(5 + dayOfYear % 15)
				.append("\"/>");
		String date = PUB_DATE.format(now);
		xml.append("<pubDate>").append(date).append("</pubDate><item><yweather:condition code=\"")
				.append(code).append("\" date=\"").append(date).append("\" temp=\"")
				.append(mean + dayOfYear % 5 - 2).append("\" text=\"").append(TEXTS.get(code))
				.append("\"/>");
		LocalDate today = now.toLocalDate();
		for (int i = 0; i < 10; i++) {
			LocalDate day = today.plusDays(i);
			int swing = (dayOfYear + i) % 5 - 2;
			code = codes[(dayOfYear + i) % codes.length];
			xml.append("<yweather:forecast code=\"").append(code).append("\" date=\"")
					.append(DATE.format(day)).append("\" day=\"").append(DAY.format(day))
					.append("\" high=\"").append(mean + 4 + swing).append("\" low=\"")
					.append(mean - 5 + swing).append("\" text=\"").append(TEXTS.get(code))
					.append("\"/>");
		}
		return xml.append("</item></channel></results></query>").toString();
	}
}
