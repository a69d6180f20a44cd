/*
 * Stores a scan task's status code and message, as reported through ScanStatusCallback, in slot 0
 * of one-element arrays the caller owns, so the caller can read them afterward.
 */
package com.telsarix.enginesdk.store_info;

/**
 * ADS 작업의 상태 및 메시지를 전달받아 보관하는 클래스
 */
public class ScanResultHolder implements ScanStatusCallback {
    private final StoreInfoScanner owner;
    /**
     * Only index 0 is written, and each call overwrites it, so the last reported value wins; an
     * empty array throws on write.
     */
    private final int[] statusRef;
    private final String[] messageRef;

    public ScanResultHolder(StoreInfoScanner owner, int[] statusRef, String[] messageRef) {
        this.owner = owner;
        this.statusRef = statusRef;
        this.messageRef = messageRef;
    }

    @Override
    public void setStatus(int status) {
        statusRef[0] = status;
    }

    @Override
    public void setMessage(String message) {
        messageRef[0] = message;
    }
}
