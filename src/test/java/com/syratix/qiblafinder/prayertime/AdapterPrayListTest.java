/*
 * Checks that tapping a prayer row's bell sets that prayer's repeating alarm and tapping the row's
 * card cancels it. The toast, the icon, the saved flag and the scheduled alarm all follow each
 * tap. The clock is set half an hour before Dhuhr, so Dhuhr's alarm lands later today, while
 * Fajr's, already passed, moves to tomorrow.
 */
package com.syratix.qiblafinder.prayertime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalTime;
import java.util.List;

import prayerapi.PrayerTimesApi;

@RunWith(RobolectricTestRunner.class)
public class AdapterPrayListTest {

    @Before
    public void setUp() throws Exception {
        // PrayerTimesApi is started before the app or apiTimes query it; Phone.install then resets
        // the static state earlier tests left behind.
        PrayerTimesApi.start();
        Phone.install();
    }

    @Test
    public void tapsSetAndCancelThePrayersDailyAlarm() throws Exception {
        // Times come straight from the API, with index 0 for Fajr through 4 for Isha, so row
        // indexes and time indexes line up.
        List<LocalTime> times = Phone.apiTimes("kocaeli");
        Activity main = Phone.startAt(times.get(1).minusMinutes(30));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        SharedPref sharedPref = new SharedPref(main);
        // Row 1 is Dhuhr, matching index 1 of times.
        View dhuhr = ((ListView) main.findViewById(R.id.list_pray_time)).getChildAt(1);
        ImageView icon = (ImageView) dhuhr.findViewById(R.id.notification_icon);

        icon.performClick();
        assertEquals("Dhuhr alarm is set", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.icon_notification_active, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertTrue(sharedPref.getOgle());
        ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        // The pending intent's request code is the row index, and its Type extra names the prayer
        // for the receiver.
        assertEquals(1, shadowOf(alarm.operation).getRequestCode());
        assertEquals("ogle", shadowOf(alarm.operation).getSavedIntent().getStringExtra("Type"));
        // Zero days ahead, because Dhuhr is still 30 minutes away today.
        assertEquals(0, Phone.daysAhead(alarm.triggerAtTime));

        // Tapping the card, not only the icon, toggles the alarm; here it turns the set alarm off.
        dhuhr.findViewById(R.id.card_item__pray_time).performClick();
        assertEquals("Dhuhr alarm is cancelled", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.icon_notification_passive, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertFalse(sharedPref.getOgle());
        // Cancelling removes the scheduled alarm, so the get(0) below can only be Fajr's.
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // Fajr has passed today: its alarm first fires tomorrow.
        ((ListView) main.findViewById(R.id.list_pray_time)).getChildAt(0).findViewById(R.id.notification_icon).performClick();
        alarm = alarms.getScheduledAlarms().get(0);
        assertEquals(0, shadowOf(alarm.operation).getRequestCode());
        assertEquals(1, Phone.daysAhead(alarm.triggerAtTime));
        // The alarm repeats every day.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
    }
}
