/*
 * Binds one DumpArchiveInputStream to a Consumer of dump archive entries: each accepted entry
 * goes, together with the stored stream, to the stream class's static helper a.
 */
package com.igaworks.dfinery.internal.functionadapters;

import java.util.function.Consumer;

import org.apache.commons.compress.archivers.dump.DumpArchiveEntry;
import org.apache.commons.compress.archivers.dump.DumpArchiveInputStream;

public final class DumpArchiveEntryConsumer implements Consumer<DumpArchiveEntry> {
    /**
     * Set once in the constructor, so every accept call on this instance uses the same stream.
     */
    public final DumpArchiveInputStream stream;

    public DumpArchiveEntryConsumer(DumpArchiveInputStream stream) {
        this.stream = stream;
    }

    @Override
    public final void accept(DumpArchiveEntry entry) {
        DumpArchiveInputStream.a(stream, entry);
    }
}
