package com.velvefen.pcd.util.asn1;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The (implicit) tag of a class or field. */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD})
public @interface ASN1Tag {
    // Context-specific unless another class is given. A tag from this annotation is always
    // implicit: it replaces the inner tag.
    ASN1Class _class() default ASN1Class.CONTEXT;

    int value();
}
