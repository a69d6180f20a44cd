package com.igaworks.dfinery.internal.display;

import android.content.res.Resources;

/** Unit conversion for views built in code, using the system display metrics. */
public final class DimensionUtils {
    private DimensionUtils() {
    }

    public static int dpToPx(float dp) {
        // Truncates. Example: 1.5dp is 3px at density 2.0 and 2px at density 1.5.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
