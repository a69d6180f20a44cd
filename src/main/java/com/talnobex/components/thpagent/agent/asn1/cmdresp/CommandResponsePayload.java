package com.talnobex.components.thpagent.agent.asn1.cmdresp;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.Position;

/**
 * The command response payload ([APPLICATION 1]) as far as the agent reads it: the return code
 * (the rest of the response is skipped).
 */
@ASN1Sequence
@ASN1Tag(_class = ASN1Class.APPLICATION, value = 1)
public class CommandResponsePayload extends ASN1Encodable {
    /**
     * The return code is element 0 of the sequence. It is boxed, so it reads null until a value is
     * set.
     */
    @Position(0)
    private Long returnCode;

    public CommandResponsePayload() {
    }

    public Long getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(Long returnCode) {
        this.returnCode = returnCode;
    }
}
