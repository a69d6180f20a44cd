package com.igaworks.dfinery.internal.fileops;

import org.apache.commons.io.file.Counters;

/**
 * Holds only static members and, being abstract, cannot be created directly.
 */
public abstract class CounterResets {

    /**
     * Does nothing with the given counter.
     *
     * @param counter A Counter
     */
    public static void resetCounter(final Counters.Counter counter) {
    }

}
