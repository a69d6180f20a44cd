/*
 * Exposes Files.createSymbolicLink as a three-argument I/O function taking the link, the target
 * and the attributes and returning the link path. Chaining is delegated to TriFunctionAdapters.
 */
package com.igaworks.dfinery.internal.fileops;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileAttribute;

import com.igaworks.dfinery.internal.function.TriFunctionAdapters;
import org.apache.commons.io.function.IOFunction;
import org.apache.commons.io.function.IOTriFunction;

/**
 * Creates a symbolic link to a target.
 * <p>
 * Adapts {Files#createSymbolicLink(Path, Path, FileAttribute[])}.
 * </p>
 */
public final class CreateSymlinkFunction implements IOTriFunction<Path, Path, FileAttribute<?>[], Path> {

    @Override
    public IOTriFunction andThen(IOFunction after) {
        return TriFunctionAdapters.andThen(this, after);
    }

    @Override
    public final Path apply(Path link, Path target, FileAttribute<?>[] attributes) throws IOException {
        // The first argument is the new link and the second is what it points to; swapping them
        // tries to create a link at the target's location. The target need not exist, and an
        // existing file at the link path fails with FileAlreadyExistsException.
        return Files.createSymbolicLink(link, target, attributes);
    }
}
