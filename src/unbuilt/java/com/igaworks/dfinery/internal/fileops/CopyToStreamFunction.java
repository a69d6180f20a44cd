/*
 * Exposes Files.copy from a path into an output stream as an IOBiFunction, so the copy can be
 * passed around and chained like other two-argument I/O functions. The apply method does the work,
 * and the other two methods hand composition and conversion to BiFunctionAdapters.
 */
package com.igaworks.dfinery.internal.fileops;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BiFunction;

import com.igaworks.dfinery.internal.function.BiFunctionAdapters;
import org.apache.commons.io.function.IOBiFunction;
import org.apache.commons.io.function.IOFunction;

/**
 * Copies all bytes from a file to an output stream.
 *
 * <p>
 * Adapts {Files#copy(Path, OutputStream)}.
 * </p>
 */
public final class CopyToStreamFunction implements IOBiFunction<Path, OutputStream, Long> {

    /**
     * Returns a raw IOBiFunction, so the chained result type is not checked at compile time.
     */
    @Override
    public IOBiFunction andThen(final IOFunction after) {
        return BiFunctionAdapters.andThen(this, after);
    }

    @Override
    public final Long apply(final Path arg0, final OutputStream arg1) throws IOException {
        // The result is the number of bytes copied, boxed to Long. The stream stays open for the
        // caller, and if an IOException occurs part of the file may already have been written.
        return Files.copy(arg0, arg1);
    }

    @Override
    public BiFunction asBiFunction() {
        return BiFunctionAdapters.asBiFunction(this);
    }

}
