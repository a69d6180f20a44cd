package com.talnobex.teec4java.exception;

/** A MobiCore driver call failed; the driver's return code is kept. */
public class McException extends Exception {
    private final int returnCode;

    public McException(String message, int returnCode) {
        // The code is shown in hex: 5 gives "(0x5)", -1 gives "(0xffffffff)".
        super(message + " (0x" + Integer.toHexString(returnCode) + ")");
        this.returnCode = returnCode;
    }

    public int getReturnCode() {
        return returnCode;
    }
}
