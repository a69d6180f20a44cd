package com.igaworks.dfinery.internal.banner;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * The scroller ViewPagerCustomDuration puts into its ViewPager: every scroll lasts its normal
 * duration times the factor set by {@link #setFactor(double)} (1 = the ViewPager's own speed).
 */
public class DurationScroller extends Scroller {
    public double factor = 1.0;

    public DurationScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setFactor(double factor) {
        this.factor = factor;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // Example: a 600 ms scroll with factor 2.5 lasts 1500 ms. The int cast drops any fraction
        // of a millisecond.
        super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
    }
}
