/*
 * Checks the main screen opened at noon. It covers the toolbar label, the banner ad, the
 * interstitial's not-yet-loaded log line, the two icon tabs with the unselected one dimmed, the
 * rate-us dialog's two buttons, and the screen-view hits sent through the application's single
 * tracker.
 */
package com.syratix.qiblafinder.prayertime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.LocalTime;

import prayerapi.PrayerTimesApi;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Activity main;

    @Before
    public void setUp() throws Exception {
        PrayerTimesApi.start();
        Phone.install();
        // Lets the analytics library's own log lines reach ShadowLog, where the last test looks
        // for sent hits.
        ShadowLog.setLoggable("GAv4", Log.VERBOSE);
        main = Phone.startAt(LocalTime.NOON);
    }

    @Test
    public void toolbarTabsWithDimmingSwapOnPageChangeAndAds() {
        assertEquals(main.getString(R.string.homepage), ((TextView) main.findViewById(R.id.toolLabel)).getText().toString());
        assertEquals(AdSize.BANNER, ((AdView) main.findViewById(R.id.adViewHome)).getAdSize());
        // The interstitial is not ready at start, and the first AdConnector log line says so.
        assertEquals("Interstitial ad is not loaded yet", ShadowLog.getLogsForTag("AdConnector").get(0).msg);
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabLayoutHome);
        assertEquals(2, tabs.getTabCount());
        assertEquals(main.getString(R.string.prayTimes), tabs.getTabAt(0).getText().toString());
        assertEquals(main.getString(R.string.qiblaFinder), tabs.getTabAt(1).getText().toString());
        assertEquals(R.drawable.icon_prayertime_tabbar, shadowOf(tabs.getTabAt(0).getIcon()).getCreatedFromResId());
        assertEquals(R.drawable.icon_qiblalocator_tabbar, shadowOf(tabs.getTabAt(1).getIcon()).getCreatedFromResId());
        // The unselected tab's icon is drawn at alpha 125 out of 255, and the selected one at the
        // full 255.
        assertEquals(125, tabs.getTabAt(1).getIcon().getAlpha());

        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpagerHome);
        pager.setCurrentItem(1);
        // Idling lets the page-change callback run before the alpha values are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(125, tabs.getTabAt(0).getIcon().getAlpha());
        assertEquals(255, tabs.getTabAt(1).getIcon().getAlpha());
        pager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(255, tabs.getTabAt(0).getIcon().getAlpha());
        assertEquals(125, tabs.getTabAt(1).getIcon().getAlpha());
    }

    @Test
    public void rateUsOpensStorePageOrCloses() {
        main.findViewById(R.id.icon_rate_us).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.titleVote), dialog.getTitleView().getText().toString());
        // The positive button opens this package's store page through an ACTION_VIEW intent.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.syratix.qiblafinder.prayertime", store.getDataString());

        main.findViewById(R.id.icon_rate_us).performClick();
        dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The neutral button only dismisses the dialog; no activity starts.
        dialog.getActionButton(DialogAction.NEUTRAL).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void tabsSendScreenViewsThroughTheOneTracker() throws Exception {
        // GlobalValues holds the very tracker the application created, not a second one.
        assertSame(((AnalyticsTracker) main.getApplication()).getDefaultTracker(), GlobalValues.mTracker);
        for (String screen : new String[]{"Fragment Ezan", "Fragment K\u0131ble"}) {
            boolean sent = false;
            // Hits can reach the log after a delay, so each screen is polled up to 100 times at 50
            // ms intervals, five seconds in all.
            for (int wait = 0; wait < 100 && !sent; wait++) {
                Thread.sleep(50);
                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
                    // The comma after the screen name keeps a hit for a longer name that starts
                    // the same way from counting.
                    sent |= item.msg.contains("sent hit") && item.msg.contains("cd=" + screen + ",");
                }
            }
            assertTrue(screen, sent);
        }
    }
}
