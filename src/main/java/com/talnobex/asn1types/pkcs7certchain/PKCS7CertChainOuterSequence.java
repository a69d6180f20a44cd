package com.talnobex.asn1types.pkcs7certchain;

import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Oid;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.Position;

/**
 * PKCS#7 ContentInfo of a certificates-only SignedData:
 * SEQUENCE { contentType OBJECT IDENTIFIER (signedData 1.2.840.113549.1.7.2), content [0] EXPLICIT SignedData }.
 */
@ASN1Sequence
public class PKCS7CertChainOuterSequence extends ASN1Encodable {
    /**
     * Set at construction and never reassigned in this class. Callers supply only the content.
     */
    @Position(0)
    private ASN1Oid contentType = new ASN1Oid("1.2.840.113549.1.7.2");

    @Position(1)
    private PKCS7CertChainOuterContext0 content;

    private PKCS7CertChainOuterSequence() {
    }

    /**
     * Only the [0] content comes from the caller; the content type is always signedData.
     */
    public PKCS7CertChainOuterSequence(PKCS7CertChainOuterContext0 content) {
        this.content = content;
    }

    public PKCS7CertChainOuterContext0 getContent() {
        return content;
    }
}
