package com.igaworks.dfinery.internal.archive;

import java.time.Instant;
import java.time.TimeConversions;

import java.nio.file.attribute.FileTime;

public abstract class InstantConverter {
    /**
     * Bridges a java.time Instant to a FileTime through TimeConversions.
     */
    public static FileTime toFileTime(Instant instant) {
        return FileTime.from(TimeConversions.convert(instant));
    }
}
