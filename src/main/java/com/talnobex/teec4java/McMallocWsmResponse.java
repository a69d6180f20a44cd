/*
 * Holds either a native error code with a null buffer, or a buffer with the MC_DRV_OK code, so
 * check getRetCode before using getBuffer.
 */
package com.talnobex.teec4java;

import com.talnobex.teec4java.values.MobicoreRetCodes;

import java.nio.ByteBuffer;

class McMallocWsmResponse {
	private final ByteBuffer _buffer;
	private final int _retCode;

	public McMallocWsmResponse(int retCode) {
		_retCode = retCode;
		_buffer = null;
	}

	public McMallocWsmResponse(ByteBuffer buffer) {
		_retCode = MobicoreRetCodes.MC_DRV_OK.getErrorCode();
		_buffer = buffer;
	}

	public ByteBuffer getBuffer() {
		return _buffer;
	}
	public int getRetCode() {
		return _retCode;
	}
}
