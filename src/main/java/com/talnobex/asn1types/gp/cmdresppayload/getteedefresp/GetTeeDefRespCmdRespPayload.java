package com.talnobex.asn1types.gp.cmdresppayload.getteedefresp;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.Position;
import com.talnobex.asn1types.gp.Tee;

/**
 * Encoded as an APPLICATION 1 tagged SEQUENCE, the same tag as the TA definition response, so the
 * two are told apart by context, not by tag.
 */
@ASN1Sequence
@ASN1Tag(_class = ASN1Class.APPLICATION, value = 1)
public class GetTeeDefRespCmdRespPayload extends ASN1Encodable {

    /**
     * Public no-arg constructor, also used for ASN1 decoding
     */
    public GetTeeDefRespCmdRespPayload() {
    }

    /**
     * @return the response
     */
    public Tee getResponse() {
        return response;
    }

    /**
     * @return the returnCode
     */
    public Long getReturnCode() {
        return returnCode;
    }

    /**
     * @param response the response to set
     */
    public GetTeeDefRespCmdRespPayload setResponse(Tee response) {
        this.response = response;
        return this;
    }

    /**
     * @param returnCode the returnCode to set
     */
    public GetTeeDefRespCmdRespPayload setReturnCode(Long returnCode) {
        this.returnCode = returnCode;
        return this;
    }

    @Position(1)
    private Tee response;
    @Position(0)
    private Long returnCode;
}
