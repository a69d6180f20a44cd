package com.igaworks.dfinery.internal.fileops;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BiFunction;

import com.igaworks.dfinery.internal.function.BiFunctionAdapters;
import org.apache.commons.io.function.IOBiFunction;
import org.apache.commons.io.function.IOFunction;

/**
 * Opens a file for reading, returning a {BufferedReader} to read text from the file. Bytes from the file are decoded into characters using the specified charset.
 *
 * <p>
 * Adapts {Files#newBufferedReader(Path, Charset)}.
 * </p>
 */
public final class NewBufferedReaderFunction implements IOBiFunction<Path, Charset, BufferedReader> {

    /**
     * The composed function opens the reader first, so the following function is responsible for
     * closing it.
     */
    @Override
    public IOBiFunction andThen(final IOFunction after) {
        return BiFunctionAdapters.andThen(this, after);
    }

    @Override
    public final BufferedReader apply(final Path arg0, final Charset arg1) throws IOException {
        // Malformed input for the charset surfaces as MalformedInputException while reading, not
        // when the reader is opened.
        return Files.newBufferedReader(arg0, arg1);
    }

    /**
     * Gives a plain BiFunction for callers that cannot declare IOException.
     */
    @Override
    public BiFunction asBiFunction() {
        return BiFunctionAdapters.asBiFunction(this);
    }

}
