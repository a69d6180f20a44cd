/*
 * Replaces ViewPager's private scroller with a DurationScroller through reflection when the pager
 * is constructed, so the speed of page-change scrolling can be adjusted later through
 * setScrollSpeed.
 */
package com.telsarix.v3mobileplus.mainnative;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

import androidx.viewpager.widget.ViewPager;

import com.igaworks.dfinery.internal.banner.DurationScroller;

import java.lang.reflect.Field;

public class ViewPagerCustomDuration extends ViewPager {

    public DurationScroller scroller = null;

    public ViewPagerCustomDuration(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller();
    }

    public final void initScroller() {
        try {
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);

            Field sInterpolator = ViewPager.class.getDeclaredField("sInterpolator");
            sInterpolator.setAccessible(true);

            // sInterpolator is static, hence get(null); the new scroller keeps ViewPager's own
            // interpolation curve.
            scroller = new DurationScroller(getContext(), (Interpolator) sInterpolator.get(null));
            mScroller.set(this, scroller);


        } catch(Exception e) {
            // If either field cannot be found or set, scroller stays null, the pager keeps its
            // default scrolling, and setScrollSpeed does nothing.
            e.printStackTrace();
        }
    }

    public void setScrollSpeed(double speed) {
        if(scroller != null)
            scroller.setFactor(speed);

    }
}
