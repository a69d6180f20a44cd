/*
 * Status and origin pair, where status stays -1 until it is set.
 */
package com.talnobex.teec4java;

public class NativeReturn {
	public int status = -1;
    public int origin = 0;

    public int getOrigin() {
        return origin;
    }

    public int getStatus() {
		return status;
	}
}
