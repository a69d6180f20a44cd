package com.elnolio.az.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * Full-screen image pager of the AZ message box.
 */
public class AZViewPager extends ViewPager {

    public AZViewPager(Context context) {
        super(context);
    }

    /**
     * Inflation from an XML layout calls this constructor; the layout attributes arrive in attrs.
     */
    public AZViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
