/*
 * Holder pairing a byte array with a length, returned by the native encryption calls.
 */
package com.telsarix.mobilecommon.Util.EndeMgr;

public class EnDeBuffer {

    /**
     * data buffer
     */
    public byte[] data;

    /**
     * length
     */
	public int length;

}
