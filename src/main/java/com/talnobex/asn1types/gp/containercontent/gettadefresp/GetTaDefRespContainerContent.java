/*
 * An ASN.1 sequence that pairs a Long type at position 0 with a GetTaDefResp command-response
 * payload at position 1. Outside code creates it through the two-argument constructor and may
 * change either field later with the setters.
 */
package com.talnobex.asn1types.gp.containercontent.gettadefresp;

import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.Position;
import com.talnobex.asn1types.gp.cmdresppayload.gettadefresp.GetTaDefRespCmdRespPayload;

@ASN1Sequence
public class GetTaDefRespContainerContent extends ASN1Encodable {
    @Position(0)
    private Long type;
    
    @Position(1)
    private GetTaDefRespCmdRespPayload cmdRespPayload;

    /**
     * Stores both arguments as given, without null checks.
     */
    public GetTaDefRespContainerContent(Long type, GetTaDefRespCmdRespPayload cmdRespPayload) {
        this.type = type;
        this.cmdRespPayload = cmdRespPayload;
    }

    /**
     * Private, and leaves both fields null; other classes cannot call it and must use the
     * two-argument constructor.
     */
    private GetTaDefRespContainerContent() {}

    public GetTaDefRespCmdRespPayload getCmdRespPayload() {
        return cmdRespPayload;
    }

    public Long getType() {
        return type;
    }

    public void setCmdRespPayload(GetTaDefRespCmdRespPayload cmdRespPayload) {
        this.cmdRespPayload = cmdRespPayload;
    }

    public void setType(Long type) {
        this.type = type;
    }
}
