/*
 * Shared memory held in a direct little-endian ByteBuffer with an open flag. Reads and writes go
 * straight to the buffer, and after close they fail because the buffer is gone.
 */
package com.talnobex.teec4java;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SharedBuffer {
	private ByteBuffer sharedBuffer;

	private boolean open;

	public SharedBuffer(int size) {
		// A size of 0 passes this check and gives an empty buffer.
		if (size < 0) { 
			throw new IllegalArgumentException("size must be positive");
		}
		sharedBuffer = ByteBuffer.allocateDirect(size);
		// With this order, putInt(1) writes the bytes 01 00 00 00.
		sharedBuffer.order(ByteOrder.LITTLE_ENDIAN);
		open = true;
	}

	@Override
	public void finalize()  {
		if (sharedBuffer != null) {
			close();
		}
	}

	/**
	 * The relative forms advance the position by four bytes and throw once fewer than four bytes
	 * remain.
	 */
	public int getInt() {
		return sharedBuffer.getInt();
	}

	public void putInt(int i) {
		sharedBuffer.putInt(i);
	}

	public int getInt(int pos) {
		return sharedBuffer.getInt(pos);
	}

	public void putInt(int pos, int i) {
		sharedBuffer.putInt(pos, i);
	}

	public void close() {
		// open is cleared here, so isOpen reports false after close, and later reads throw
		// NullPointerException.
		open = false;
		sharedBuffer = null;
	}

	public ByteBuffer getSharedBuffer() {
		return sharedBuffer;
	}

	public boolean isOpen() {
		return open;
	}

	public void put(byte[] bytes) {
		sharedBuffer.put(bytes);
	}
}
