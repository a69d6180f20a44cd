package com.velvefen.pcd.util.asn1;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Names the {@link ASN1Definer} (an inner class of the declaring class) that gives the field's type while decoding. */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface ASN1DefinedBy {
    // The definer reads values already decoded in the enclosing object, so the fields it uses must
    // come earlier.
    Class<? extends ASN1Definer> value();
}
