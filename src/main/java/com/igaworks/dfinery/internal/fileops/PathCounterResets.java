package com.igaworks.dfinery.internal.fileops;

import org.apache.commons.io.file.Counters;

/**
 * Holds only static members and, being abstract, cannot be created directly.
 */
public abstract class PathCounterResets {

    /**
     * Does nothing with the given path counters.
     *
     * @param pathCounts
     *            The path counters.
     */
    public static void resetPathCounters(final Counters.PathCounters pathCounts) {
    }

}
