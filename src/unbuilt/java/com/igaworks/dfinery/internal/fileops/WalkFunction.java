package com.igaworks.dfinery.internal.fileops;

import java.io.IOException;
import java.nio.file.FileVisitOption;
import java.nio.file.Path;

import com.igaworks.dfinery.internal.function.TriFunctionAdapters;
import com.igaworks.dfinery.internal.paths.PathWalks;
import org.apache.commons.io.function.IOFunction;
import org.apache.commons.io.function.IOTriFunction;

/**
 * Walks a file tree from a start path up to a maximum depth.
 */
public final class WalkFunction implements IOTriFunction<Path,Integer, FileVisitOption[],Object> {

    /**
     * The composed function applies the walk first and then passes its result to the given
     * function.
     */
    @Override
    public IOTriFunction andThen(IOFunction after) {
        return TriFunctionAdapters.andThen(this,after);
    }

    /**
     * @throws IOException Signals that an I/O exception has occurred.
     */
    @Override
    public final Object apply(Path arg0, Integer arg1, FileVisitOption[] arg2) throws IOException {
        // The depth is unboxed for the walk, so a null depth throws NullPointerException instead
        // of meaning "unlimited".
        return PathWalks.walk(arg0, arg1, arg2);
    }
}
