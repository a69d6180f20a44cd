package com.talnobex.asn1types.gp;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.ASN1Type;

/**
 * UUID ::= [APPLICATION 3] OCTET STRING (the 16 octets of a TA, SD or device identifier); the value octets are the raw UUID.
 */
@ASN1Tag(_class = ASN1Class.APPLICATION, value = 3)
@ASN1Type
public class UUID extends ASN1Encodable {

    private byte[] uuid;

    private UUID() {
    }

    /**
     * Stores the caller's array itself, not a copy, so later writes to that array change this
     * UUID.
     */
    public UUID(final byte[] uuid) {
        this.uuid = uuid;
    }
}
