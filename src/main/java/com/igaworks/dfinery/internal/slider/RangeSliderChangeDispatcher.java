/*
 * Static helper that casts an untyped slider object to RangeSlider and forwards a value change,
 * with its value and fromUser flag, to the given listener.
 */
package com.igaworks.dfinery.internal.slider;

import com.google.android.material.slider.RangeSlider;

public abstract class RangeSliderChangeDispatcher {
    public static void dispatchValueChange(RangeSlider.OnChangeListener listener, Object rangeSlider, float value, boolean fromUser) {
        listener.onValueChange((RangeSlider) rangeSlider, value, fromUser);
    }
}
