/*
 * Static pass-throughs to the WindowMetricsCalculator companion: getting or creating the
 * calculator, installing a decorator, and resetting it.
 */
package com.igaworks.dfinery.internal.w1;

import androidx.window.layout.WindowMetricsCalculator;
import androidx.window.layout.WindowMetricsCalculatorDecorator;

public abstract class WindowMetricsCalculators {

    // Touches the companion so WindowMetricsCalculator is initialized with this class
    static {
        WindowMetricsCalculator.Companion companion = WindowMetricsCalculator.Companion;
    }

    /**
     * Takes no Context, unlike the tracker helper, because the companion's getOrCreate here needs
     * none.
     */
    public static WindowMetricsCalculator getWindowMetricsCalculator() {
        return WindowMetricsCalculator.Companion.getOrCreate();
    }

    /**
     * Changes state held on the shared companion, so it applies to every caller, not just this
     * class's users.
     */
    public static void overrideDecorator(WindowMetricsCalculatorDecorator decorator) {
        WindowMetricsCalculator.Companion.overrideDecorator(decorator);
    }

    /**
     * Returns the companion to its default decorator, undoing any earlier overrideDecorator call.
     */
    public static void reset() {
        WindowMetricsCalculator.Companion.reset();
    }
}
