package com.velvefen.pcd.util.asn1;

import java.lang.reflect.AnnotatedElement;

/**
 * A tag: class and number, and whether it is EXPLICIT (wraps the whole inner encoding) or
 * IMPLICIT (replaces the inner tag). Two tags are equal when class and number are equal.
 */
public final class ASN1TagValue {

    /**
     * The universal tags of the built-in types, all implicit.
     */
    public static final ASN1TagValue BOOLEAN = new ASN1TagValue(ASN1Class.UNIVERSAL, 1, false);
    public static final ASN1TagValue INTEGER = new ASN1TagValue(ASN1Class.UNIVERSAL, 2, false);
    public static final ASN1TagValue BIT_STRING = new ASN1TagValue(ASN1Class.UNIVERSAL, 3, false);
    public static final ASN1TagValue OCTET_STRING = new ASN1TagValue(ASN1Class.UNIVERSAL, 4, false);
    public static final ASN1TagValue NULL = new ASN1TagValue(ASN1Class.UNIVERSAL, 5, false);
    public static final ASN1TagValue OBJECT_IDENTIFIER = new ASN1TagValue(ASN1Class.UNIVERSAL, 6, false);
    public static final ASN1TagValue UTF8_STRING = new ASN1TagValue(ASN1Class.UNIVERSAL, 12, false);
    public static final ASN1TagValue SEQUENCE = new ASN1TagValue(ASN1Class.UNIVERSAL, 16, false);
    public static final ASN1TagValue SET = new ASN1TagValue(ASN1Class.UNIVERSAL, 17, false);
    public static final ASN1TagValue PRINTABLE_STRING = new ASN1TagValue(ASN1Class.UNIVERSAL, 19, false);

    public final ASN1Class _class;
    public final int number;
    public final boolean explicit;

    public ASN1TagValue(ASN1Class _class, int number, boolean explicit) {
        this._class = _class;
        this.number = number;
        this.explicit = explicit;
    }

    /**
     * The tag declared by an {@link ASN1Tag} on a class or field (implicit), or null if there is
     * none.
     */
    public static ASN1TagValue fromElement(AnnotatedElement element) {
        ASN1Tag tag = element.getAnnotation(ASN1Tag.class);
        if (tag == null) {
            return null;
        }
        // The annotation cannot express EXPLICIT, so a tag read this way always has explicit set
        // to false.
        return new ASN1TagValue(tag._class(), tag.value(), false);
    }

    public ASN1Class getASN1Class() {
        return _class;
    }

    public int getNumber() {
        return number;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ASN1TagValue)) {
            return false;
        }
        ASN1TagValue that = (ASN1TagValue) o;
        // The explicit flag is left out, so an EXPLICIT and an IMPLICIT tag with the same class
        // and number are equal.
        return _class == that._class && number == that.number;
    }

    @Override
    public int hashCode() {
        // Built from class and number only, to agree with equals.
        return _class.hashCode() * 31 + number;
    }

    @Override
    public String toString() {
        return "[" + _class + " " + number + "]";
    }

    /**
     * toString leaves the flag out because it is not part of equality; this form shows it.
     */
    public String toStringWithExplicit() {
        return explicit ? toString() + " EXPLICIT" : toString();
    }
}
