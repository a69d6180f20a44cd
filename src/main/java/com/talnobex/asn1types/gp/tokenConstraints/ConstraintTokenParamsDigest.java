package com.talnobex.asn1types.gp.tokenConstraints;

import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.Position;
import com.talnobex.asn1types.gp.constants.Algorithm;
import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Tag;

/**
 * ConstraintTokenParamsDigest ::= [CONTEXT 4] SEQUENCE { digestAlgorithm INTEGER, maxSize INTEGER, firstHash OCTET STRING }: the token covers only the command whose parameters hash to firstHash.
 */
@ASN1Sequence
@ASN1Tag(_class = ASN1Class.CONTEXT, value = 4)
public class ConstraintTokenParamsDigest extends ASN1Encodable {

    @Position(0)
    private Integer digestAlgorithm;

    @Position(1)
    private Integer maxSize;

    @Position(2)
    private byte[] firstHash;

    private ConstraintTokenParamsDigest() {
    }

    /**
     * Null only on an instance built by the private constructor.
     */
    public Integer getMaxSize() {
        return maxSize;
    }

    /**
     * Stores the algorithm's number rather than the enum, so a null digestAlgorithm throws
     * NullPointerException. maxSize is a primitive int, so this constructor never leaves it null.
     */
    public ConstraintTokenParamsDigest(final Algorithm digestAlgorithm, final int maxSize, final byte[] firstHash) {
        this.digestAlgorithm = digestAlgorithm.getValue();
        this.maxSize = maxSize;
        this.firstHash = firstHash;
    }
}
