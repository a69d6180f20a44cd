/*
 * Exposes Files.newInputStream as an IOBiFunction from a path and open options to an input stream.
 * Chaining and conversion to a plain BiFunction are delegated to BiFunctionAdapters.
 */
package com.igaworks.dfinery.internal.fileops;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.util.function.BiFunction;

import com.igaworks.dfinery.internal.function.BiFunctionAdapters;
import org.apache.commons.io.function.IOBiFunction;
import org.apache.commons.io.function.IOFunction;

/**
 * Opens a file, returning an input stream to read from the file.
 *
 * <p>
 * Adapts {Files#newInputStream(Path, OpenOption[])}.
 * </p>
 */
public final class NewInputStreamFunction implements IOBiFunction<Path, OpenOption[], InputStream> {

    @Override
    public IOBiFunction andThen(final IOFunction after) {
        return BiFunctionAdapters.andThen(this, after);
    }

    @Override
    public final InputStream apply(final Path arg0, final OpenOption[] arg1) throws IOException {
        // An empty options array opens the file for reading only. The returned stream is
        // unbuffered and belongs to the caller, who must close it.
        return Files.newInputStream(arg0, arg1);
    }

    @Override
    public BiFunction asBiFunction() {
        return BiFunctionAdapters.asBiFunction(this);
    }

}
