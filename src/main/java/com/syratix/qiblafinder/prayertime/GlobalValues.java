/*
 * Static fields shared across screens: location name and coordinates, qibla angle, the prayer-time
 * list, countdown results, alarm and date strings, and the analytics tracker.
 */
package com.syratix.qiblafinder.prayertime;

import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class GlobalValues {

    public static boolean active = false;

    public static String location = "kocaeli";
    public static double latitude = 0;
    public static double longitude = 0;
    public static double qibla_direction = 0;

    public static String date = null;

    public static String startAlarmType = null;
    public static String cancelAlarmType = null;
    public static String time = null;

    public static ArrayList<PojoPrayTime> pojoPrayTime;

    public static int timerPrayPosition = 0;
    public static long countDowntime = 0;

    public static Tracker mTracker;
    public static AnalyticsTracker application;

}
