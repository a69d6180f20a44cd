package com.talnobex.asn1types.gp.securitycontainer.getsddefreq;

import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.Position;
import com.talnobex.asn1types.gp.containercontent.getdddefreq.GetSdDefReqContainerContent;
import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Tag;

/**
 * Security container ([APPLICATION 23]) of version and GetSdDefReqContainerContent.
 */
@ASN1Sequence
@ASN1Tag(_class = ASN1Class.APPLICATION, value = 23)
public class GetSdDefReqSecurityContainer extends ASN1Encodable {

    /**
     * All three security-container classes use tag APPLICATION 23, so the tag alone cannot tell a
     * request container from a response container.
     */
    @Position(0)
    private Integer version;

    @Position(1)
    private GetSdDefReqContainerContent containerContent;

    /**
     * Only reachable inside the class or by reflection; it leaves version and containerContent
     * null.
     */
    private GetSdDefReqSecurityContainer() {
    }

    public GetSdDefReqSecurityContainer(final Integer version, final GetSdDefReqContainerContent containerContent) {
        this.version = version;
        this.containerContent = containerContent;
    }

    public Integer getVersion() {
        return version;
    }

    public GetSdDefReqContainerContent getContainerContent() {
        return containerContent;
    }

}
