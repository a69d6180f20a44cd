/*
 * Static factory that returns a new, empty WindowInsets.Builder from its no-argument constructor.
 */
package com.igaworks.dfinery.internal.view;

import android.view.WindowInsets;

public abstract class DefaultWindowInsetsBuilderFactory
{
    public static WindowInsets.Builder newEmptyBuilder() {
        return new WindowInsets.Builder();
    }
}
