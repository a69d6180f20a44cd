/*
 * Mutable result record holding a request code, a result code with its message, and optional
 * signature bytes, all reached through plain getters and setters.
 */
package com.dalronia.openpasscore.struct;

public class LibraryData extends StructBase {
    private int RequestCode;
    private int ResultCode;
    private String ResultMessage;
    private byte[] SignData;

    /**
     * Starts in a failure state, with ResultCode -1 and the preset message, so a reader sees
     * failure until a result is set.
     */
    public LibraryData () {
        this.ResultCode = -1;
        this.ResultMessage = "실패";
    }

    public int getRequestCode() {
        return RequestCode;
    }

    public int getResultCode() {
        return ResultCode;
    }

    public String getResultMessage() {
        return ResultMessage;
    }

    /**
     * Returns the stored array itself, so caller changes show here.
     */
    public byte[] getSignData() {
        return SignData;
    }

    public void setRequestCode(int requestCode) {
        RequestCode = requestCode;
    }

    public void setResultCode(int resultCode) {
        ResultCode = resultCode;
    }

    public void setResultMessage(String resultMessage) {
        ResultMessage = resultMessage;
    }

    public void setSignData(byte[] signData) {
        SignData = signData;
    }
}
