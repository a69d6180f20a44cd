package com.velvefen.pcd.util.asn1;

/**
 * A value read under a non-universal tag with no type to map it to: the tag and the raw content
 * (a byte[] for a primitive encoding, the list of inner values for a constructed one).
 */
public class ASN1TaggedObject {
    public final ASN1TagValue tag;
    /**
     * A byte[] for primitive content, a list of inner values for constructed content; readers must
     * check which before casting.
     */
    public final Object object;

    public ASN1TaggedObject(ASN1TagValue tag, Object object) {
        this.tag = tag;
        this.object = object;
    }

    public ASN1TagValue getTag() {
        return tag;
    }

    @Override
    public String toString() {
        return ASN1Object.toString(this);
    }
}
