/*
 * Wraps bytes under the UNIVERSAL 12 tag. A String is encoded to UTF-8 on construction, byte
 * arrays are kept as given, and toString decodes the bytes back.
 */
package com.velvefen.pcd.util.asn1.universaltags;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.ASN1Type;

import java.nio.charset.Charset;

/**
 * Represents a UTF8String tag.
 *
 * Not fully implemented. Just stores and exposes byte[].
 *
 */
@ASN1Tag(_class = ASN1Class.UNIVERSAL, value = 12)
@ASN1Type
public class UTF8String extends ASN1Encodable {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private byte[] utf8String;

    @SuppressWarnings("unused")
    private UTF8String() {}

    public UTF8String(final String string) {
        // A null string throws NullPointerException here.
        this.utf8String = string.getBytes(UTF8);
    }

    public UTF8String(byte[] utf8String) {
        this.utf8String = utf8String;
    }

    public byte[] getRaw() {
        return utf8String;
    }

    @Override
    public String toString() {
        // Malformed byte sequences become replacement characters rather than raising errors.
        return new String(utf8String, UTF8);
    }
}
