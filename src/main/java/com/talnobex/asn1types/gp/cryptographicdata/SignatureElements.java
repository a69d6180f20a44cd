/*
 * Holds the two BigInteger parts of a signature as an ASN.1 sequence;
 * CryptographicData.getSignatureElements creates one by decoding its key material bytes. The
 * two-argument constructor rejects null parts, but the public no-argument constructor and the
 * setters accept any value, so either field may still be null.
 */
package com.talnobex.asn1types.gp.cryptographicdata;

import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Sequence;

import java.math.BigInteger;

@ASN1Sequence
public class SignatureElements extends ASN1Encodable {
    
    private BigInteger signatureR;
    private BigInteger signatureS;

    /**
     * Leaves both values null until the setters assign them.
     */
    public SignatureElements() {
    
    }
    
    public SignatureElements(BigInteger signatureR, BigInteger signatureS) {
        // signatureR is checked first, so when both arguments are null the exception message names
        // signatureR.
        if (signatureR == null) {
            throw new IllegalArgumentException("signatureR must not be null");
        }
        if (signatureS == null) {
            throw new IllegalArgumentException("signatureS must not be null");
        }
        this.signatureR = signatureR;
        this.signatureS = signatureS;
    }

    /**
     * @return the signatureR
     */
    public BigInteger getSignatureR() {
        return signatureR;
    }

    /**
     * @return the signatureS
     */
    public BigInteger getSignatureS() {
        return signatureS;
    }

    /**
     * @param signatureR the signatureR to set
     */
    public void setSignatureR(BigInteger signatureR) {
        // Unlike the two-argument constructor, this setter does not reject null.
        this.signatureR = signatureR;
    }

    /**
     * @param signatureS the signatureS to set
     */
    public void setSignatureS(BigInteger signatureS) {
        this.signatureS = signatureS;
    }
}
