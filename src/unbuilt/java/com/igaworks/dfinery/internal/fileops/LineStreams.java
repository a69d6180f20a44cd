package com.igaworks.dfinery.internal.fileops;

import java.util.stream.Stream;
import java.util.stream.Stream$VivifiedWrapper;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Utilities for {@link Stream}s of lines in files.
 */
public abstract class LineStreams {

    /**
     * Gets a stream of the lines from a file, using the given character set.
     *
     * @param path Is the path all lines to read.
     * @param charset Is the encoding to use.
     * @throws IOException if an I/O error occurs.
     */
    public static Stream lines(final Path path, final Charset charset) throws IOException {

        // Lines are read lazily and the file stays open until the stream is closed; a decoding
        // error surfaces as UncheckedIOException.
        return Stream$VivifiedWrapper.convert(Files.lines(path, charset));
    }

}
