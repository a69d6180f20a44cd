/*
 * Holds one shared SegmentDefaults instance, created when the class is first initialized.
 */
package com.igaworks.dfinery.internal.segmentaccess;

public final class SegmentDefaults {
    public static final SegmentDefaults INSTANCE = new SegmentDefaults();
}
