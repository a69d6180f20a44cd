/*
 * Wraps a DSA public key as a list of attribute records, each pairing an attribute id with the
 * bytes of one key component, and reports its size and type through Key.
 * UUIDVerificationParameters copies this list and sorts it by attribute id, so the insertion order
 * used here does not carry into that object.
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
public class DSAPublicKey extends ASN1Encodable implements Key {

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
     * Construct the object based on the parameters introduced
     * 
     * @param p p value
     * @param q q value
     * @param g g value
     * @param y y value
     */
    public DSAPublicKey(BigInteger p, BigInteger q, BigInteger g, BigInteger y) {
        // The key size is the bit length of the prime p; a null component throws from the
        // BigInteger calls during construction.
        this.keySize = p.bitLength();
        this.keyAttributes = new ArrayList<Attribute>(4);
        // toByteArray gives the minimal big-endian two's-complement form, so a value whose top bit
        // is set gains a leading zero byte, e.g. a 2048-bit p becomes 257 bytes.
        this.keyAttributes.add(new Attribute(ObjectOperationAttributes.TEE_ATTR_DSA_PUBLIC_VALUE.getValue(), y.toByteArray()));
        this.keyAttributes.add(new Attribute(ObjectOperationAttributes.TEE_ATTR_DSA_PRIME.getValue(), p.toByteArray()));
        this.keyAttributes.add(new Attribute(ObjectOperationAttributes.TEE_ATTR_DSA_SUBPRIME.getValue(), q.toByteArray()));
        this.keyAttributes.add(new Attribute(ObjectOperationAttributes.TEE_ATTR_DSA_BASE.getValue(), g.toByteArray()));
    }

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
        return ObjectTypes.TEE_TYPE_DSA_PUBLIC_KEY;
    }

    /**
     * Appends to the same list, growing past the initial capacity of four as needed; null is
     * ignored and duplicate ids are not checked.
     */
    public void setOptionalAttributes(final List<Attribute> optionalAttributes) {
        if (optionalAttributes != null) {
            keyAttributes.addAll(optionalAttributes);
        }
    }

}
