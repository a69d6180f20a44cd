/*
 * Keeps a segment id and one atomically updated int, changed only through pointersUpdater. That
 * int packs a pointer count in bits 16 and up with a cleaned-slot count in the bits below.
 * tryIncPointers and releasePointer move the pointer count by 65536, and onSlotCleaned adds one to
 * the cleaned count. The segment counts as removed once the packed value equals getSegmentSize,
 * meaning no pointers and every slot cleaned, unless it is the tail.
 */
package com.igaworks.dfinery.internal.coroutines;

import com.igaworks.dfinery.internal.concurrent.SegmentNode;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public abstract class ChannelSegment extends ListNode implements SegmentNode {

    public static final AtomicIntegerFieldUpdater pointersUpdater = AtomicIntegerFieldUpdater.newUpdater(ChannelSegment.class, "cleanedAndPointers$volatile");
    public final long id;
    private volatile int cleanedAndPointers$volatile;

    public static final AtomicIntegerFieldUpdater getPointersUpdater() {
        return pointersUpdater;
    }

    public abstract int getSegmentSize();

    public abstract void onCancellation(int i, Throwable th, kotlin.coroutines.d context);

    public ChannelSegment(long j, ChannelSegment prev, int i) {
        super(prev);
        this.id = j;
        // Pointer count lives in the upper 16 bits, cleaned slot count in the lower 16 bits
        this.cleanedAndPointers$volatile = i << 16;
    }

    @Override
    public boolean isRemoved() {
        return pointersUpdater.get(this) == getSegmentSize() && !isTail();
    }

    public final boolean releasePointer() {
        // Removes one pointer. With size 32, one pointer and 32 cleaned slots, the value goes from
        // 65568 to 32, so this returns true when the last pointer leaves a fully cleaned segment
        // that is not the tail.
        return pointersUpdater.addAndGet(this, -65536) == getSegmentSize() && !isTail();
    }

    public final void onSlotCleaned() {
        if (pointersUpdater.incrementAndGet(this) == getSegmentSize()) {
            remove();
        }
    }

    /**
     * This compare-and-set loop retries on contention and refuses to add a pointer once the
     * segment counts as removed.
     */
    public final boolean tryIncPointers() {
        int i;
        do {
            i = pointersUpdater.get(this);
            if (i == getSegmentSize() && !isTail()) {
                return false;
            }
        } while (!pointersUpdater.compareAndSet(this, i, i + 65536));
        return true;
    }
}
