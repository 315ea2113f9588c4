/*
 * Shows a splash screen while it finds the device's location, turns it into a lowercase admin-area
 * name with Geocoder, and posts that name to a web API. From the reply it fills GlobalValues with
 * the qibla direction, coordinates and five prayer times, and schedules or cancels a daily alarm
 * for each prayer based on the SharedPref toggles. Control moves from onCreate to a background
 * Runnable, then to getCityName, then back to the main thread to start PostPrayTime. After that
 * comes doInBackground and then onPostExecute, which opens MainActivity two seconds later. Any
 * failure leaves isTaskFinish false and shows a snackbar whose action runs the lookup again.
 */
package com.syratix.qiblafinder.prayertime;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.LinearLayout;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Most state lives in static GlobalValues fields, which setAlarm, cancelAlarm and
 * findPrayTimerPosition read instead of taking parameters.
 */
public class SplashActivity extends AppCompatActivity {

    /**
     * The activity itself, used as the Context for the Geocoder, the progress dialog and the
     * AlarmManager calls.
     */
    Context context = this;
    /**
     * Set to true only as the last step of a fully parsed reply with Code 200, and read by
     * onPostExecute to choose between opening MainActivity and showing the retry snackbar.
     */
    boolean isTaskFinish = false;
    LinearLayout splashLayout;

    PostPrayTime prayTimeTask;
    /**
     * Created in onPreExecute and dismissed on both branches of onPostExecute.
     */
    ProgressDialog progressDialog;

    GpsTracker gps;
    SharedPref sharedPref;
    UrlConnection urlconnection;

    /**
     * info holds the single request value for postData, and prayTimesList holds the five converted
     * times in fajr, dhuhr, asr, maghrib, isha order.
     */
    ArrayList<String> info, prayTimesList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);

        // Allows all operations on the main thread. The Geocoder lookup below still runs on a
        // background thread, since it may wait on the network.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()

                .permitAll()

                .build();

        StrictMode.setThreadPolicy(policy);

        GlobalValues.active = true;

        sharedPref = new SharedPref(context);

        // The cast throws ClassCastException unless the manifest's application class is
        // AnalyticsTracker.
        GlobalValues.application = (AnalyticsTracker) getApplication();
        GlobalValues.mTracker = GlobalValues.application.getDefaultTracker();

        AdConnector.setupAdHomePage(context);

        // The snackbar needs this view as its anchor, so it must exist in splash_screen.
        splashLayout = (LinearLayout) findViewById(R.id.splashLayout);

        gps = new GpsTracker(SplashActivity.this);
        if (gps.canGetLocation()) {
            // The Geocoder call in getCityName may block, so the whole lookup runs off the main
            // thread.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        double latitude = gps.getLatitude();
                        double longitude = gps.getLongitude();

                        getCityName(latitude, longitude);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Snackbars must be shown on the main thread, so the retry is posted
                        // there.
                        runOnUiThread(showRetry);
                    }
                }
            });
        } else {
            // With location unavailable, the snackbar and the settings dialog are both shown at
            // once.
            showSnackbar();
            showGPSDisabledAlert();
        }

    }

    /**
     * Shows the retry snackbar; the address lookup posts it from its background thread.
     */
    Runnable showRetry = new Runnable() {
        @Override
        public void run() {
            showSnackbar();
        }
    };

    /**
     * Runs off the main thread, and the returned text is ignored by both callers. Only a
     * successful lookup stores GlobalValues.location and starts PostPrayTime, on the main thread.
     * Error and empty results show the retry snackbar.
     */
    private String getCityName(double mLatitude, double mLongitude) {
        List<Address> addresses = null;
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        try {
            // Asks for at most one result, so only the closest match is ever used.
            addresses = geocoder.getFromLocation(mLatitude, mLongitude, 1);
        } catch (IOException ioException) {
            ioException.printStackTrace();
            runOnUiThread(showRetry);
            return "IO Exception trying to get address:" + ioException;
        } catch (IllegalArgumentException illegalArgumentException) {
            String errorString = "Illegal arguments " + Double.toString(mLatitude) + " , " + Double.toString(mLongitude) + " passed to address service";
            illegalArgumentException.printStackTrace();
            runOnUiThread(showRetry);
            return errorString;
        }

        // A null or empty list counts as no address found.
        if (addresses != null && addresses.size() > 0) {
            Address address = addresses.get(0);
            // A null admin area throws here. The callers' catch then shows the retry snackbar, and
            // no task starts.
            GlobalValues.location = address.getAdminArea().toLowerCase();

            // AsyncTask.execute must be called on the main thread, and a task instance runs only
            // once, so each successful lookup creates a new one.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    prayTimeTask = new PostPrayTime();
                    prayTimeTask.execute();
                }
            });

            return address.getAdminArea();
        } else {
            runOnUiThread(showRetry);
            return "No address found by the service: Note to the developers, If no address is found by google itself, there is nothing you can do about it. :(";
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The dialog can't be dismissed by back or an outside tap. "Open" launches the system location
     * settings, but coming back does not restart the lookup, since onResume only calls super.
     */
    private void showGPSDisabledAlert() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder
                .setMessage(R.string.dialog_gps_warning_message)
                .setCancelable(false)
                .setPositiveButton(R.string.open, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent callGPSSettingIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(callGPSSettingIntent);
                    }
                });
        alertDialogBuilder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    /**
     * The snackbar stays until its action is pressed. The action repeats the lookup from onCreate,
     * but when location is still off it shows only the dialog, not another snackbar.
     */
    private void showSnackbar() {
        Snackbar snackbar = Snackbar
                .make(splashLayout, getString(R.string.dialog_error_message), Snackbar.LENGTH_INDEFINITE)
                .setAction("Tekrar Dene", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The tracker is re-created so that canGetLocation and the coordinates
                        // reflect the current settings.
                        gps = new GpsTracker(SplashActivity.this);
                        // check if GPS enabled
                        if (gps.canGetLocation()) {

                            AsyncTask.execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        double latitude = gps.getLatitude();
                                        double longitude = gps.getLongitude();

                                        getCityName(latitude, longitude);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        runOnUiThread(showRetry);
                                    }
                                }
                            });

                        } else {
                            showGPSDisabledAlert();
                        }

                    }
                });

        snackbar.show();
    }

    /**
     * onPreExecute shows the dialog on the main thread. doInBackground does the request, parsing
     * and alarm calls. onPostExecute dismisses the dialog and either navigates or offers a retry.
     */
    private class PostPrayTime extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(SplashActivity.this.context, R.style.ProgressTheme);
            // Not cancelable, so the dialog blocks input until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setProgressStyle(android.R.style.Widget_Holo_Light_ProgressBar_Inverse);
            progressDialog.show();

        }

        @Override
        protected String doInBackground(String... Param) {
            // Fresh lists on each run, so a retry never sends or keeps values from an earlier
            // attempt.
            info = new ArrayList<String>();
            urlconnection = new UrlConnection();

            StringBuffer response;
            try {
                // The one value here is paired with the first ColumnName.Location entry when
                // postData builds the body.
                info.add(GlobalValues.location);

                // postData returns null when the request throws FileNotFoundException. The
                // toString call below then throws, and the catch at the end leaves isTaskFinish
                // false, so the retry snackbar appears.
                response = urlconnection.postData(getString(R.string.api_url), info, ColumnName.Location);

                String jsonResult = response.toString();
                // An empty body skips all parsing, which has the same result as a failure.
                if (!jsonResult.isEmpty()) {
                    JSONObject jsnObj = new JSONObject(jsonResult);

                    // Any other Code, or a missing key, ends the work here without setting
                    // isTaskFinish.
                    if (jsnObj.getInt("Code") == 200) {

                        GlobalValues.qibla_direction = jsnObj.getDouble("QiblaDirection");
                        GlobalValues.latitude = jsnObj.getDouble("Latitude");
                        GlobalValues.longitude = jsnObj.getDouble("Longitude");

                        // Entries are appended in the same prayer order as prayTimesList. Each
                        // carries whether its alarm is enabled.
                        GlobalValues.pojoPrayTime = new ArrayList<PojoPrayTime>();

                        JSONObject items = jsnObj.getJSONObject("Items");

                        // Each prayer block sets startAlarmType or cancelAlarmType and time before
                        // the call, because setAlarm and cancelAlarm read only these globals.
                        // Without that order the call would act on the previous prayer's values.
                        if (sharedPref.getSabah()) {
                            GlobalValues.pojoPrayTime.add(new PojoPrayTime(getString(R.string.sabahEzani), convertTime(items.getString("fajr")), true));

                            GlobalValues.startAlarmType = "sabah";
                            GlobalValues.time = convertTime(items.getString("fajr"));

                            // Runs on the task's background thread, and any exception it throws
                            // lands in the catch below.
                            setAlarm();

                        } else {
                            GlobalValues.pojoPrayTime.add(new PojoPrayTime(getString(R.string.sabahEzani), convertTime(items.getString("fajr")), false));

                            GlobalValues.cancelAlarmType = "sabah";
                            GlobalValues.time = convertTime(items.getString("fajr"));

                            cancelAlarm();
                        }

                        if (sharedPref.getOgle()) {
                            GlobalValues.pojoPrayTime.add(new PojoPrayTime(getString(R.string.ogleEzani), convertTime(items.getString("dhuhr")), true));

                            GlobalValues.startAlarmType = "ogle";
                            GlobalValues.time = convertTime(items.getString("dhuhr"));

                            setAlarm();
                        } else {
                            GlobalValues.pojoPrayTime.add(new PojoPrayTime(getString(R.string.ogleEzani), convertTime(items.getString("dhuhr")), false));

                            GlobalValues.cancelAlarmType = "ogle";
                            GlobalValues.time = convertTime(items.getString("dhuhr"));

                            cancelAlarm();
                        }

                        if (sharedPref.getIkindi()) {
                            GlobalValues.pojoPrayTime.add(new PojoPrayTime(getString(R.string.ikindiEzani), convertTime(items.getString("asr")), true));

                            GlobalValues.startAlarmType = "ikindi";
                            GlobalValues.time = convertTime(items.getString("asr"));

                            setAlarm();
                        } else {
                            GlobalValues.pojoPrayTime.add(new PojoPrayTime(getString(R.string.ikindiEzani), convertTime(items.getString("asr")), false));

                            GlobalValues.cancelAlarmType = "ikindi";
                            GlobalValues.time = convertTime(items.getString("asr"));

                            cancelAlarm();
                        }

                        if (sharedPref.getAksam()) {
                            GlobalValues.pojoPrayTime.add(new PojoPrayTime(getString(R.string.aksamEzani), convertTime(items.getString("maghrib")), true));

                            GlobalValues.startAlarmType = "aksam";
                            GlobalValues.time = convertTime(items.getString("maghrib"));

                            setAlarm();
                        } else {
                            GlobalValues.pojoPrayTime.add(new PojoPrayTime(getString(R.string.aksamEzani), convertTime(items.getString("maghrib")), false));

                            GlobalValues.cancelAlarmType = "aksam";
                            GlobalValues.time = convertTime(items.getString("maghrib"));

                            cancelAlarm();
                        }

                        if (sharedPref.getYatsi()) {
                            GlobalValues.pojoPrayTime.add(new PojoPrayTime(getString(R.string.yatsiEzani), convertTime(items.getString("isha")), true));

                            GlobalValues.startAlarmType = "yatsi";
                            GlobalValues.time = convertTime(items.getString("isha"));

                            setAlarm();
                        } else {
                            GlobalValues.pojoPrayTime.add(new PojoPrayTime(getString(R.string.yatsiEzani), convertTime(items.getString("isha")), false));

                            GlobalValues.cancelAlarmType = "yatsi";
                            GlobalValues.time = convertTime(items.getString("isha"));

                            cancelAlarm();
                        }


                        // Saves the API's date and the raw Items JSON so the times can be read
                        // back from preferences later.
                        sharedPref.setDate(items.getString("date_for"));
                        sharedPref.setPrayTime(items.toString());

                        prayTimesList = new ArrayList<String>();
                        prayTimesList.add(convertTime(items.getString("fajr")));
                        prayTimesList.add(convertTime(items.getString("dhuhr")));
                        prayTimesList.add(convertTime(items.getString("asr")));
                        prayTimesList.add(convertTime(items.getString("maghrib")));
                        prayTimesList.add(convertTime(items.getString("isha")));

                        // Gives 0 to 4 for the next prayer still to come today, or 10 when none is
                        // left.
                        GlobalValues.timerPrayPosition = findPrayTimerPosition(prayTimesList);

                        // Set last, so an exception anywhere above leaves the flag false.
                        isTaskFinish = true;
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // onPostExecute ignores this value and decides only from isTaskFinish.
            return "qibla finder - kıble bulucu";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (isTaskFinish) {
                // Fires onFinish once after 2000 ms. The ticks every 1000 ms do nothing.
                CountDownTimer countDownTimer = new CountDownTimer(2000, 1000) {

                    @Override
                    public void onTick(long l) {

                    }

                    @Override
                    public void onFinish() {

                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        // finish removes the splash from the back stack, so back from MainActivity
                        // does not return here.
                        startActivity(new Intent(SplashActivity.this, MainActivity.class));
                        finish();

                    }
                };
                countDownTimer.start();

            } else {
                // The dialog is dismissed before the snackbar so the retry action can be reached.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                showSnackbar();
            }

        }
    }

    /**
     * Turns a 12-hour API time into 24-hour "HH:mm". The "hh:mm" parse reads only the leading
     * digits and ignores any trailing text, and SimpleDateFormat maps hour 12 to 0. Then 12 hours
     * are added when the text contains "pm". Example: "1:10 pm" parses as 01:10 and becomes
     * "13:10". "12:30 pm" parses as 00:30 and becomes "12:30". "5:42 am" becomes "05:42".
     */
    public String convertTime(String time) {

        String outputPattern = "HH:mm";
        String inputPattern = "hh:mm";

        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);
        Date date = null;
        // falls back to the input when it cannot be parsed
        String str = time;

        try {
            date = inputFormat.parse(time);
            // The check is case-sensitive, so only lowercase "pm" moves the time into the
            // afternoon.
            if (time.contains("pm")) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                calendar.add(Calendar.HOUR, 12);
                date = calendar.getTime();
            }
            str = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return str;
    }

    /**
     * Schedules a repeating broadcast to AlarmForPray at GlobalValues.time, which must be "H:M"
     * digits, using the request code for startAlarmType (sabah 0, ogle 1, ikindi 2, aksam 3, yatsi
     * 4). FLAG_UPDATE_CURRENT with the same code and intent replaces an earlier alarm for that
     * prayer instead of adding a second one.
     */
    private void setAlarm() {

        if (GlobalValues.time != null && GlobalValues.startAlarmType != null) {

            String timeParts[] = GlobalValues.time.split(":");
            // If convertTime fell back to unparsable text, this throws NumberFormatException,
            // which reaches doInBackground's catch and blocks navigation.
            int Hours = Integer.parseInt(timeParts[0]);
            int Minutes = Integer.parseInt(timeParts[1]);
            Intent alarmIntent;
            // fireCal keeps today's date with the prayer's hour and minute and zeroed seconds.
            Calendar fireCal = Calendar.getInstance();
            Calendar currentCal = Calendar.getInstance();
            currentCal.setTimeInMillis(System.currentTimeMillis());
            fireCal.set(Calendar.HOUR_OF_DAY, Hours);
            fireCal.set(Calendar.MINUTE, Minutes);
            fireCal.set(Calendar.SECOND, 0);
            fireCal.set(Calendar.MILLISECOND, 0);

            // A time already passed today moves to tomorrow. For example, at 14:00 a time of 13:10
            // fires tomorrow at 13:10:00.
            if (fireCal.compareTo(currentCal) < 0) {
                fireCal.add(Calendar.DATE, 1);
            }
            long intendedTime = fireCal.getTimeInMillis();

            if (GlobalValues.startAlarmType.equals("sabah")) {
                alarmIntent = new Intent(context, AlarmForPray.class);
                // The "Type" extra tells the receiver which prayer fired. Intent matching ignores
                // extras, so cancelAlarm still finds this alarm with a bare intent.
                alarmIntent.putExtra("Type", GlobalValues.startAlarmType);
                AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // Repeats about every 24 hours from intendedTime. As an inexact alarm, the system
                // may shift the delivery time.
                alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP, intendedTime, DateUtils.DAY_IN_MILLIS, PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            } else if (GlobalValues.startAlarmType.equals("ogle")) {
                alarmIntent = new Intent(context, AlarmForPray.class);
                alarmIntent.putExtra("Type", GlobalValues.startAlarmType);
                AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP, intendedTime, DateUtils.DAY_IN_MILLIS, PendingIntent.getBroadcast(context, 1, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            } else if (GlobalValues.startAlarmType.equals("ikindi")) {
                alarmIntent = new Intent(context, AlarmForPray.class);
                alarmIntent.putExtra("Type", GlobalValues.startAlarmType);
                AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP, intendedTime, DateUtils.DAY_IN_MILLIS, PendingIntent.getBroadcast(context, 2, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            } else if (GlobalValues.startAlarmType.equals("aksam")) {
                alarmIntent = new Intent(context, AlarmForPray.class);
                alarmIntent.putExtra("Type", GlobalValues.startAlarmType);
                AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP, intendedTime, DateUtils.DAY_IN_MILLIS, PendingIntent.getBroadcast(context, 3, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            } else if (GlobalValues.startAlarmType.equals("yatsi")) {
                alarmIntent = new Intent(context, AlarmForPray.class);
                alarmIntent.putExtra("Type", GlobalValues.startAlarmType);
                AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP, intendedTime, DateUtils.DAY_IN_MILLIS, PendingIntent.getBroadcast(context, 4, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            }
        }

    }

    /**
     * Cancels the alarm whose request code matches cancelAlarmType, using the same code map as
     * setAlarm. A type outside the five names does nothing.
     */
    private void cancelAlarm() {

        if (GlobalValues.cancelAlarmType != null) {
            if (GlobalValues.cancelAlarmType.equals("sabah")) {
                Intent alarmIntent = new Intent(context, AlarmForPray.class);
                AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
                alarmMgr.cancel(pendingIntent);
            } else if (GlobalValues.cancelAlarmType.equals("ogle")) {
                Intent alarmIntent = new Intent(context, AlarmForPray.class);
                AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, alarmIntent, 0);
                alarmMgr.cancel(pendingIntent);
            } else if (GlobalValues.cancelAlarmType.equals("ikindi")) {
                Intent alarmIntent = new Intent(context, AlarmForPray.class);
                AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 2, alarmIntent, 0);
                alarmMgr.cancel(pendingIntent);
            } else if (GlobalValues.cancelAlarmType.equals("aksam")) {
                Intent alarmIntent = new Intent(context, AlarmForPray.class);
                AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 3, alarmIntent, 0);
                alarmMgr.cancel(pendingIntent);
            } else if (GlobalValues.cancelAlarmType.equals("yatsi")) {
                Intent alarmIntent = new Intent(context, AlarmForPray.class);
                AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 4, alarmIntent, 0);
                alarmMgr.cancel(pendingIntent);
            }
        }

    }

    /**
     * Returns the index of the first time in timeList later than now and stores the milliseconds
     * until it in GlobalValues.countDowntime. Example: at 14:05:30, with times 05:12, 13:10,
     * 16:40, 19:55, 21:20, it returns 2 with a countdown of 9,270,000 ms (2 h 34 min 30 s).
     */
    private int findPrayTimerPosition(ArrayList<String> timeList) {

        Calendar calendarNow = Calendar.getInstance();
        // dateNow is taken before the seconds are cleared, so it keeps the exact current time.
        Date dateNow = calendarNow.getTime();
        calendarNow.set(Calendar.SECOND, 0);
        calendarNow.set(Calendar.MILLISECOND, 0);

        try {
            for (int i = 0; i < timeList.size(); i++) {
                String time_split[] = timeList.get(i).split(":");
                int hour = Integer.parseInt(time_split[0]);
                int minute = Integer.parseInt(time_split[1]);

                // This reuses the current calendar with its seconds cleared, so the date matches
                // dateNow and the time is the start of the prayer's minute.
                calendarNow.set(Calendar.HOUR_OF_DAY, hour);
                calendarNow.set(Calendar.MINUTE, minute);
                Date datePray = calendarNow.getTime();
                // Strictly later. A prayer in the current minute counts as passed unless now is
                // exactly on the minute.
                if (datePray.getTime() > dateNow.getTime()) {
                    GlobalValues.countDowntime = datePray.getTime() - dateNow.getTime();
                    return i;
                }
            }

        } catch (Exception e) {
            // A malformed entry stops the scan, leaves countDowntime unchanged and falls through
            // to the return below.
            e.printStackTrace();
        }

        // 10 lies outside the valid 0 to 4 range and means that no later time was found today or
        // that parsing failed.
        return 10;
    }


}
