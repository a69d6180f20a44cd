/*
 * An ASN.1 sequence that holds a Long type at position 0 and an UninstallSd command-request
 * payload at position 1. Instances come from the two-argument constructor, and the void setters
 * can overwrite either value later.
 */
package com.talnobex.asn1types.gp.containercontent.uninstallsdreq;

import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.Position;
import com.talnobex.asn1types.gp.cmdreqpayload.uninstallsd.UninstallSdCmdReqPayload;

@ASN1Sequence
public class UninstallSdReqContainerContent extends ASN1Encodable {
    @Position(0)
    private Long type;

    @Position(1)
    private UninstallSdCmdReqPayload cmdReqPayload;
    
    

    /**
     * Assigns both arguments directly; null is accepted for either.
     */
    public UninstallSdReqContainerContent(Long type, UninstallSdCmdReqPayload cmdReqPayload) {
        this.type = type;
        this.cmdReqPayload = cmdReqPayload;
    }
    
    /**
     * Private, leaving both fields null; not callable from other classes.
     */
    private UninstallSdReqContainerContent() {}

    public UninstallSdCmdReqPayload getCmdReqPayload() {
        return cmdReqPayload;
    }
    
    public Long getType() {
        return type;
    }

    public void setCmdReqPayload(UninstallSdCmdReqPayload cmdReqPayload) {
        this.cmdReqPayload = cmdReqPayload;
    }
    
    public void setType(Long type) {
        this.type = type;
    }
}
