/*
 * Exposes Files.write for lines of text as a three-argument I/O function that returns the written
 * path. Chaining is delegated to TriFunctionAdapters.
 */
package com.igaworks.dfinery.internal.fileops;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.OpenOption;
import java.nio.file.Path;

import com.igaworks.dfinery.internal.function.TriFunctionAdapters;
import org.apache.commons.io.function.IOFunction;
import org.apache.commons.io.function.IOTriFunction;

/**
 * Writes lines of text to a file.
 *
 * <p>Adapts {Files#write(Path, Iterable, OpenOption[])}.</p>
 */
public final class WriteLinesFunction implements IOTriFunction<Path, Iterable<? extends CharSequence>, OpenOption[], Path> {
    @Override
    public IOTriFunction andThen(IOFunction after) {
        return TriFunctionAdapters.andThen(this, after);
    }

    @Override
    public final Path apply(final Path arg0, final Iterable<? extends CharSequence> arg1, final OpenOption[] arg2) throws IOException {
        // Encodes the text as UTF-8 and ends each line with the platform line separator, so ["a",
        // "b"] on UNIX gives 4 bytes. With no options the file is created, or truncated if it
        // exists.
        return Files.write(arg0, arg1, arg2);
    }

}
