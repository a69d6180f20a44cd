package com.igaworks.dfinery.internal.archive;

import j$.time.Instant;
import j$.time.TimeConversions;

import java.nio.file.attribute.FileTime;

public abstract class FileTimeConverter {
    /**
     * Bridges a FileTime back to a j$.time Instant through TimeConversions.
     */
    public static Instant toInstant(FileTime fileTime) {
        return TimeConversions.convert(fileTime.toInstant());
    }
}
