package com.talnobex.asn1types.pkcs7certchain;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.ASN1Type;
import com.velvefen.pcd.util.asn1.AlreadyEncoded;

import java.util.List;

/** certificates [0] IMPLICIT SET OF Certificate: the DER certificates of the chain, in order. */
@ASN1Tag(_class = ASN1Class.CONTEXT, value = 0)
@ASN1Type
public class PKCS7CertChain extends ASN1Encodable {
    private List<AlreadyEncoded> certificates;

    private PKCS7CertChain() {
    }

    /**
     * Keeps the caller's list itself, not a copy, so adding to it afterwards changes this chain.
     * Entry order is kept as given.
     */
    public PKCS7CertChain(List<AlreadyEncoded> certificates) {
        this.certificates = certificates;
    }

    public List<AlreadyEncoded> getCertificates() {
        return certificates;
    }
}
