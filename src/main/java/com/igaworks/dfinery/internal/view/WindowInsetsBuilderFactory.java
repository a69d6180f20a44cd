/*
 * Static factory that starts a new WindowInsets.Builder initialized from an existing WindowInsets
 * instance.
 */
package com.igaworks.dfinery.internal.view;

import android.view.WindowInsets;

public abstract class WindowInsetsBuilderFactory
{
    public static WindowInsets.Builder builderFromInsets(final WindowInsets windowInsets) {
        return new WindowInsets.Builder(windowInsets);
    }
}
