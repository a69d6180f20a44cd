/*
 * Exposes Files.getPosixFilePermissions as an IOBiFunction from a path and link options to the
 * permission set. Chaining and conversion to a BiFunction are delegated to BiFunctionAdapters.
 */
package com.igaworks.dfinery.internal.fileops;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Set;
import java.util.function.BiFunction;

import com.igaworks.dfinery.internal.function.BiFunctionAdapters;
import org.apache.commons.io.function.IOBiFunction;
import org.apache.commons.io.function.IOFunction;

/**
 * Reads a file's POSIX file permissions.
 *
 * <p>
 * Adapts {Files#getPosixFilePermissions(Path, LinkOption[])}.
 * </p>
 */
public final class GetPosixPermissionsFunction implements IOBiFunction<Path, LinkOption[], Set<PosixFilePermission>> {

    /**
     * Returns a raw IOBiFunction, so the composed result type goes unchecked.
     */
    @Override
    public IOBiFunction andThen(final IOFunction after) {
        return BiFunctionAdapters.andThen(this, after);
    }

    @Override
    public final Set<PosixFilePermission> apply(final Path arg0, final LinkOption[] arg1) throws IOException {
        // Throws UnsupportedOperationException on file systems without the POSIX attribute view.
        // Passing LinkOption.NOFOLLOW_LINKS reads the permissions of a symbolic link itself
        // instead of those of its target.
        return Files.getPosixFilePermissions(arg0, arg1);
    }

    @Override
    public BiFunction asBiFunction() {
        return BiFunctionAdapters.asBiFunction(this);
    }

}
