package com.telsarix.v3mobileplus.mainnative;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

import androidx.viewpager.widget.ViewPager;

import com.igaworks.dfinery.internal.banner.g;

import java.lang.reflect.Field;

public class ViewPagerCustomDuration extends ViewPager {

    public g scroller = null;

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

            scroller = new g(getContext(), (Interpolator) sInterpolator.get(null));
            mScroller.set(this, scroller);


        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void setScrollSpeed(double speed) {
        if(scroller != null)
            scroller.a(speed);

    }
}
