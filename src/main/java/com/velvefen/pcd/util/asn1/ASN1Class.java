package com.velvefen.pcd.util.asn1;

/** The four tag classes of ASN.1, in the order of their two high bits (00, 01, 10, 11). */
public enum ASN1Class {
    /**
     * The ordinal equals the two class bits, so the order must not change.
     */
    UNIVERSAL,
    APPLICATION,
    CONTEXT,
    PRIVATE
}
