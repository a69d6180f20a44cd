/*
 * Result, error code and HTTP status are fixed at construction; the two header values are set
 * afterwards and stay null until then.
 */
package com.igaworks.dfinery.internal.g2;

/**
 * The common head of a message-scan server answer (UrlScanRequest, LeakageScanRequest): the overall
 * result (0 success, -1 failed), the error code (0, a server code, or 10100-10500 for client-side
 * failures) and the HTTP status (-1 when no answer came), plus the "S-Type" and "rt" headers.
 */
public class ScanResponse {
    private final int result;
    private final int errorCode;
    private final int httpCode;
    private String sType;
    private String rt;

    /**
     * E.g. a request that got no answer would be built with result -1, a client-side code and
     * httpCode -1.
     */
    public ScanResponse(int result, int errorCode, int httpCode) {
        this.result = result;
        this.errorCode = errorCode;
        this.httpCode = httpCode;
    }

    public final int getResult() {
        return result;
    }

    public final int getErrorCode() {
        return errorCode;
    }

    public final int getHttpCode() {
        return httpCode;
    }

    public final String getSType() {
        return sType;
    }

    public final void setSType(String sType) {
        this.sType = sType;
    }

    public final String getRt() {
        return rt;
    }

    public final void setRt(String rt) {
        this.rt = rt;
    }
}
