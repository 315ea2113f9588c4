/*
 * Drives the home screen's two tabs through Phone: the prayer list and its countdown to the next
 * prayer, including a clock moved past a prayer and a recreated screen, and the qibla tab's
 * bearing and sensor-driven dial. Each test starts from apiTimes' Kocaeli times. GlobalValues
 * carries the countdown state that the assertions read.
 */
package com.syratix.qiblafinder.prayertime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.LocalTime;
import java.util.List;
import java.util.concurrent.TimeUnit;

import prayerapi.PrayerTimesApi;

@RunWith(RobolectricTestRunner.class)
public class FragmentHomeTest {

    private List<LocalTime> times;

    @Before
    public void setUp() throws Exception {
        PrayerTimesApi.start();
        Phone.install();
        times = Phone.apiTimes("kocaeli");
    }

    @Test
    public void prayerTabShowsTheDayAndCountsDownToEachNextPrayer() throws Exception {
        // Only Dhuhr's flag is saved, so row 1 alone shows the active bell.
        new SharedPref(RuntimeEnvironment.getApplication()).setOgle(true);
        Activity main = Phone.startAt(times.get(1).minusMinutes(30));

        // The label is upper case, while GlobalValues.location holds the province in lower case.
        assertEquals("KOCAELI", text(main, R.id.textLocation1));
        ListView list = (ListView) main.findViewById(R.id.list_pray_time);
        assertEquals(5, list.getAdapter().getCount());
        String[] names = {"Fajr", "Dhuhr", "Asr"};
        for (int i = 0; i < names.length; i++) {
            View row = list.getChildAt(i);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.text_pray_name)).getText().toString());
            assertEquals(times.get(i).toString(), ((TextView) row.findViewById(R.id.text_pray_time)).getText().toString());
            assertEquals(i == 1 ? R.drawable.icon_notification_active : R.drawable.icon_notification_passive,
                    shadowOf(((ImageView) row.findViewById(R.id.notification_icon)).getDrawable()).getCreatedFromResId());
        }
        assertEquals("Time left to Dhuhr", text(main, R.id.textTitle));
        String start = text(main, R.id.chronometerTimer);
        // setClock fixes only the hour and minute and keeps the current seconds, so the countdown
        // starts between 29:00 and 30:00, or at exactly 30:00 when the seconds are zero; 28 allows
        // for the time spent starting up.
        assertTrue(start, start.matches("00:(28|29):\\d\\d|00:30:00"));
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // One second of looper time takes exactly one second off the shown countdown.
        assertEquals(LocalTime.parse(start).minusSeconds(1), LocalTime.parse(text(main, R.id.chronometerTimer)));

        // The phone's clock moves past Dhuhr as the countdown ends: Asr is next.
        Phone.setClock(times.get(1).plusMinutes(30));
        // Idling for the whole remaining countdown lets the timer finish; with the clock now past
        // Dhuhr, position 2, Asr, becomes next.
        shadowOf(Looper.getMainLooper()).idleFor(GlobalValues.countDowntime, TimeUnit.MILLISECONDS);
        assertEquals(2, GlobalValues.timerPrayPosition);
        assertEquals("Time left to Asr", text(main, R.id.textTitle));
        long toAsr = TimeUnit.SECONDS.toMillis(times.get(2).toSecondOfDay() - times.get(1).plusMinutes(30).toSecondOfDay());
        // toAsr is Asr minus the new clock time; for example, Dhuhr at 13:00 and Asr at 16:30 give
        // 3 hours, or 10,800,000 ms. The one-minute tolerance covers the seconds that setClock
        // leaves in place.
        assertEquals(toAsr, GlobalValues.countDowntime, 60000);
    }

    @Test
    public void aTurnedScreenShowsTheRunningCountdown() throws Exception {
        Phone.startAt(times.get(1).minusMinutes(30));
        // The screen is recreated from the same controller that next built.
        Activity turned = Phone.rotate();

        assertEquals("Time left to Dhuhr", text(turned, R.id.textTitle));
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // After one second, the rebuilt screen's timer is still counting down in the 28th or 29th
        // minute.
        assertTrue(text(turned, R.id.chronometerTimer), text(turned, R.id.chronometerTimer).matches("00:(28|29):\\d\\d"));
    }

    @Test
    @Config(qualifiers = "tr")
    public void turkishTitleGluesTheSuffixOntoThePrayerName() throws Exception {
        Activity main = Phone.startAt(times.get(1).minusMinutes(30));

        // With Turkish resources, the whole title is a single Turkish phrase rather than the
        // English "Time left to" pattern.
        assertEquals("\u00d6\u011fle Ezan\u0131na Kalan Zaman", text(main, R.id.textTitle));
    }

    @Test
    public void noCountdownOnceEveryPrayerHasPassed() throws Exception {
        Activity main = Phone.startAt(times.get(4).plusMinutes(30));

        // Once all five prayers have passed, the position is 10 and both the title and the timer
        // are left blank.
        assertEquals(10, GlobalValues.timerPrayPosition);
        assertEquals("", text(main, R.id.textTitle));
        assertEquals("", text(main, R.id.chronometerTimer));
    }

    @Test
    public void qiblaTabShowsBearingAndTurnsWithTheSensors() throws Exception {
        // Both sensors are registered before startAt so that they exist when the qibla tab starts
        // listening.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(magnetometer);
        Activity main = Phone.startAt(LocalTime.NOON);

        assertEquals("KOCAELI", text(main, R.id.textLocation2));
        assertEquals(GlobalValues.qibla_direction + " \u00b0", text(main, R.id.textQiblaDirection));
        View needle = main.findViewById(R.id.needle);
        View compass = main.findViewById(R.id.compass);
        // Before any sensor reading, the needle rests at 153 degrees.
        assertEquals(153f, needle.getRotation(), 0f);

        // Flat, with magnetic north to the phone's right: the dial turns 90 degrees.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 9.81f}).build());
        // An accelerometer reading alone starts no animation.
        assertNull(needle.getAnimation());
        // With both readings in, the needle and the dial each get an animation, checked to within
        // half a degree.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, new float[]{30, 0, -40}).build());
        assertEquals(90, endAngle(needle.getAnimation()), 0.5);
        assertEquals(90, endAngle(compass.getAnimation()), 0.5);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Runs a rotation animation to its end on a 100 by 100 view and reads the angle back from its
     * matrix: a rotation by θ puts cos θ in MSCALE_X and sin θ in MSKEW_Y, so 90 degrees gives
     * atan2(1, 0) = 90.
     */
    private static double endAngle(Animation animation) {
        animation.initialize(100, 100, 100, 100);
        Transformation transformation = new Transformation();
        animation.setStartTime(0);
        animation.getTransformation(animation.getDuration(), transformation);
        float[] values = new float[9];
        transformation.getMatrix().getValues(values);
        return Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X]));
    }
}
