package com.talnobex.asn1types.gp.securitycontainer.getsddefresp;

import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.Position;
import com.talnobex.asn1types.gp.containercontent.getsddefresp.GetSdDefRespContainerContent;
import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Tag;

/**
 * Security container ([APPLICATION 23]) of version and GetSdDefRespContainerContent.
 */
@ASN1Sequence
@ASN1Tag(_class = ASN1Class.APPLICATION, value = 23)
public class GetSdDefRespSecurityContainer extends ASN1Encodable {

    /**
     * This tag is the same APPLICATION 23 as the request and TEE-definition containers, so only
     * the expected class tells them apart. Neither field is optional.
     */
    @Position(0)
    private Integer version;

    @Position(1)
    private GetSdDefRespContainerContent containerContent;

    /**
     * Only reachable inside the class or by reflection; it leaves both fields null.
     */
    private GetSdDefRespSecurityContainer() {
    }

    public GetSdDefRespSecurityContainer(final Integer version, final GetSdDefRespContainerContent containerContent) {
        this.version = version;
        this.containerContent = containerContent;
    }

    public Integer getVersion() {
        return version;
    }

    public GetSdDefRespContainerContent getContainerContent() {
        return containerContent;
    }

}
