package com.velvefen.pcd.util.asn1.universaltags;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.ASN1Type;

/**
 * Represents an OBJECT IDENTIFIER tag (UNIVERSAL 6) by its raw content octets, like
 * {@link UTF8String}; the content is not parsed (use ASN1Oid for arcs). The value octets are the
 * bytes given.
 */
@ASN1Tag(_class = ASN1Class.UNIVERSAL, value = 6)
@ASN1Type
public class ObjectIdentifier extends ASN1Encodable {

    /**
     * The content octets only, without tag or length; this single field is what the class encodes
     * as.
     */
    private byte[] octets;

    @SuppressWarnings("unused")
    private ObjectIdentifier() {}

    /**
     * The array is kept as given.
     */
    public ObjectIdentifier(byte[] octets) {
        this.octets = octets;
    }
}
