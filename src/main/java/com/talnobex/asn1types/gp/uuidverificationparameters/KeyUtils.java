/*
 * Sorts a key's attribute list in place by ascending attribute id. UUIDVerificationParameters
 * calls it on its own copy, so the encoded attribute order does not depend on how a key class
 * filled its list.
 */
package com.talnobex.asn1types.gp.uuidverificationparameters;

import com.talnobex.asn1types.gp.attribute.Attribute;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class KeyUtils {

    private KeyUtils() {
        // Prevent instantiation
    }

    /**
     * Orders the attributes of the key
     * 
     * @param keyAttributes
     *            The list of {@link Attribute} to order
     */
    public static void orderKeyAttributes(List<Attribute> keyAttributes) {
        if (keyAttributes == null) {
            throw new IllegalArgumentException("keyAttributes must not be null");
        }

        // Collections.sort is stable, so attributes with equal ids keep their relative order; an
        // empty list is left unchanged.
        Collections.sort(keyAttributes, new Comparator<Attribute>() {

            @Override
            public int compare(Attribute o1, Attribute o2) {
                long tmp = o1.getAttributId() - o2.getAttributId();
                if (tmp < 0L) {
                    return -1;
                } else if (tmp > 0L) {
                    return 1;
                }
                return 0;
            }

        });
    }
}
