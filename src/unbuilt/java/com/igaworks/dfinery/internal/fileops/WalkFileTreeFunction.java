/*
 * Exposes Files.walkFileTree with options, a depth and a visitor as a four-argument I/O function
 * that returns the start path. Chaining is delegated to QuadFunctionAdapters.
 */
package com.igaworks.dfinery.internal.fileops;

import java.io.IOException;
import java.nio.file.FileVisitOption;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import com.igaworks.dfinery.internal.function.QuadFunctionAdapters;
import org.apache.commons.io.function.IOFunction;
import org.apache.commons.io.function.IOQuadFunction;

/**
 * Adapts Files.walkFileTree(Path, Set, int, FileVisitor).
 */
public final class WalkFileTreeFunction implements IOQuadFunction<Path, Set<FileVisitOption>, Integer, FileVisitor<? super Path>, Path> {
    @Override
    public IOQuadFunction andThen(IOFunction after) {
        return QuadFunctionAdapters.andThen(this, after);
    }

    @Override
    public final Path apply(Path start, Set<FileVisitOption> options, Integer maxDepth, FileVisitor<? super Path> visitor) throws IOException {
        // The maxDepth argument is unboxed here, so a null depth throws NullPointerException. A
        // depth of 0 visits only start, and Integer.MAX_VALUE visits every level.
        return Files.walkFileTree(start, options, maxDepth, visitor);
    }
}
