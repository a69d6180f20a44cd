package com.talnobex.asn1types.talnobex.private32;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.ASN1Type;

/**
 * Private32AsByte ::= [PRIVATE 32] OCTET STRING: a vendor byte value of a security-domain definition.
 */
@ASN1Tag(_class = ASN1Class.PRIVATE, value = 32)
@ASN1Type
public class Private32AsByte extends ASN1Encodable {

    /**
     * Uses the same tag, PRIVATE 32, as Private32AsSecurityContainer, so the tag alone cannot tell
     * raw bytes from an embedded container.
     */
    private byte[] value;

    private Private32AsByte() {
    }

    public Private32AsByte(final byte[] value) {
        this.value = value;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public byte[] getValue() {
        return value;
    }
}
