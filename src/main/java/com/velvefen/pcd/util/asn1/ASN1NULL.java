package com.velvefen.pcd.util.asn1;

import java.io.IOException;

/** The ASN.1 NULL value: UNIVERSAL 5 with no content octets. */
public class ASN1NULL extends ASN1Encodable {

    public ASN1NULL() {
    }

    public static ASN1NULL readBER(BERDecoder decoder) throws IOException {
        // Only a primitive, zero-length encoding is accepted.
        if (decoder.isConstructed()) {
            throw new BERDecodingException(decoder, "NULL must be primitive");
        }
        if (decoder.getLength() != 0) {
            throw new BERDecodingException(decoder, "NULL must have no content, not " + decoder.getLength() + " octets");
        }
        // Opening and closing the empty content moves the decoder past this element.
        decoder.openContent();
        decoder.closeContent();
        // The shared ASN1Object.NULL instance is returned, not a new one.
        return ASN1Object.NULL;
    }

    @Override
    public int hashCode() {
        // All NULLs are equal in value, so they share one hash; 5 is the NULL tag number.
        return 5;
    }

    @Override
    public String toString() {
        return "NULL";
    }

    static final DEREncoder.DERValueEncoder DER_ENCODER = new DEREncoder.DERValueEncoder() {
        public ASN1TagValue getTag(Object recipe) {
            return ASN1TagValue.NULL;
        }

        public int getValueLength(Object recipe) {
            return 0;
        }

        public void writeValue(DEREncoder enc, Object recipe) {
        }
    };
}
