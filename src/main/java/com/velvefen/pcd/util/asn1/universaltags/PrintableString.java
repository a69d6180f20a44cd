package com.velvefen.pcd.util.asn1.universaltags;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.ASN1Type;

import java.nio.charset.Charset;

/**
 * Represents a PrintableString tag (UNIVERSAL 19), stored as its ASCII octets like
 * {@link UTF8String}.
 */
@ASN1Tag(_class = ASN1Class.UNIVERSAL, value = 19)
@ASN1Type
public class PrintableString extends ASN1Encodable {

    private static final Charset ASCII = Charset.forName("US-ASCII");

    private byte[] printableString;

    @SuppressWarnings("unused")
    private PrintableString() {}

    public PrintableString(final String string) {
        // Characters outside ASCII become the charset's replacement byte, as String.getBytes does.
        this.printableString = string.getBytes(ASCII);
    }

    public PrintableString(byte[] printableString) {
        this.printableString = printableString;
    }

    @Override
    public String toString() {
        // Bytes above 0x7F decode as the replacement character, so they do not survive a round
        // trip.
        return new String(printableString, ASCII);
    }
}
