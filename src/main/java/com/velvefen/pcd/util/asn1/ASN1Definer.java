package com.velvefen.pcd.util.asn1;

import java.lang.reflect.Field;
import java.lang.reflect.Type;

/**
 * Gives the type to decode a field into, from the values already decoded in the enclosing object
 * (implementations are inner classes built on that object).
 */
public interface ASN1Definer {
    /** @return the type to decode the field as, or null to keep its declared type */
    Type getFieldType(Field field);
}
