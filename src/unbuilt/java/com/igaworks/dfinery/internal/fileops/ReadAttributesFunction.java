/*
 * Exposes Files.readAttributes by type as a three-argument I/O function. Chaining is delegated to
 * TriFunctionAdapters.
 */
package com.igaworks.dfinery.internal.fileops;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;

import com.igaworks.dfinery.internal.function.TriFunctionAdapters;
import org.apache.commons.io.function.IOFunction;
import org.apache.commons.io.function.IOTriFunction;

/**
 * Reads a file's attributes as a bulk operation.
 * <p>
 * Adapts Files.readAttributes(path, type, options).
 * </p>
 */
public final class ReadAttributesFunction implements IOTriFunction<Path, Class<? extends BasicFileAttributes>, LinkOption[], BasicFileAttributes> {

    @Override
    public IOTriFunction andThen(IOFunction after) {
        return TriFunctionAdapters.andThen(this, after);
    }

    @Override
    public final BasicFileAttributes apply(Path path, Class<? extends BasicFileAttributes> type, LinkOption[] options) throws IOException {
        // The result is declared as BasicFileAttributes, so a caller that asks for
        // PosixFileAttributes.class must cast it back. An unsupported type throws
        // UnsupportedOperationException, and the values are a snapshot taken in one read.
        return Files.readAttributes(path, type, options);
    }

}
