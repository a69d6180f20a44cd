package com.talnobex.teec4java;

/**
 * A temporary memory reference: the buffer passed to the TA; for output the TA writes into buffer
 * and sets size to the length it produced.
 */
public class MemoryReference extends Parameter {
    public byte[] buffer;
    public int size;

    public MemoryReference(Direction direction, byte[] buffer) {
        super(direction);
        this.buffer = buffer;
        // A null buffer gives size 0. Otherwise size starts at the full capacity, the room an
        // output TA may fill.
        this.size = buffer == null ? 0 : buffer.length;
    }
}
