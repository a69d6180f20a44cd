/*
 * Exposes Files.getAttribute as a three-argument I/O function that returns one attribute value as
 * an Object. Chaining is delegated to TriFunctionAdapters.
 */
package com.igaworks.dfinery.internal.fileops;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;

import com.igaworks.dfinery.internal.function.TriFunctionAdapters;
import org.apache.commons.io.function.IOFunction;
import org.apache.commons.io.function.IOTriFunction;

/**
 * Adapts Files.getAttribute(path, attribute, options).
 */
public final class GetAttributeFunction implements IOTriFunction<Path, String, LinkOption[], Object> {

    @Override
    public IOTriFunction andThen(IOFunction after) {
        return TriFunctionAdapters.andThen(this, after);
    }

    @Override
    public final Object apply(Path path, String attribute, LinkOption[] options) throws IOException {
        // The attribute name takes the form view:name, and the view defaults to basic, so "size"
        // and "basic:size" read the same value. A malformed name throws IllegalArgumentException,
        // and an unavailable view throws UnsupportedOperationException.
        return Files.getAttribute(path, attribute, options);
    }

}
