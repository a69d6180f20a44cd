/*
 * Static factory that builds a WindowInsetsAnimation.Bounds from a lower and an upper Insets,
 * passed in that order.
 */
package com.igaworks.dfinery.internal.view;

import android.graphics.Insets;
import android.view.WindowInsetsAnimation;

public abstract class InsetsBoundsFactory
{
    public static WindowInsetsAnimation.Bounds newBounds(final Insets lowerBound, final Insets upperBound) {
        return new WindowInsetsAnimation.Bounds(lowerBound, upperBound);
    }
}
