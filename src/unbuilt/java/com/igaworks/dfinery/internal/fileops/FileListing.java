package com.igaworks.dfinery.internal.fileops;

import java.util.stream.Stream;
import java.util.stream.Stream$VivifiedWrapper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Lists the entries of a directory as a stream.
 */
public abstract class FileListing {

    /**
     * The returned stream holds an open directory handle and must be closed; it lists entries
     * lazily and does not recurse.
     */
    public static Stream list(final Path dir) throws IOException {

        // Wraps the platform stream in the desugared stream type.
        return Stream$VivifiedWrapper.convert(Files.list(dir));
    }
    
}
