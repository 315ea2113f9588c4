/*
 * Covers the splash through Phone. The cases are a good start that fills GlobalValues, schedules
 * the saved alarms and opens MainActivity; a missing location fix, with its settings dialog and
 * retry snackbar; failed address lookups; an unknown province; and the 12-to-24-hour conversion.
 * find locates snackbar actions and messages by their text.
 */
package com.syratix.qiblafinder.prayertime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalTime;
import java.util.Calendar;
import java.util.List;

import prayerapi.PrayerTimesApi;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() throws Exception {
        PrayerTimesApi.start();
        Phone.install();
    }

    @Test
    public void startFillsTheDaySetsSavedAlarmsAndOpensMain() throws Exception {
        SharedPref sharedPref = new SharedPref(RuntimeEnvironment.getApplication());
        // Sabah and Ogle are saved, so rows 0 and 1 expect their alarm flag set.
        sharedPref.setSabah(true);
        sharedPref.setOgle(true);
        List<LocalTime> times = Phone.apiTimes("kocaeli");

        Activity main = Phone.startAt(times.get(1).minusMinutes(30));

        assertTrue(main instanceof MainActivity);
        // Stored in lower case, although the geocoder gave "Kocaeli".
        assertEquals("kocaeli", GlobalValues.location);
        // The qibla bearing from Kocaeli, to within a tenth of a degree.
        assertEquals(153.6, GlobalValues.qibla_direction, 0.1);
        for (int i = 0; i < 5; i++) {
            assertEquals(times.get(i).toString(), GlobalValues.pojoPrayTime.get(i).getTime());
            assertEquals(i < 2, GlobalValues.pojoPrayTime.get(i).getIsAlarmSet());
        }
        assertEquals(1, GlobalValues.timerPrayPosition);
        // About 30 minutes to Dhuhr, within a minute to allow for the seconds that setClock
        // leaves.
        assertEquals(30 * 60000, GlobalValues.countDowntime, 60000);
        assertNotNull(sharedPref.getDate());

        // Fajr has passed, so its alarm first fires tomorrow; Dhuhr's fires today.
        List<ScheduledAlarm> alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        assertEquals(2, alarms.size());
        for (ScheduledAlarm alarm : alarms) {
            // The request code equals the row index, which picks the time to compare against.
            int code = shadowOf(alarm.operation).getRequestCode();
            // Calendar uses the default zone that setClock set, so the hour and minute read as on
            // the phone's clock.
            Calendar fire = Calendar.getInstance();
            fire.setTimeInMillis(alarm.triggerAtTime);
            assertEquals(times.get(code).toString(), String.format("%02d:%02d", fire.get(Calendar.HOUR_OF_DAY), fire.get(Calendar.MINUTE)));
            assertEquals(code == 0 ? 1 : 0, Phone.daysAhead(alarm.triggerAtTime));
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        }
    }

    @Test
    public void locationOffShowsDialogAndSnackbarWhoseActionTriesAgain() throws Exception {
        // There is no locate call, so no fix exists and the splash asks for location.
        Activity splash = Phone.launch();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog's positive button opens the system location settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());

        Phone.locate(40.7654, 29.9408, "Kocaeli");
        // With a fix now in place, the snackbar action retries and this time opens the main
        // screen.
        find(splash.getWindow().getDecorView(), "Tekrar Dene").performClick();
        assertTrue(Phone.next(splash) instanceof MainActivity);
    }

    @Test
    public void addressLookupRunsOffTheMainThreadAndItsFailuresOfferRetry() throws Exception {
        // The geocoder's address names no province.
        Phone.locate(40.7654, 29.9408, null);
        Activity splash = Phone.launch();

        // The lookup ran off the main thread.
        assertNotSame(Looper.getMainLooper().getThread(), Phone.lookupThread);
        assertNull(Phone.next(splash));
        View retry = find(splash.getWindow().getDecorView(), "Tekrar Dene");
        assertNotNull(retry);

        // From here on, the geocoder fails with an IOException instead.
        Phone.offline = true;
        Phone.locate(40.7654, 29.9408, "Kocaeli");
        retry.performClick();
        assertNull(Phone.next(splash));
        View retryAgain = find(splash.getWindow().getDecorView(), "Tekrar Dene");
        assertNotNull(retryAgain);
        // A new snackbar view, not the old one, shows that the failure offered a retry again.
        assertNotSame(retry, retryAgain);
    }

    @Test
    public void unknownPlaceShowsRetrySnackbar() throws Exception {
        Phone.locate(1, 2, "Atlantis");
        Activity splash = Phone.launch();

        assertNull(Phone.next(splash));
        assertNotNull(find(splash.getWindow().getDecorView(), splash.getString(R.string.dialog_error_message)));
        // The error appears only as a snackbar; no dialog is showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void convertTimeGivesTwentyFourHourTime() throws Exception {
        SplashActivity splash = (SplashActivity) Phone.launch();

        // Hours 1 to 11 keep their number, pm adds 12, 12 pm stays 12 and 12 am becomes 00.
        assertEquals("05:07", splash.convertTime("5:07 am"));
        assertEquals("17:42", splash.convertTime("5:42 pm"));
        assertEquals("12:15", splash.convertTime("12:15 pm"));
        assertEquals("00:15", splash.convertTime("12:15 am"));
        // Text that is not a time comes back unchanged.
        assertEquals("noon", splash.convertTime("noon"));
    }

    /** The view in the tree under root that shows text. */
    static View find(View root, String text) {
        // Searches depth first and returns the first match; contentEquals also matches styled
        // text.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
