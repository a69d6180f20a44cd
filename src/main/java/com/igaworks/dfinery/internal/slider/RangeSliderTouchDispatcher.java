/*
 * Static helpers that cast an untyped slider object to RangeSlider and forward the start or end of
 * a touch-tracking gesture to the given listener. Any other type makes the cast throw
 * ClassCastException.
 */
package com.igaworks.dfinery.internal.slider;

import com.google.android.material.slider.RangeSlider;

public abstract class RangeSliderTouchDispatcher {
    public static void dispatchStartTrackingTouch(RangeSlider.OnSliderTouchListener listener, Object rangeSlider) {
        listener.onStartTrackingTouch((RangeSlider) rangeSlider);
    }

    public static void dispatchStopTrackingTouch(RangeSlider.OnSliderTouchListener listener, Object rangeSlider) {
        listener.onStopTrackingTouch((RangeSlider) rangeSlider);
    }
}
