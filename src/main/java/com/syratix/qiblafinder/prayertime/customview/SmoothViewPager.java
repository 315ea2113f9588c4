/*
 * Lengthens the pager's page-change animation by reaching into ViewPager with reflection and
 * replacing its scroller with a subclass that multiplies each requested duration. Both
 * constructors run the replacement, and setScrollDurationFactor later adjusts the multiplier on
 * that same scroller instance.
 */
package com.syratix.qiblafinder.prayertime.customview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A ViewPager whose page-change scroll lasts setScrollDurationFactor times as long as usual. It
 * swaps the pager's private scroller for one that stretches every scroll's duration.
 */
public class SmoothViewPager extends ViewPager {

    private DurationScroller scroller;

    public SmoothViewPager(Context context) {
        super(context);
        replaceScroller();
    }

    public SmoothViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        replaceScroller();
    }

    private void replaceScroller() {
        try {
            // Reuses ViewPager's own interpolator so that only the timing changes, not the easing
            // curve; if either private field is missing, the exception is printed and scroller
            // stays null, leaving the stock scroller in place.
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);
            scroller = new DurationScroller(getContext(), (Interpolator) interpolatorField.get(null));
            scrollerField.set(this, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setScrollDurationFactor(double factor) {
        // Null when the swap failed, in which case the factor is silently ignored.
        if (scroller != null) {
            scroller.factor = factor;
        }
    }

    private static class DurationScroller extends Scroller {

        /**
         * Starts at 1, so scrolls keep their normal length until a factor is set.
         */
        double factor = 1;

        DurationScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Scales the duration and truncates it to an int: a 250 ms scroll with factor 2.5
            // becomes 625 ms.
            super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
        }
    }
}
