package com.talnobex.asn1types.gp.uuidverificationparameters;

import java.util.List;
import com.talnobex.asn1types.gp.attribute.Attribute;
import com.talnobex.asn1types.gp.constants.ObjectTypes;

/**
 * A public key given by its TEE object type, size and attributes (RSA, DSA, ECDSA public keys).
 */
public interface Key {
    List<Attribute> getKeyAttributes();

    int getKeySize();

    /**
     * Returns a long like the ObjectTypes values, so types above 0x7FFFFFFF stay positive.
     */
    long getKeyType();

    ObjectTypes getObjectType();
}
