package com.syratix.qiblafinder.prayertime;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Plays the phone that the app runs on under Robolectric: the permissions granted at install (as
 * for a pre-23 target), the location fix, the province its geocoder answers for it, and the user
 * who taps the launcher icon. Registered as the Geocoder's shadow in robolectric.properties.
 */
@Implements(Geocoder.class)
public class Phone {

    private static String province;

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> addresses = new ArrayList<Address>();
        if (province != null) {
            Address address = new Address(Locale.getDefault());
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            address.setAdminArea(province);
            addresses.add(address);
        }
        return addresses;
    }

    /** A freshly installed app in a fresh process; the AsyncTask's work runs as soon as it starts. */
    public static void install() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        String[] permissions = application.getPackageManager().getPackageInfo(application.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(application).grantPermissions(permissions);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Field timer = FragmentHome.class.getDeclaredField("countDownTimer");
        timer.setAccessible(true);
        timer.set(null, null);
        province = null;
    }

    /** The phone's fix and the province its geocoder names for it. */
    public static void locate(double latitude, double longitude, String provinceName) {
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.LOCATION_SERVICE);
        android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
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
        return Robolectric.buildActivity(activity, launcher).setup().get();
    }

    /** Lets the splash's two seconds pass; returns the activity it opened, started, or null. */
    public static Activity next(Activity splash) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        Class<? extends Activity> activity = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(activity, next).setup().get();
    }
}
