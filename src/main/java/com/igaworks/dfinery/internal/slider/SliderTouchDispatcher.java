/*
 * Static helpers that cast an untyped object to Slider and forward the start or end of touch
 * tracking to the given listener. Any other type makes the cast throw ClassCastException.
 */
package com.igaworks.dfinery.internal.slider;

import com.google.android.material.slider.Slider;

public abstract class SliderTouchDispatcher {
    public static void dispatchStartTrackingTouch(Slider.OnSliderTouchListener listener, Object slider) {
        listener.onStartTrackingTouch((Slider) slider);
    }

    public static void dispatchStopTrackingTouch(Slider.OnSliderTouchListener listener, Object slider) {
        listener.onStopTrackingTouch((Slider) slider);
    }
}
