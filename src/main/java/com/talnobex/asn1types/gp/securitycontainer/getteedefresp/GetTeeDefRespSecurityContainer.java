package com.talnobex.asn1types.gp.securitycontainer.getteedefresp;

import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.Position;
import com.talnobex.asn1types.gp.containercontent.geteedefresp.GetTeeDefRespContainerContent;
import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Tag;

/**
 * Security container ([APPLICATION 23]) of version and GetTeeDefRespContainerContent.
 */
@ASN1Sequence
@ASN1Tag(_class = ASN1Class.APPLICATION, value = 23)
public class GetTeeDefRespSecurityContainer extends ASN1Encodable {

    /**
     * This tag is the same APPLICATION 23 as both SD-definition containers, so the tag alone
     * cannot identify a TEE-definition response. Neither field is optional.
     */
    @Position(0)
    private Integer version;

    @Position(1)
    private GetTeeDefRespContainerContent containerContent;

    /**
     * Only reachable inside the class or by reflection; it leaves both fields null.
     */
    private GetTeeDefRespSecurityContainer() {
    }

    public GetTeeDefRespSecurityContainer(final Integer version, final GetTeeDefRespContainerContent containerContent) {
        this.version = version;
        this.containerContent = containerContent;
    }

    public Integer getVersion() {
        return version;
    }

    public GetTeeDefRespContainerContent getContainerContent() {
        return containerContent;
    }

}
