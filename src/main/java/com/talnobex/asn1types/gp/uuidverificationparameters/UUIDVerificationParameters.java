package com.talnobex.asn1types.gp.uuidverificationparameters;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.talnobex.asn1types.gp.attribute.Attribute;
import com.talnobex.asn1types.gp.cryptooperationparameters.CryptoOperationParameters;

import java.util.ArrayList;
import java.util.List;

/**
 * Parameters used to verify the authenticity and integrity of the TAC
 *
 */
@ASN1Sequence
@ASN1Tag(_class = ASN1Class.APPLICATION, value = 8)
public class UUIDVerificationParameters extends ASN1Encodable {

    /**
     * The keyType and keyAttributes contain the key used to verify the signature of the TAC.
     */
    private Long keyType;

    /**
     * Size of the key
     */
    private Integer keySize;

    /**
     * The keyType and keyAttributes contain the key used to verify the signature of the TAC.
     */
    private List<Attribute> keyAttributes;

    /**
     * Identifies the algorithm that is being used to verify the signature of the whole TAC.
     */
    private CryptoOperationParameters signatureParams;

    /**
     * Signature
     */
    private byte[] signature;

    /**
     * Used by the ASN.1 framework when decoding.
     */
    @SuppressWarnings("unused")
    private UUIDVerificationParameters() {
    }

    /**
     * keySize comes in as a separate argument and is not read from key.getKeySize, so the caller
     * must keep the two consistent.
     */
    public UUIDVerificationParameters(Key key, Integer keySize, CryptoOperationParameters signatureParams,
            byte[] signature) {
        this.keyType = key.getKeyType();
        this.keySize = keySize;
        // A copy is sorted so the key's own list keeps its order; the sorted copy fixes the
        // encoded attribute order however the key built its list.
        this.keyAttributes = new ArrayList<Attribute>(key.getKeyAttributes());
        KeyUtils.orderKeyAttributes(this.keyAttributes);
        this.signatureParams = signatureParams;
        // The signature array is stored as given, so changes the caller makes later show up in the
        // encoding.
        this.signature = signature;
    }

    public List<Attribute> getKeyAttributes() {
        return keyAttributes;
    }

    public Integer getKeySize() {
        return keySize;
    }

    public Long getKeyType() {
        return keyType;
    }

    public byte[] getSignature() {
        return signature;
    }

    public CryptoOperationParameters getSignatureParams() {
        return signatureParams;
    }

}
