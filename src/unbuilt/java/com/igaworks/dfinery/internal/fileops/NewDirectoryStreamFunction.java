/*
 * Exposes Files.newDirectoryStream with a filter as an IOBiFunction. Chaining and conversion to a
 * BiFunction go through BiFunctionAdapters.
 */
package com.igaworks.dfinery.internal.fileops;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BiFunction;

import com.igaworks.dfinery.internal.function.BiFunctionAdapters;
import org.apache.commons.io.function.IOBiFunction;
import org.apache.commons.io.function.IOFunction;

/**
 *  Adapts Files.newDirectoryStream(Path, DirectoryStream.Filter).
 */
public final class NewDirectoryStreamFunction implements IOBiFunction<Path, DirectoryStream.Filter<? super Path>, DirectoryStream<Path>> {

    @Override
    public IOBiFunction andThen(final IOFunction after) {
        return BiFunctionAdapters.andThen(this, after);
    }

    @Override
    public final DirectoryStream<Path> apply(final Path arg0, final DirectoryStream.Filter<? super Path> arg1) throws IOException {
        // The filter is asked about each entry as iteration proceeds. The returned stream hands
        // out one iterator and must be closed by the caller, and a path that is not a directory
        // may raise NotDirectoryException.
        return Files.newDirectoryStream(arg0, arg1);
    }

    @Override
    public BiFunction asBiFunction() {
        return BiFunctionAdapters.asBiFunction(this);
    }

}
