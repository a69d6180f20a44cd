/*
 * Wraps an RSA public key as two attribute records, modulus then public exponent, and reports the
 * modulus bit length as the key size along with a fixed RSA object type.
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
public class RSAPublicKey extends ASN1Encodable implements Key {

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
     * Constructor of class
     * 
     * @param modulus modulus value
     * @param publicExponent public exponent value
     */
    public RSAPublicKey(BigInteger modulus, BigInteger publicExponent) {
        // A 2048-bit modulus gives keySize 2048, while its byte array is 257 bytes, since
        // toByteArray adds a leading zero byte when the top bit is set.
        this.keySize = modulus.bitLength();
        this.keyAttributes = new ArrayList<Attribute>(2);
        this.keyAttributes.add(new Attribute(ObjectOperationAttributes.TEE_ATTR_RSA_MODULUS.getValue(), modulus.toByteArray()));
        // An exponent of 65537 is stored as the three bytes 01 00 01.
        this.keyAttributes.add(new Attribute(ObjectOperationAttributes.TEE_ATTR_RSA_PUBLIC_EXPONENT.getValue(), publicExponent.toByteArray()));
    }

    /**
     * Returns the internal list without a copy.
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
        return ObjectTypes.TEE_TYPE_RSA_PUBLIC_KEY;
    }

}
