package com.seltavel.cloud;

/**
 * A PIN that breaks the PIN rules (Client.isValidPin): 10001 not six digits, 10002 one digit three
 * times in a row, 10003 three consecutive digits.
 */
public class InvalidPinException extends Exception {
    private final int code;

    public InvalidPinException(int code) {
        // The code doubles as the message, so getMessage() gives "10002" for code 10002.
        super(Integer.toString(code));
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
