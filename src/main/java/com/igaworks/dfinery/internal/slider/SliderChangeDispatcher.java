/*
 * Static helper that casts an untyped object to Slider and forwards a value change, with its value
 * and fromUser flag, to the given listener.
 */
package com.igaworks.dfinery.internal.slider;

import com.google.android.material.slider.Slider;

public abstract class SliderChangeDispatcher {
    public static void dispatchValueChange(Slider.OnChangeListener listener, Object slider, float value, boolean fromUser) {
        listener.onValueChange((Slider) slider, value, fromUser);
    }
}
