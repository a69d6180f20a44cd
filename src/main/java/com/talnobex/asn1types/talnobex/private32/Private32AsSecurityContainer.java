package com.talnobex.asn1types.talnobex.private32;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.ASN1Type;

/**
 * Private32AsSecurityContainer ::= [PRIVATE 32] Private32SecurityContainer: the security container a security-domain definition embeds (its content under the PRIVATE 32 tag).
 */
@ASN1Tag(_class = ASN1Class.PRIVATE, value = 32)
@ASN1Type
public class Private32AsSecurityContainer extends ASN1Encodable {

    /**
     * Uses the same PRIVATE 32 tag as Private32AsByte. Use this class where the content is a
     * security container, and the other where it is raw octets.
     */
    private Private32SecurityContainer securityContainer;

    private Private32AsSecurityContainer() {
    }

    /**
     * Keeps the given container as it is, without copying.
     */
    public Private32AsSecurityContainer(final Private32SecurityContainer securityContainer) {
        this.securityContainer = securityContainer;
    }

    public Private32SecurityContainer getSecurityContainer() {
        return securityContainer;
    }
}
