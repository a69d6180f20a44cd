/*
 * Turns objects into DER bytes by resolving a tag, picking a value encoder for the object's type,
 * and writing the tag, length and value octets to an OutputStream. The static entry points either
 * wrap a ByteArrayOutputStream or run processObject with no encoder, which only counts bytes, so
 * one routine both measures and writes. Lengths are computed before anything is written because
 * DER puts the length octets ahead of the content. For that reason every DERValueEncoder must
 * report in getValueLength exactly as many bytes as its writeValue emits. An explicit tag wraps
 * the object's own full encoding in a constructed outer element.
 */
package com.velvefen.pcd.util.asn1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Encode values in DER format
 */
public final class DEREncoder {

    /**
     * Used only to log, at FINEST level, the tag resolved from an object's class.
     */
    private static final Logger LOG = Logger.getLogger(DEREncoder.class.
            getName());

    /**
     * Encode an element in DER format
     *
     * @param o the element to encode
     * @return the DER encoding of the element
     */
    public static byte[] getDEREncoded(Object o) {
        // Writes a full tag-length-value, with the tag taken from the object. An IOException from
        // the stream or from an encoder is rethrown as an unchecked exception.
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DEREncoder encoder = new DEREncoder(baos);
            encoder.writeObject(null, o);

            return baos.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A null encoder puts processObject into counting mode. contentOnly returns the value length
     * alone, which for an explicit tag is the length of the whole inner encoding.
     */
    public static int getObjectContentLength(ASN1TagValue tag, Object object) {
        try {
            return processObject(null, true, tag, object);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Counts the tag, length and value octets together; for example, a 300-byte value with a
     * one-byte tag gives 1 + 3 + 300 = 304.
     */
    public static int getObjectLength(ASN1TagValue tag, Object object) {
        try {
            return processObject(null, false, tag, object);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The checks run in this order and the first match wins, so a class annotated as a sequence,
     * set or type goes to that encoder even if it is also a List, Boolean, AlreadyEncoded or
     * EmptyTag. A null recipe maps to the ASN.1 NULL encoder.
     */
    public static DERValueEncoder getValueEncoder(Object recipe) {
        if (recipe == null) {
            return ASN1NULL.DER_ENCODER;
        }

        Class recipeClass = recipe.getClass();

        if (recipe instanceof Integer
            || recipe instanceof BigInteger
            || recipe instanceof Byte
            || recipe instanceof Long
            || recipe instanceof Short) {

            return ASN1Integer.DER_ENCODER;

        } else if (recipe instanceof byte[]) {

            return ASN1OctetString.DER_ENCODER;

        } else if (recipe instanceof ASN1BitString) {

            return ASN1BitString.DER_ENCODER;

        } else if (recipe instanceof ASN1Oid) {

            return ASN1Oid.DER_ENCODER;

        } else if (recipe instanceof ASN1NULL) {

            return ASN1NULL.DER_ENCODER;

        } else if (recipeClass.
                isAnnotationPresent(ASN1Sequence.class)) {

            return ASN1SequenceDERValueEncoder.DER_ENCODER;

        } else if (recipeClass.
                isAnnotationPresent(ASN1Set.class)) {

            return ASN1SetDERValueEncoder.DER_ENCODER;

        } else if (recipeClass.
                isAnnotationPresent(ASN1Type.class)) {

            return ASN1TypeDERValueEncoder.DER_ENCODER;

        } else if (recipe instanceof List || recipe instanceof Object[]) {

            return ASN1SequenceListDERValueEncoder.DER_LIST_ENCODER;

        } else if (recipe instanceof Boolean) {

            return ASN1Boolean.DER_ENCODER;

        } else if (recipe instanceof AlreadyEncoded) {

            return AlreadyEncodedDerValueEncoder.DER_ENCODER;

        } else if (recipe instanceof EmptyTag) {

            return EmptyTagDerValueEncoder.DER_ENCODER;

        } else {
            // Any other type, such as a plain String or a Character, is rejected here.
            throw new IllegalArgumentException(String.format(
                    "Unsupported type: cannot be encoded: %s",
                    recipeClass));
        }
    }

    /**
     * Writes only the value octets, with no outer tag or length. For an explicit tag, this is the
     * inner encoding including the inner element's own tag.
     */
    public static byte[] getValueOctets(Object object) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DEREncoder encoder = new DEREncoder(baos);
            encoder.writeObjectContent(null, object);

            return baos.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static int processObject(DEREncoder encoder, boolean contentOnly,
            ASN1TagValue tagEx, Object object) throws IOException {
        // This check covers only a tag passed in by the caller; tags found from the class or from
        // the value encoder are not checked.
        if (tagEx != null && tagEx.getASN1Class() == ASN1Class.UNIVERSAL) {
            throw new IllegalArgumentException(String.format(
                "Invalid tag, can't be UNIVERSAL: %s", tagEx));
        }

        // Tags are resolved in this order: the caller's tag, then a tag derived from the object's
        // class, then the value encoder's default tag.
        if (tagEx == null) {
            tagEx = object == null ? null
                    : ASN1TagValue.fromElement(object.getClass());

            if (tagEx != null && LOG.isLoggable(Level.FINEST)) {
                LOG.finest("tag: " + tagEx._class.name() + " "
                        + tagEx.number);
            }
        }

        DERValueEncoder decoder = getValueEncoder(object);

        boolean isConstructed = decoder.isConstructed(object);

        if (tagEx == null) {
            tagEx = decoder.getTag(object);
        }

        if (encoder == null) {
            // count length
            final int length;
            // With an explicit tag, the content is the object's complete inner encoding, found by
            // recursing with no tag so that the inner element resolves its own.
            if (tagEx.explicit) {
                length = processObject(encoder, false, null, object);
            } else {
                length = decoder.getValueLength(object);
            }

            if (contentOnly) {
                return length;
            } else {
                return getTagLength(tagEx)
                        + getLengthLength(length)
                        + length;
            }
        } else {
            if (contentOnly) {
                if (tagEx.explicit) {
                    processObject(encoder, false, null, object);
                } else {
                    decoder.writeValue(encoder, object);
                }
            } else {
                final int length;
                if (tagEx.explicit) {
                    // The length must be known before anything is written, because the length
                    // octets come before the content.
                    length = processObject(null, false, null, object);
                } else {
                    length = decoder.getValueLength(object);
                }
                // An explicit tag always wraps another element, so it is marked constructed; for
                // other tags, the value encoder decides.
                encoder.writeTag(
                    tagEx.explicit ? true : isConstructed,
                    tagEx);
                encoder.writeLength(length);
                if (tagEx.explicit) {
                    processObject(encoder, false, null, object);
                } else {
                    decoder.writeValue(encoder, object);
                }
            }
            // In writing mode the return value is always 0 and is not used; only counting mode
            // returns lengths.
            return 0;
        }
    }

    private OutputStream out;
    /**
     * Total bytes passed through write. They are counted even when out is null, so an encoder on a
     * null stream can measure output through getLength.
     */
    private int currentLength;

    /**
     * Default constructor of {@link DEREncoder}
     *
     * @param out of the {@link DEREncoder}
     */
    public DEREncoder(OutputStream out) {
        this.out = out;
    }

    /**
     * Builds the identifier octet: bit 0x20 marks constructed, the top two bits give the class
     * (UNIVERSAL sets neither), and the tag number goes in the low five bits or, for numbers from
     * 31 up, into base-128 continuation octets.
     */
    private void writeTag(boolean isStructured, ASN1TagValue tag)
            throws IOException {
        int octet = isStructured ? 0x20 : 0;
        int tagValue = tag.getNumber();

        switch (tag.getASN1Class()) {
            case CONTEXT:
                octet |= 0x80;
                break;
            case APPLICATION:
                octet |= 0x40;
                break;
            case PRIVATE:
                octet |= 0xC0;
                break;
        }

        if (tagValue < 0x1F) {
            octet |= tagValue;
            write(octet);
        } else {
            octet |= 0x1F;
            write(octet);
            // For example, tag 200 needs 3 octets in all, so two follow the first: (200 >> 7) |
            // 0x80 = 0x81, then 200 & 0x7F = 0x48.
            int tagLengthLength = getTagLength(tag) - 1;
            while (tagLengthLength != 0) {
                int shiftValue = tagLengthLength - 1;
                octet = (tagValue >> (shiftValue * 7)) & 0x7F;
                // every octet but the last has the continuation bit set
                octet |= (shiftValue == 0) ? 0 : 0x80;
                write(octet);
                tagLengthLength--;
            }
        }
    }

    /**
     * Write a byte.
     *
     * @param b
     * @throws IOException
     */
    public void write(int b) throws IOException {
        write(new byte[]{(byte) b}, 0, 1);
    }

    /**
     * Write the length of a field in the encoding.
     *
     * @param length of the field
     * @throws IOException
     */
    public void writeLength(int length) throws IOException {
        if (length < 0) {
            throw new NegativeArraySizeException();
        }
        // The short form covers 0 to 127. Longer lengths use a count octet followed by big-endian
        // bytes, so 300 becomes 0x82 0x01 0x2C.
        if (length <= 127) {
            // 0xxxxxxx
            write(length);
        } else {
            // 1xxxxxxx xxxxxxxx...
            int len = 0;
            for (int i = length; i != 0; i = (i >>> 8)) {
                len++;
            }

            write(len | 0x80);
            while (len != 0) {
                len--;
                // write(int) keeps only the low 8 bits, so each shift yields one byte of the
                // length.
                write(length >> (len * 8));
            }
        }
    }

    /**
     * Write an array of bytes.
     *
     * @param buf
     * @throws java.io.IOException
     */
    public void write(byte[] buf) throws IOException {
        write(buf, 0, buf.length);
    }

    /**
     * Write a subset of bytes from an array.
     *
     * @param buf
     * @param offset for the first byte to write from the buffer.
     * @param len of data to write.
     * @throws java.io.IOException
     */
    public void write(byte[] buf, int offset, int len) throws IOException {
        int arrayLength = buf.length;

        // A zero or negative len writes nothing and skips the bounds check.
        if (len > 0) {
            if ((offset >= arrayLength) || (len > (arrayLength - offset))) {
                throw new ArrayIndexOutOfBoundsException();
            }

            currentLength += len;

            if (out != null) {
                out.write(buf, offset, len);
            }
        }
    }

    /**
     * Gets the length size in bytes needed in a field for a given field length.
     *
     * @param length of the field
     * @return length size needed
     */
    public static int getLengthLength(int length) {
        // Must agree with writeLength: 100 gives 1, and 300 gives 3 (0x82 plus two bytes).
        if (length < 0) {
            throw new NegativeArraySizeException();
        }
        if (length <= 127) { // 0xxxxxxx
            return 1;
        } else { // 1xxxxxxx xxxxxxxx...
            int len = 0;
            for (int i = length; i != 0; i = (i >>> 8)) {
                len++;
            }
            return (len + 1);
        }
    }

    /**
     * Gets the tag length size in bytes needed in a field for a given field
     * tag.
     *
     * @param tag of the field
     * @return tag length size needed
     */
    public static int getTagLength(ASN1TagValue tag) {
        int tagValue = tag.getNumber();

        // Counts the first octet plus one octet per 7 bits of the tag number: 31 gives 2 and 200
        // gives 3, matching what writeTag emits.
        if (tagValue < 0x1F) {
            return 1;
        }
        int tagLengthLength = 1;
        // including the first byte which is reserved for the leading
        // bits (b7, b6, b5, b4, b3) and the last 7 bits
        while (tagValue != 0) {
            tagLengthLength++;
            tagValue = (tagValue >>> 7);
        }

        return tagLengthLength;
    }

    /**
     * returns the number of bytes written so far
     *
     * @return the written length
     */
    public int getLength() {
        return currentLength;
    }

    /**
     * Writes the full encoding; a null tag lets the object's class or value encoder supply one.
     */
    public void writeObject(ASN1TagValue tag, Object recipe) throws IOException {
        processObject(this, false, tag, recipe);
    }

    public void writeObjectContent(ASN1TagValue tag, Object recipe) throws IOException {
        processObject(this, true, tag, recipe);
    }

    /**
     * Per-type strategy used by processObject. getValueLength must equal the number of bytes
     * writeValue writes, because that length is written first.
     */
    public static abstract class DERValueEncoder {

        /**
         * The default is primitive; encoders for structured values override this.
         */
        public boolean isConstructed(Object recipe) {
            return false;
        }

        public abstract ASN1TagValue getTag(Object recipe) throws IOException;

        public abstract int getValueLength(Object recipe) throws IOException;

        // recipe is read only
        public abstract void writeValue(DEREncoder enc, Object recipe) throws IOException;
    }
}
