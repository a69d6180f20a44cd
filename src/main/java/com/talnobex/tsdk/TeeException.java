/*
 * Exception for failed trusted-app calls that carries a numeric return code and an origin, either
 * one of the four ORIGIN_ constants or any int the caller passes.
 */
package com.talnobex.tsdk;

public class TeeException extends Exception {
    public static final int ORIGIN_API = 1;
    public static final int ORIGIN_COMMS = 2;
    public static final int ORIGIN_TEE = 3;
    public static final int ORIGIN_TRUSTED_APP = 4;
    private int returnCode;
    private int returnOrigin;

    /**
     * With only a code given, the origin defaults to ORIGIN_API.
     */
    public TeeException(int returnCode) {
        super("Error when calling trusted app:" + returnCode);
        this.returnOrigin = ORIGIN_API;
        this.returnCode = returnCode;
    }

    public TeeException(int returnCode, int returnOrigin) {
        super("Error when calling trusted app:" + returnCode + ", " + returnOrigin);
        this.returnCode = returnCode;
        this.returnOrigin = returnOrigin;
    }

    /**
     * The message-only form fixes the code at 258 and the origin at ORIGIN_API.
     */
    public TeeException(String message) {
        super(message);
        returnOrigin = ORIGIN_API;
        returnCode = 258;
    }

    public int getReturnCode() {  return returnCode; }
    public int getReturnOrigin() { return returnOrigin; }
}
