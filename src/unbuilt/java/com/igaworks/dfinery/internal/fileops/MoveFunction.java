/*
 * Exposes Files.move as a three-argument I/O function taking the source, the target and the
 * options and returning the target path. Chaining is delegated to TriFunctionAdapters.
 */
package com.igaworks.dfinery.internal.fileops;

import java.io.IOException;
import java.nio.file.CopyOption;
import java.nio.file.Files;
import java.nio.file.Path;

import com.igaworks.dfinery.internal.function.TriFunctionAdapters;
import org.apache.commons.io.function.IOFunction;
import org.apache.commons.io.function.IOTriFunction;

/**
 * Moves a file, directory, or symbolic link to a target.
 */
public final class MoveFunction implements IOTriFunction<Path, Path, CopyOption[], Path> {

    @Override
    public IOTriFunction andThen(IOFunction after) {
        return TriFunctionAdapters.andThen(this, after);
    }

    @Override
    public final Path apply(final Path source, final Path target, final CopyOption[] options) throws IOException {
        // Without StandardCopyOption.REPLACE_EXISTING, an existing target throws
        // FileAlreadyExistsException. With ATOMIC_MOVE the move either happens all at once or
        // fails.
        return Files.move(source, target, options);
    }
}
