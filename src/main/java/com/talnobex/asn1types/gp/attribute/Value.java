package com.talnobex.asn1types.gp.attribute;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.ASN1Type;

/**
 * Value ::= [CONTEXT 0] OCTET STRING: the value of an object attribute given by value.
 */
@ASN1Tag(_class = ASN1Class.CONTEXT, value = 0)
@ASN1Type
public class Value extends ASN1Encodable {

    private byte[] value;

    private Value() {
    }

    /**
     * Keeps the caller's array, not a copy.
     */
    public Value(final byte[] value) {
        this.value = value;
    }

    /**
     * Returns the stored array itself, so writes to the result change this Value.
     */
    public byte[] getValue() {
        return value;
    }
}
