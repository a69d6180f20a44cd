/*
 * An ASN.1 sequence that pairs a numeric type with a GetTeeDefResp command-response payload, laid
 * out through the @ASN1Sequence and @Position annotations. Both setters return the same object, so
 * a caller can chain setType and setResponsePayload when building one.
 */
package com.talnobex.asn1types.gp.containercontent.geteedefresp;

import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.Position;
import com.talnobex.asn1types.gp.cmdresppayload.getteedefresp.GetTeeDefRespCmdRespPayload;

@ASN1Sequence
public class GetTeeDefRespContainerContent extends ASN1Encodable {

    /**
     * Declared before type but tagged position 1, while type is tagged 0; keep the numbers
     * distinct when adding fields.
     */
    @Position(1)
    private GetTeeDefRespCmdRespPayload responsePayload;

    @Position(0)
    private Long type;

    public GetTeeDefRespCmdRespPayload getResponsePayload() {
        return responsePayload;
    }

    public Long getType() {
        return type;
    }

    /**
     * Returns this so further setter calls can be chained on the result.
     */
    public GetTeeDefRespContainerContent setResponsePayload(
            GetTeeDefRespCmdRespPayload responsePayload) {
        this.responsePayload = responsePayload;
        return this;
    }

    public GetTeeDefRespContainerContent setType(Long type) {
        this.type = type;
        return this;
    }



}
