/*
 * Fires the Isha alarm that the splash schedules and checks the notification it posts, then sends
 * a broadcast with another Type and checks that none is posted. Only Isha's flag is saved, so the
 * splash schedules exactly one alarm and get(0) is Isha's.
 */
package com.syratix.qiblafinder.prayertime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.LocalTime;

import prayerapi.PrayerTimesApi;

@RunWith(RobolectricTestRunner.class)
public class AlarmForPrayTest {

    @Before
    public void setUp() throws Exception {
        PrayerTimesApi.start();
        Phone.install();
    }

    @Test
    public void prayerAlarmPostsItsNotificationAndAnUnknownTypeNone() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // Saved before startAt so that the splash sees the flag when it schedules alarms.
        new SharedPref(application).setYatsi(true);
        Phone.startAt(LocalTime.NOON);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) application.getSystemService(Context.ALARM_SERVICE));
        NotificationManager notificationManager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(notificationManager);

        // fireAlarm only delivers the broadcast; idling the main looper lets the receiver run
        // before the notifications are read.
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        shadowOf(Looper.getMainLooper()).idle();
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("It is time for the Isha prayer.", notification.extras.getString(Notification.EXTRA_TEXT));
        // The sound is the app's raw resource, addressed by package name and resource id.
        assertEquals(Uri.parse("android.resource://com.syratix.qiblafinder.prayertime/" + R.raw.notificationsound), notification.sound);
        // Tapping the notification opens the splash activity.
        assertEquals(SplashActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // Clearing first means that any notification found afterwards could only come from the
        // "cuma" broadcast.
        notificationManager.cancelAll();
        application.sendBroadcast(new Intent(application, AlarmForPray.class).putExtra("Type", "cuma"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(notifications.getAllNotifications().isEmpty());
    }
}
