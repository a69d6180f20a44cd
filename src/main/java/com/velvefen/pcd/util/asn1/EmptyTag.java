/*
 * Holds only a tag and a constructed flag, which EmptyTagDerValueEncoder encodes as identifier
 * octets followed by a zero length and no content. Both setters return this for chaining.
 */
package com.velvefen.pcd.util.asn1;

public class EmptyTag extends ASN1Encodable {

    private ASN1TagValue tag;
    private boolean constructed;

    public EmptyTag(ASN1TagValue tag, boolean constructed) {
        this.tag = tag;
        this.constructed = constructed;
    }

    public ASN1TagValue getTag() {
        return tag;
    }

    public boolean isConstructed() {
        return constructed;
    }

    public EmptyTag setConstructed(boolean constructed) {
        this.constructed = constructed;
        return this;
    }

    public EmptyTag setTag(ASN1TagValue tag) {
        this.tag = tag;
        return this;
    }
}
