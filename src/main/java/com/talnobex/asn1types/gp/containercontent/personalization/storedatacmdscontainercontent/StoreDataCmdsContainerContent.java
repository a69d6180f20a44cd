/*
 * An ASN.1 sequence that carries an Integer container type at position 0 and a StoreDataCmds
 * command-request payload at position 1. Outside code builds it with the two-argument constructor,
 * and the setters can replace either field afterwards.
 */
package com.talnobex.asn1types.gp.containercontent.personalization.storedatacmdscontainercontent;

import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.Position;
import com.talnobex.asn1types.gp.cmdreqpayload.personalization.StoreDataCmdsCmdReqPayload;

@ASN1Sequence
public class StoreDataCmdsContainerContent extends ASN1Encodable {
    @Position(0)
    private Integer containerType;

    @Position(1)
    private StoreDataCmdsCmdReqPayload cmdReqPayload;

    /**
     * Takes both values as they are; neither is checked for null.
     */
    public StoreDataCmdsContainerContent(Integer containerType, StoreDataCmdsCmdReqPayload cmdReqPayload) {
        this.containerType = containerType;
        this.cmdReqPayload = cmdReqPayload;
    }

    /**
     * Private no-argument constructor that leaves both fields null; other classes must go through
     * the public constructor.
     */
    private StoreDataCmdsContainerContent() {}

    public StoreDataCmdsCmdReqPayload getCmdReqPayload() {
        return cmdReqPayload;
    }

    public Integer getContainerType() {
        return containerType;
    }

    public void setCmdReqPayload(StoreDataCmdsCmdReqPayload cmdReqPayload) {
        this.cmdReqPayload = cmdReqPayload;
    }

    public void setContainerType(Integer containerType) {
        this.containerType = containerType;
    }
}
