/*
 * Wraps an elliptic-curve public key as three attribute records: the X and Y coordinates and the
 * curve identifier. Size and type come from the curve and a fixed object type rather than from the
 * coordinates.
 */
package com.talnobex.asn1types.gp.uuidverificationparameters;

import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Transient;
import com.velvefen.pcd.util.asn1.ASN1Type;
import com.talnobex.asn1types.gp.attribute.Attribute;
import com.talnobex.asn1types.gp.constants.ObjectOperationAttributes;
import com.talnobex.asn1types.gp.constants.ObjectTypes;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

@ASN1Type
public class ECDSAPublicKey extends ASN1Encodable implements Key {

    /**
     * Size of the key in bits
     */
    @ASN1Transient
    private final int keySize;

    /**
     * List of key attributes
     */
    private final List<Attribute> keyAttributes;

    /**
     * Public constructor
     * 
     * @param x x value
     * @param y y value
     * @param eCurve ecurve value
     */
    public ECDSAPublicKey(BigInteger x, BigInteger y, TeeEllipticCurve eCurve) {
        // The key size is taken from the curve, e.g. 256 for P-256, not from x or y.
        this.keySize = eCurve.getKeySize();
        this.keyAttributes = new ArrayList<Attribute>(3);
        this.keyAttributes.add(new Attribute(ObjectOperationAttributes.TEE_ATTR_ECC_PUBLIC_VALUE_X.getValue(), x.toByteArray()));
        this.keyAttributes.add(new Attribute(ObjectOperationAttributes.TEE_ATTR_ECC_PUBLIC_VALUE_Y.getValue(), y.toByteArray()));
        // The curve attribute holds the bytes of the curve's numeric id, so P-256 (id 3) is stored
        // as the single byte 0x03.
        this.keyAttributes.add(new Attribute(ObjectOperationAttributes.TEE_ATTR_ECC_CURVE.getValue(), eCurve.bytes()));
    }

    /**
     * Returns the internal mutable list, so changes by a caller alter this key.
     */
    @Override
    public List<Attribute> getKeyAttributes() {
        return keyAttributes;
    }

    @Override
    public int getKeySize() {
        return keySize;
    }

    @Override
    public long getKeyType() {
        return getObjectType().getValue();
    }

    @Override
    public ObjectTypes getObjectType() {
        return ObjectTypes.TEE_TYPE_ECDSA_PUBLIC_KEY;
    }

}
