/*
 * Exposes Files.createFile as an IOBiFunction that takes the path and an array of initial
 * attributes and returns the created path. Composition and conversion to a plain BiFunction go
 * through BiFunctionAdapters.
 */
package com.igaworks.dfinery.internal.fileops;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileAttribute;
import java.util.function.BiFunction;

import com.igaworks.dfinery.internal.function.BiFunctionAdapters;
import org.apache.commons.io.function.IOBiFunction;
import org.apache.commons.io.function.IOFunction;

/**
 * Creates a new and empty file, failing if the file already exists, with attributes.
 *
 * <p>
 * Adapts {Files#createFile(Path, FileAttribute[])}.
 * </p>
 */
public final class CreateFileFunction implements IOBiFunction<Path, FileAttribute<?>[], Path> {

    @Override
    public IOBiFunction andThen(final IOFunction after) {
        return BiFunctionAdapters.andThen(this, after);
    }

    @Override
    public final Path apply(final Path arg0, final FileAttribute<?>[] arg1) throws IOException {
        // Fails with FileAlreadyExistsException when anything already exists at the path. An empty
        // attribute array creates the file with default attributes, and an attribute that cannot
        // be set atomically at creation raises UnsupportedOperationException.
        return Files.createFile(arg0, arg1);
    }

    /**
     * The returned BiFunction is raw, so callers must supply the argument and result types
     * themselves.
     */
    @Override
    public BiFunction asBiFunction() {
        return BiFunctionAdapters.asBiFunction(this);
    }

}
