/*
 * An ASN.1 sequence that holds an Integer container type at position 0 and a GetSdDefResp
 * command-response payload at position 1. It has no explicit constructor, so instances start with
 * both fields null until the void setters fill them.
 */
package com.talnobex.asn1types.gp.containercontent.getsddefresp;

import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.Position;
import com.talnobex.asn1types.gp.cmdresppayload.getsddefresp.GetSdDefRespCmdRespPayload;

@ASN1Sequence
public class GetSdDefRespContainerContent extends ASN1Encodable {

    /**
     * Declared first but tagged position 1; containerType below carries position 0.
     */
    @Position(1)
    private GetSdDefRespCmdRespPayload cmdRespPayload;

    @Position(0)
    private Integer containerType;

    public GetSdDefRespCmdRespPayload getCmdRespPayload() {
        return cmdRespPayload;
    }

    public Integer getContainerType() {
        return containerType;
    }

    /**
     * Returns nothing, so the setters here cannot be chained.
     */
    public void setCmdRespPayload(GetSdDefRespCmdRespPayload cmdRespPayload) {
        this.cmdRespPayload = cmdRespPayload;
    }

    public void setContainerType(Integer containerType) {
        this.containerType = containerType;
    }
}
