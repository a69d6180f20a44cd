/*
 * Static factory that constructs a WindowInsetsAnimation from a type mask, an interpolator and a
 * duration in milliseconds, each forwarded unchanged.
 */
package com.igaworks.dfinery.internal.view;

import android.view.WindowInsetsAnimation;
import android.view.animation.Interpolator;

public abstract class WindowInsetsAnimationFactory
{
    public static WindowInsetsAnimation newAnimation(final int typeMask, final Interpolator interpolator, final long durationMillis) {
        return new WindowInsetsAnimation(typeMask, interpolator, durationMillis);
    }
}
