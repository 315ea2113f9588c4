/*
 * Lazily builds one analytics tracker for the whole process and hands the same instance to every
 * caller.
 */
package com.syratix.qiblafinder.prayertime;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The Application; it creates the Google Analytics tracker the screens send their views to,
 * once, on first use.
 */
public class AnalyticsTracker extends Application {

    private Tracker mTracker;

    /**
     * Synchronized so that two screens asking at once can't each create a tracker and overwrite
     * the other's.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker("UA-00000000-0");
        }
        return mTracker;
    }
}
