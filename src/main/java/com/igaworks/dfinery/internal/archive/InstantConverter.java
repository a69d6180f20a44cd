package com.igaworks.dfinery.internal.archive;

import java.time.Instant;

import java.nio.file.attribute.FileTime;

public abstract class InstantConverter {
    /**
     * Bridges a java.time Instant to a FileTime.
     */
    public static FileTime toFileTime(Instant instant) {
        return FileTime.from(instant);
    }
}
