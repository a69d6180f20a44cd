package com.talnobex.asn1types.pkcs7certchain;

import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Oid;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Set;
import com.velvefen.pcd.util.asn1.Position;

/**
 * PKCS#7 SignedData with certificates only: SEQUENCE { version INTEGER (1),
 * digestAlgorithms SET OF (empty), contentInfo SEQUENCE { data 1.2.840.113549.1.7.1 },
 * certificates [0] IMPLICIT SET OF Certificate, signerInfos SET OF (empty) }.
 */
@ASN1Sequence
public class PKCS7InnerSequence extends ASN1Encodable {
    /**
     * Fixed at 1. Of all the members, only certificates comes from the caller.
     */
    @Position(0)
    private Integer version = 1;

    /**
     * Empty because nothing is signed; signerInfos is empty for the same reason.
     */
    @Position(1)
    private EmptySet digestAlgorithms = new EmptySet();

    @Position(2)
    private DataContentInfo contentInfo = new DataContentInfo();

    @Position(3)
    private PKCS7CertChain certificates;

    @Position(4)
    private EmptySet signerInfos = new EmptySet();

    private PKCS7InnerSequence() {
    }

    public PKCS7InnerSequence(PKCS7CertChain certificates) {
        this.certificates = certificates;
    }

    public PKCS7CertChain getCertificates() {
        return certificates;
    }

    /** An empty SET OF. */
    @ASN1Set
    static class EmptySet {
    }

    /** ContentInfo of type data, with no content. */
    @ASN1Sequence
    static class DataContentInfo {
        /**
         * This is the data type with no content field, so the SignedData carries no payload.
         */
        @Position(0)
        private ASN1Oid contentType = new ASN1Oid("1.2.840.113549.1.7.1");
    }
}
