/*
 * Drives one Robolectric run of the app and saves a PNG of each screen it reaches. It starts the
 * local prayer-times server, prepares Phone, sets a location if -Dlocation gives one, and launches
 * the first activity. If Phone.next yields no following activity, it captures any dialog still
 * showing plus the first activity, then stops. Otherwise it captures the main activity, switches
 * its ViewPager to the second page without animation, and captures that too.
 */
package com.syratix.qiblafinder.prayertime;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import prayerapi.PrayerTimesApi;

/**
 * The start: runs the app the way a phone does, with Robolectric as the phone and the API's
 * stand-in on this machine, and saves screenshots of what the user sees under target/screenshots.
 * Not a test; the plain test run leaves it out:
 * mvn -q test -Dtest=StartApp -Dlocation=40.7654,29.9408,Kocaeli
 * Without -Dlocation the phone has no location fix.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h700dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The server has to be listening before the app launches; start returns at once if it is
        // already running.
        PrayerTimesApi.start();
        Phone.install();
        // A missing property gives "", which splits to one element, so no location is set.
        // "40.7654,29.9408,Kocaeli" splits into three parts: latitude, longitude and a name. A
        // name containing a comma gives four parts and is ignored.
        String[] location = System.getProperty("location", "").split(",");
        if (location.length == 3) {
            Phone.locate(Double.parseDouble(location[0]), Double.parseDouble(location[1]), location[2]);
        }
        Activity splash = Phone.launch();
        shoot(splash.getWindow().getDecorView(), "splash");
        Activity main = Phone.next(splash);
        // A null result is handled as the app staying on its first activity.
        if (main == null) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                shoot(dialog.getWindow().getDecorView(), "splash-dialog");
            }
            shoot(splash.getWindow().getDecorView(), "splash-after");
            System.out.println("Shown: " + splash.getClass().getSimpleName());
            return;
        }
        shoot(main.getWindow().getDecorView(), "prayer-times");
        ((ViewPager) main.findViewById(R.id.viewpagerHome)).setCurrentItem(1, false);
        // Passing false above skips smooth scrolling, so the frame is not drawn mid-scroll.
        shoot(main.getWindow().getDecorView(), "qibla");
        System.out.println("Shown: " + main.getClass().getSimpleName());
    }

    private static void shoot(View view, String name) throws Exception {
        // Runs every task queued on the main looper so layout and posted updates finish before
        // drawing.
        shadowOf(Looper.getMainLooper()).idle();
        // createBitmap throws if the view has zero width or height, for example when it was never
        // laid out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/" + name + ".png");
        // Creates target/screenshots on first use; a file with the same name is overwritten.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
