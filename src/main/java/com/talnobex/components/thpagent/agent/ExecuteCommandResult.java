/*
 * Bundles what a TA command returned: the ASN.1 object decoded from the response, the raw response
 * bytes, and the TeeErrors outcome. The outcome is kept both as the enum and as its integer value.
 */
package com.talnobex.components.thpagent.agent;

import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.talnobex.teec4java.values.TeeErrors;

/**
 * Holds the decoded result, the raw result and the return code of a TA command.
 *
 *
 */
final class ExecuteCommandResult<T extends ASN1Encodable> {

    private T decodedResult;
    private byte[] rawResult;
    private TeeErrors returnName;
    private int returnCode;


    public ExecuteCommandResult(T decodedResult, byte[] rawResult, TeeErrors ce) {
        super();
        this.decodedResult = decodedResult;
        this.rawResult = rawResult;
        // The numeric code is read from the TeeErrors once, here, so a null outcome fails at
        // construction.
        this.returnCode = ce.getValue();
        this.returnName = ce;
    }

    public T getDecodedResult() {
        return decodedResult;
    }

    public byte[] getRawResult() {
        return rawResult;
    }

    public int getReturnCode() {
        return this.returnCode;
    }

    public TeeErrors getReturnName() {
        return returnName;
    }
}
