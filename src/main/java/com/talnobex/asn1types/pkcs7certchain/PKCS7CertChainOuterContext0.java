package com.talnobex.asn1types.pkcs7certchain;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.Position;

/**
 * The [0] EXPLICIT wrapper of the SignedData: a constructed [CONTEXT 0] holding the whole inner
 * SEQUENCE.
 */
@ASN1Sequence
@ASN1Tag(_class = ASN1Class.CONTEXT, value = 0)
public class PKCS7CertChainOuterContext0 extends ASN1Encodable {
    /**
     * This [0] and the [0] of PKCS7CertChain sit at different depths: this one is
     * ContentInfo.content, and that one is SignedData.certificates.
     */
    @Position(0)
    private PKCS7InnerSequence signedData;

    private PKCS7CertChainOuterContext0() {
    }

    public PKCS7CertChainOuterContext0(PKCS7InnerSequence signedData) {
        this.signedData = signedData;
    }

    public PKCS7InnerSequence getSignedData() {
        return signedData;
    }
}
