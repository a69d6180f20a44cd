/*
 * Exposes Files.setPosixFilePermissions as an IOBiFunction from a path and a permission set to the
 * same path. Chaining and conversion to a BiFunction are delegated to BiFunctionAdapters.
 */
package com.igaworks.dfinery.internal.fileops;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Set;
import java.util.function.BiFunction;

import com.igaworks.dfinery.internal.function.BiFunctionAdapters;
import org.apache.commons.io.function.IOBiFunction;
import org.apache.commons.io.function.IOFunction;

/**
 * Changes a file's POSIX permissions.
 *
 * <p>
 * Adapts {Files#setPosixFilePermissions(Path, Set)}.
 * </p>
 */
public final class SetPosixPermissionsFunction implements IOBiFunction<Path, Set<PosixFilePermission>, Path> {

        @Override
        public IOBiFunction andThen (IOFunction after){
            return BiFunctionAdapters.andThen(this, after);
        }

        @Override
        public final Path apply (final Path arg0, final Set < PosixFilePermission > arg1) throws IOException {
            // Replaces the whole permission set rather than adding to it, so {OWNER_READ,
            // OWNER_WRITE} leaves rw------- whatever was set before. File systems without POSIX
            // support throw UnsupportedOperationException.
            return Files.setPosixFilePermissions(arg0, arg1);
        }

        @Override
        public BiFunction asBiFunction () {
            return BiFunctionAdapters.asBiFunction(this);
        }
    }
