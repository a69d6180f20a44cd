/*
 * Exposes Files.newByteChannel as a three-argument I/O function that opens a seekable channel.
 * Chaining is delegated to TriFunctionAdapters.
 */
package com.igaworks.dfinery.internal.fileops;

import java.io.IOException;
import java.nio.channels.SeekableByteChannel;
import java.nio.file.Files;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.attribute.FileAttribute;
import java.util.Set;

import com.igaworks.dfinery.internal.function.TriFunctionAdapters;
import org.apache.commons.io.function.IOFunction;
import org.apache.commons.io.function.IOTriFunction;

/**
 * Adapts Files.newByteChannel(file, options, attrs).
 */
public final class NewByteChannelFunction implements IOTriFunction<Path, Set<? extends OpenOption>, FileAttribute<?>[], SeekableByteChannel> {

    @Override
    public IOTriFunction andThen(IOFunction after) {
        return TriFunctionAdapters.andThen(this, after);
    }

    @Override
    public final SeekableByteChannel apply(Path file, Set<? extends OpenOption> options, FileAttribute<?>[] attrs) throws IOException {
        // An empty option set opens the file for reading. The attributes apply only when the call
        // creates the file, and the caller must close the returned channel.
        return Files.newByteChannel(file, options, attrs);
    }
}
