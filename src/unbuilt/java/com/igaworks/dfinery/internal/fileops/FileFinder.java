/*
 * Wraps Files.find so that a subtree search returns the Stream type imported here, converted by
 * Stream$VivifiedWrapper.convert.
 */
package com.igaworks.dfinery.internal.fileops;

import java.util.stream.Stream;
import java.util.stream.Stream$VivifiedWrapper;

import java.io.IOException;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.function.BiPredicate;

/**
 * Finds files in a subtree.
 */
public abstract class FileFinder {

    public static Stream find(final Path start, final int maxDepth, final BiPredicate<Path, BasicFileAttributes> matcher, final FileVisitOption[] options) throws IOException {

        // Files.find walks the tree lazily and keeps directories open until the stream is closed.
        // A maxDepth of 0 tests only start itself, and a negative depth throws
        // IllegalArgumentException.
        return Stream$VivifiedWrapper.convert(Files.find(start, maxDepth, matcher, options));
    }
    
}
