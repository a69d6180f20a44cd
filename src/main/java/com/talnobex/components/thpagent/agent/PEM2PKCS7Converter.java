/*
 * Packs a list of certificate byte arrays into one encoded PKCS#7-style certificate chain. Each
 * array is wrapped in an AlreadyEncoded element, and the list is nested in PKCS7CertChain, the
 * inner sequence, context [0] and the outer sequence before toByteArray encodes it.
 */
package com.talnobex.components.thpagent.agent;

import com.velvefen.pcd.util.asn1.AlreadyEncoded;
import com.talnobex.asn1types.pkcs7certchain.PKCS7CertChain;
import com.talnobex.asn1types.pkcs7certchain.PKCS7CertChainOuterContext0;
import com.talnobex.asn1types.pkcs7certchain.PKCS7CertChainOuterSequence;
import com.talnobex.asn1types.pkcs7certchain.PKCS7InnerSequence;

import java.util.ArrayList;
import java.util.List;

final class PEM2PKCS7Converter {
    /**
     * A null list is rejected; the input order is kept, and an empty list yields a chain with no
     * certificates.
     */
    public byte[] toDERencodedPKCS7(List<byte[]> pemCertChain) {
        List<AlreadyEncoded> derCertChain;
        if (pemCertChain == null) {
            throw new IllegalArgumentException("the PEM certificate chain cannot be null");
        }
        derCertChain = new ArrayList<>(pemCertChain.size());
        for (byte[] cert : pemCertChain) {
            derCertChain.add(new AlreadyEncoded(cert));
        }
        return new PKCS7CertChainOuterSequence(new PKCS7CertChainOuterContext0(new PKCS7InnerSequence(new PKCS7CertChain(derCertChain)))).toByteArray();
    }

    public PEM2PKCS7Converter() {
    }
}
