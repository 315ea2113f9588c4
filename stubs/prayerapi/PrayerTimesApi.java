/*
 * Stand-in for the prayer-times web API that the app posts to (R.string.api_url), which can't be
 * had here. A small HTTP server on this machine: it takes the app's POST "Location=<province>",
 * looks the province up in stubs/places.csv and answers the day's five prayer times (as
 * "h:mm am"/"h:mm pm" in the place's own time zone) and the qibla bearing, computed by the adhan
 * library from the place's coordinates. An unknown place gets Code 404.
 */
package prayerapi;

import com.batoulapps.adhan.CalculationMethod;
import com.batoulapps.adhan.Coordinates;
import com.batoulapps.adhan.PrayerTimes;
import com.batoulapps.adhan.Qibla;
import com.batoulapps.adhan.data.DateComponents;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class PrayerTimesApi {

    /** The port that R.string.api_url names. */
    public static final int PORT = 8765;

    private static HttpServer server;

    /** Starts the server on loopback, once per class loader. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        Map<String, String[]> places = new HashMap<String, String[]>();
        for (String line : Files.readAllLines(Paths.get("stubs/places.csv"), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && !line.trim().isEmpty()) {
                String[] place = line.split(",");
                places.put(place[0], place);
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/", exchange -> answer(exchange, places));
        server.start();
    }

    private static void answer(HttpExchange exchange, Map<String, String[]> places) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String[] field = body.split("=", 2);
        String[] place = field.length == 2 && field[0].equals("Location")
                ? places.get(URLDecoder.decode(field[1], "UTF-8").trim().toLowerCase(Locale.ROOT)) : null;
        String json = place == null
                ? "{\"Code\":404,\"Message\":\"Unknown location\"}"
                : prayerTimes(Double.parseDouble(place[1]), Double.parseDouble(place[2]), TimeZone.getTimeZone(place[3]));
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The answer for a place on today's date in the place's time zone. */
    private static String prayerTimes(double latitude, double longitude, TimeZone zone) {
        Coordinates coordinates = new Coordinates(latitude, longitude);
        Calendar day = Calendar.getInstance(zone);
        PrayerTimes times = new PrayerTimes(coordinates,
                new DateComponents(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH)),
                CalculationMethod.MUSLIM_WORLD_LEAGUE.getParameters());
        SimpleDateFormat date = new SimpleDateFormat("yyyy-M-d", Locale.ENGLISH);
        date.setTimeZone(zone);
        return String.format(Locale.ROOT,
                "{\"Code\":200,\"QiblaDirection\":%s,\"Latitude\":%s,\"Longitude\":%s,\"Items\":{\"date_for\":\"%s\","
                        + "\"fajr\":\"%s\",\"dhuhr\":\"%s\",\"asr\":\"%s\",\"maghrib\":\"%s\",\"isha\":\"%s\"}}",
                new Qibla(coordinates).direction, latitude, longitude, date.format(day.getTime()),
                clock(times.fajr, zone), clock(times.dhuhr, zone), clock(times.asr, zone),
                clock(times.maghrib, zone), clock(times.isha, zone));
    }

    private static String clock(Date time, TimeZone zone) {
        SimpleDateFormat format = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
        format.setTimeZone(zone);
        return format.format(time).toLowerCase(Locale.ROOT);
    }
}
