/*
 * Drives the app under test from outside. install resets the static state that tests share, locate
 * and setClock stage the location and the time, launch and next walk through the splash to the
 * screen it opens, and rotate recreates that screen. The geocoder shadow reads province and
 * offline, which locate and the tests set, and it records its own thread. Call install first in
 * every test, and call next before rotate.
 */
package com.syratix.qiblafinder.prayertime;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;

import com.google.android.gms.analytics.GoogleAnalytics;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Plays the phone that the app runs on under Robolectric: the permissions granted at install (as
 * for a pre-23 target), the location fix, the province its geocoder answers for it, and the user
 * who taps the launcher icon. Registered as the Geocoder's shadow in robolectric.properties.
 */
@Implements(Geocoder.class)
public class Phone {

    /**
     * Captured once when the class loads, before any setClock runs, so that install can restore
     * the machine's own zone.
     */
    private static final TimeZone MACHINE_ZONE = TimeZone.getDefault();

    /**
     * Read by the shadow geocoder; null gives an address with no admin area.
     */
    private static String province;

    /** True while the phone has no network, so its geocoder can't be reached. */
    public static boolean offline;

    /** The thread of the geocoder's last lookup. */
    public static Thread lookupThread;

    private static ActivityController<? extends Activity> screen;

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        // Recorded even when the lookup then fails, so tests can check which thread made it.
        lookupThread = Thread.currentThread();
        if (offline) {
            throw new IOException("Service not Available");
        }
        // The lookup always returns exactly one address, carrying the asked-for coordinates.
        List<Address> addresses = new ArrayList<Address>();
        Address address = new Address(Locale.getDefault());
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        address.setAdminArea(province);
        addresses.add(address);
        return addresses;
    }

    /**
     * A freshly installed app in a fresh process; an AsyncTask's work runs as soon as it starts, and
     * a plain Runnable given to AsyncTask runs on a thread of its own and is done when the call
     * returns.
     */
    public static void install() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // Grants every permission the manifest requests.
        String[] permissions = application.getPackageManager().getPackageInfo(application.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(application).grantPermissions(permissions);
        // The tracker logs its hits and sends none off this machine.
        GoogleAnalytics.getInstance(application).setDryRun(true);
        // Paused AsyncTasks run their work on the calling thread right away.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AsyncTask.setDefaultExecutor(Phone::runAndWait);
        // The countdown timer lives in a static field of FragmentHome; clearing it keeps a timer
        // from the previous test from ticking into this one.
        Field timer = FragmentHome.class.getDeclaredField("countDownTimer");
        timer.setAccessible(true);
        timer.set(null, null);
        province = null;
        offline = false;
        // Undoes any setClock from an earlier test.
        TimeZone.setDefault(MACHINE_ZONE);
    }

    private static void runAndWait(Runnable command) {
        Thread thread = new Thread(command);
        thread.start();
        try {
            // Joining makes the Runnable finish before execute returns, even though it ran off the
            // main thread.
            thread.join();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sets the phone's time zone so that its clock reads `local` now (to the minute). */
    public static void setClock(LocalTime local) {
        // The minutes between UTC now and the wanted time, wrapped into 0 to 1439: local 12:00
        // with UTC at 10:05 gives 720 − 605 = 115, which is GMT+01:55.
        int offset = Math.floorMod(local.toSecondOfDay() / 60 - LocalTime.now(ZoneOffset.UTC).toSecondOfDay() / 60, 1440);
        // Offsets above 12 hours are taken the other way round: local 02:00 with UTC at 10:00
        // wraps to 960, which becomes −480, or GMT−08:00.
        if (offset > 720) {
            offset -= 1440;
        }
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.ROOT, "GMT%s%02d:%02d",
                offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
    }

    /** How many days after today, on the phone's calendar, a time falls. */
    public static long daysAhead(long millis) {
        // Uses the default zone, so it counts days on the clock that setClock set.
        ZoneId zone = TimeZone.getDefault().toZoneId();
        return ChronoUnit.DAYS.between(LocalDate.now(zone), Instant.ofEpochMilli(millis).atZone(zone).toLocalDate());
    }

    /** The API's five times for a province (fajr to isha), read straight from its answer. */
    public static List<LocalTime> apiTimes(String provinceName) throws Exception {
        // Reads the API answer independently, so the app's results are compared with numbers the
        // app did not compute.
        String answer = new UrlConnection().postData(RuntimeEnvironment.getApplication().getString(R.string.api_url),
                new ArrayList<String>(Arrays.asList(provinceName)), ColumnName.Location).toString();
        JSONObject items = new JSONObject(answer).getJSONObject("Items");
        // Parses 12-hour times such as "5:42 pm" into 17:42, ignoring the case of am and pm.
        DateTimeFormatter clock = new DateTimeFormatterBuilder().parseCaseInsensitive().appendPattern("h:mm a").toFormatter(Locale.ENGLISH);
        List<LocalTime> times = new ArrayList<LocalTime>();
        for (String prayer : new String[]{"fajr", "dhuhr", "asr", "maghrib", "isha"}) {
            times.add(LocalTime.parse(items.getString(prayer), clock));
        }
        return times;
    }

    /** The phone's fix and the province its geocoder names for it (null: an address without one). */
    public static void locate(double latitude, double longitude, String provinceName) {
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.LOCATION_SERVICE);
        android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        // Location is switched on and GPS enabled, so GpsTracker takes this fix on its first
        // check.
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        province = provinceName;
    }

    /** Taps the launcher icon: starts the manifest's launcher activity. */
    public static Activity launch() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        Intent launcher = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        Class<? extends Activity> activity = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start and resume, as a real launch would.
        return Robolectric.buildActivity(activity, launcher).setup().get();
    }

    /** In Kocaeli with the phone's clock at `local`: taps the icon, returns what the splash opens. */
    public static Activity startAt(LocalTime local) throws Exception {
        // Kocaeli's coordinates, for which the geocoder names the province "Kocaeli".
        locate(40.7654, 29.9408, "Kocaeli");
        setClock(local);
        return next(launch());
    }

    /**
     * Lets the splash finish what its lookup started, then its two seconds pass; returns the
     * activity it opened, started, or null.
     */
    public static Activity next(Activity splash) throws Exception {
        // The first idle finishes the work the lookup posted; idleFor then runs out the splash's
        // two-second delay.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Null when the splash stayed, for example after a failed lookup.
        if (next == null) {
            return null;
        }
        Class<? extends Activity> activity = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        // Kept so that rotate can recreate this screen.
        screen = Robolectric.buildActivity(activity, next).setup();
        return screen.get();
    }

    /** Turns the phone: the activity that next opened is made again; returns the new one. */
    public static Activity rotate() {
        // Needs an earlier next that returned an activity; otherwise screen is null or belongs to
        // a previous test.
        return screen.recreate().get();
    }
}
