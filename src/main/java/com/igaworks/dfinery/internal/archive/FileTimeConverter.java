package com.igaworks.dfinery.internal.archive;

import java.time.Instant;

import java.nio.file.attribute.FileTime;

public abstract class FileTimeConverter {
    /**
     * Bridges a FileTime back to a java.time Instant.
     */
    public static Instant toInstant(FileTime fileTime) {
        return fileTime.toInstant();
    }
}
