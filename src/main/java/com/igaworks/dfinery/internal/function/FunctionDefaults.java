/*
 * Supplies no-op defaults: nop returns the shared FailableToLongBiFunction.NOP, and applyAsLong
 * ignores both arguments and returns 0.
 */
package com.igaworks.dfinery.internal.function;

import org.apache.commons.lang3.function.FailableToLongBiFunction;

public abstract class FunctionDefaults {
    static {
        FailableToLongBiFunction function = FailableToLongBiFunction.NOP;
    }

    public static long applyAsLong(Object first, Object second) {
        return 0L;
    }

    public static FailableToLongBiFunction nop() {
        return FailableToLongBiFunction.NOP;
    }
}
