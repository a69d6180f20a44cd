package com.igaworks.dfinery.internal.archive;

import j$.time.Instant;
import j$.time.TimeConversions;

import java.nio.file.attribute.FileTime;

public abstract class InstantConverter {
    /**
     * Bridges a j$.time Instant to a FileTime through TimeConversions.
     */
    public static FileTime toFileTime(Instant instant) {
        return FileTime.from(TimeConversions.convert(instant));
    }
}
