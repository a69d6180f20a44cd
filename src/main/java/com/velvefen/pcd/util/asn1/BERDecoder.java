/*
 * Decodes BER-encoded ASN.1 from a stream into Java objects, using reflection over annotated
 * classes to decide how each element is read. getTagOptional reads an element's tag and length
 * header. openContent pushes a BERContent frame that bounds the element's bytes, and closeContent
 * skips whatever is left unread and pops back to the parent frame. readObject is the central
 * dispatcher: it matches the tag expected from the Java type against the tag in the stream, then
 * hands off to the content, sequence, wrapper-type, list or choice readers. Those readers call
 * back into readObject for nested elements. Every bounds check compares the running byte count in
 * currentOffset against the open frames.
 */
package com.velvefen.pcd.util.asn1;

import com.velvefen.pcd.util.asn1.universaltags.UTF8String;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class BERDecoder {

    /**
     * Frame for one opened element: where its content starts in the stream, how many bytes it
     * spans, and the enclosing frame, so frames form a linked stack whose top is currentContent.
     */
    public static class BERContent {
        BERContent parent;
        long startOffset;
        int length;

        /**
         * Only BERDecoder creates frames, in openContent.
         */
        private BERContent() {
        }
    }

    private static final Logger LOG = Logger.getLogger(BERDecoder.class.getName());

    private InputStream in;
    /**
     * Bytes consumed from the stream since construction; every read and skip advances it.
     */
    private long currentOffset;
    /**
     * Tag of the header read but not yet opened or closed. When it is null, the next
     * getTagOptional reads a fresh header. getLength, isConstructed and openContent all require it
     * to be set.
     */
    private ASN1TagValue currentTag;
    private boolean currentConstructed;
    /**
     * Content length from the last header. A length octet of 0x80 has no following length octets,
     * so it gives 0.
     */
    private int currentLength;
    /**
     * Innermost open frame; null means top level, where reads are bounded only by the end of the
     * stream.
     */
    private BERContent currentContent;

    public BERDecoder(InputStream in) {
        this.in = in;
    }

    /**
     * Requires a constructed header. Instantiates clazz through its no-arg constructor, then
     * decodes each field from allASN1Fields in turn from inside the opened content. An optional
     * field that does not match comes back as null and keeps its initial value. Reflection
     * failures are wrapped in RuntimeException. The finally block closes the content, so the
     * stream is moved to the end of the sequence even when a field fails.
     */
    private static <T> T decodeBERSequence(BERDecoder berDecoder, Class<T> clazz) throws IOException {
        if (!berDecoder.isConstructed()) {
            throw new BERDecodingException(berDecoder, "SEQUENCE not constructed");
        }
        T result;
        try {
            berDecoder.openContent();
            Constructor<T> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            result = constructor.newInstance();
            Iterable<Field> fields = ASN1Object.allASN1Fields(clazz);
            for (Field field : fields) {
                Type expectedType = field.getGenericType();
                boolean optional = field.getAnnotation(ASN1Optional.class) != null;
                ASN1TagValue expectedTag = ASN1TagValue.fromElement(field);
                // For an Object field, the ASN1DefinedBy class is built with the partly filled
                // result, so it can choose the field's type from values decoded earlier in the
                // same sequence. That is why the definer is created per field, after the earlier
                // fields are set. Its constructor must take exactly clazz.
                if (expectedType == Object.class) {
                    ASN1DefinedBy definingType = field.getAnnotation(ASN1DefinedBy.class);
                    if (definingType != null) {
                        Constructor<? extends ASN1Definer> definerConstructor = definingType.value().getDeclaredConstructor(clazz);
                        definerConstructor.setAccessible(true);
                        ASN1Definer definer = definerConstructor.newInstance(result);

                        Type overridden = definer.getFieldType(field);
                        // A null from the definer leaves the type as Object, so readObject falls
                        // back to decoding by the tag found in the stream.
                        if (overridden != null) {
                            expectedType = overridden;
                        }
                    }
                }
                Object contentReadResult = berDecoder.readObject(expectedTag, optional, expectedType);
                if (contentReadResult != null) {
                    field.set(result, contentReadResult);
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (SecurityException e) {
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        } catch (IllegalArgumentException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        } finally {
            berDecoder.closeContent();
        }
        return result;
    }

    /**
     * Handles ASN1Type classes that wrap a single field. The current element's content is read
     * straight into that field using the field's own tag, without opening another nesting level. A
     * missing no-arg constructor is reported as a BERDecodingException so the message carries the
     * offset.
     */
    private static <T> T decodeBERType(BERDecoder berDecoder, Class<T> clazz) throws IOException {
        if (LOG.isLoggable(Level.FINEST)) {
            LOG.finest("Decoding ASN.1 sequence as " + clazz.getName());
        }
        try {
            if (LOG.isLoggable(Level.FINEST)) {
                LOG.finest("looking for " + clazz.getName() + " default constructor");
            }
            Constructor<T> defaultConstructor;
            try {
                defaultConstructor = clazz.getDeclaredConstructor();
            } catch (NoSuchMethodException e1) {
                throw new BERDecodingException(berDecoder, "Class " + clazz.getName() + " must have a no-args constructor",
                    e1);
            }
            defaultConstructor.setAccessible(true);
            T result = defaultConstructor.newInstance();
            Field singleField = ASN1Object.getSingleField(result.getClass());
            Type fieldType = singleField.getGenericType();
            // readObjectContent is used instead of readObject because the caller has already
            // consumed and matched the header.
            Object contentReadResult = berDecoder.readObjectContent(ASN1TagValue.fromElement(singleField), fieldType);
            if (contentReadResult != null) {
                singleField.set(result, contentReadResult);
            }
            return result;
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (SecurityException e) {
            throw new RuntimeException(e);
        } catch (IllegalArgumentException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads elements until the opened content is exhausted. No tag is passed, so elementType alone
     * decides each expected tag. A zero-length SEQUENCE yields an empty list.
     */
    private static List<Object> decoderBERSequenceOf(BERDecoder berDecoder, Type elementType) throws IOException {
        List<Object> result = new ArrayList<Object>();
        if (!berDecoder.isConstructed()) {
            throw new BERDecodingException(berDecoder, "SEQUENCE not constructed");
        }
        berDecoder.openContent();

        while (!berDecoder.eof()) {
            result.add(berDecoder.readObject(null, false, elementType));
        }
        berDecoder.closeContent();

        return result;
    }

    /**
     * Maps a Java type to the tag its values are encoded with; a null return means any tag is
     * accepted. For other classes the checks run in order: a tag annotation on the class, then
     * SEQUENCE or SET annotations, then for ASN1Type the wrapped field's tag, then List as
     * SEQUENCE. Anything else throws RuntimeException rather than BERDecodingException.
     */
    private static ASN1TagValue getExpectedTag(Type expectedType) {
        if (expectedType == Object.class) {
            return null; // no expectation regarding the tag
        } else if (expectedType == null) {
            return null; // no expectation regarding the tag
        } else if (expectedType == int.class) {
            return ASN1TagValue.INTEGER;
        } else if (expectedType == Integer.class) {
            return ASN1TagValue.INTEGER;
        } else if (expectedType == Long.class) {
            return ASN1TagValue.INTEGER;
        } else if (expectedType == long.class) {
            return ASN1TagValue.INTEGER;
        } else if (expectedType == Short.class) {
            return ASN1TagValue.INTEGER;
        } else if (expectedType == short.class) {
            return ASN1TagValue.INTEGER;
        } else if (expectedType == Byte.class) {
            return ASN1TagValue.INTEGER;
        } else if (expectedType == byte.class) {
            return ASN1TagValue.INTEGER;
        } else if (expectedType == Character.class) {
            return ASN1TagValue.INTEGER;
        } else if (expectedType == char.class) {
            return ASN1TagValue.INTEGER;
        } else if (expectedType == BigInteger.class) {
            return ASN1TagValue.INTEGER;
        } else if (expectedType == ASN1NULL.class) {
            return ASN1TagValue.NULL;
        } else if (expectedType == ASN1Oid.class) {
            return ASN1TagValue.OBJECT_IDENTIFIER;
        } else if (expectedType == byte[].class) {
            return ASN1TagValue.OCTET_STRING;
        } else if (expectedType == ASN1BitString.class) {
            return ASN1TagValue.BIT_STRING;
        } else if (expectedType == Boolean.class) {
            return ASN1TagValue.BOOLEAN;
        } else {
            Class<?> rawClass = getRawClass(expectedType);
            if (rawClass != null) {
                ASN1TagValue singleTag = ASN1TagValue.fromElement(rawClass);
                if (singleTag != null) {
                    return singleTag;
                }
                if (rawClass.isAnnotationPresent(ASN1Sequence.class)) {
                    return ASN1TagValue.SEQUENCE;
                }
                if (rawClass.isAnnotationPresent(ASN1Set.class)) {
                    return ASN1TagValue.SET;
                }
                if (rawClass.isAnnotationPresent(ASN1Type.class)) {
                    Field singleField = ASN1Object.getSingleField(rawClass);
                    ASN1TagValue typeTag = ASN1TagValue.fromElement(singleField);
                    if (typeTag != null) {
                        return typeTag;
                    }
                    // The wrapped field has no tag, so its type decides: for example, an ASN1Type
                    // wrapping an Integer field resolves to INTEGER.
                    return getExpectedTag(singleField.getGenericType());
                }
                if (List.class.isAssignableFrom(rawClass)) {
                    return ASN1TagValue.SEQUENCE;
                }
            }
            throw new RuntimeException(String.format("Unsupported type: %s", expectedType));
        }
    }

    /**
     * Returns the erased class for a Class or a ParameterizedType; wildcards, type variables and
     * generic array types give null.
     */
    private static Class<?> getRawClass(Type expectedType) {
        if (expectedType instanceof Class) {
            return (Class<?>) expectedType;
        } else if (expectedType instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) expectedType).getRawType();
        } else {
            return null;
        }
    }

    /**
     * Reads exactly getLength() content bytes as a big-endian two's-complement number. For
     * example, 0x00 0xFF gives 255, while 0xFF alone gives -1.
     */
    private static BigInteger readBERAsBigInteger(BERDecoder berDecoder) throws IOException {
        if (berDecoder.isConstructed()) {
            throw new BERDecodingException(berDecoder, "Constructed octet strings are not supported");
        }
        // The length is read before openContent, because openContent clears currentTag and
        // getLength would then throw.
        int integerLength = berDecoder.getLength();
        berDecoder.openContent();
        byte[] integerBytes = berDecoder.readContentBytes(integerLength);
        berDecoder.closeContent();
        return new BigInteger(integerBytes);
    }

    private static int readBERAsInt(BERDecoder berDecoder) throws IOException {
        BigInteger value = readBERAsBigInteger(berDecoder);
        // bitLength excludes the sign bit, so the limit admits the full int range: -2^31 has
        // bitLength 31 and passes, while 2^31 has bitLength 32 and is rejected.
        if (value.bitLength() >= 32) {
            throw new BERDecodingException(berDecoder, String.format("Integer cannot be represented with 32 bits: %s", value));
        }
        return value.intValue();
    }

    private static long readBERAsLong(BERDecoder berDecoder) throws IOException {
        BigInteger value = readBERAsBigInteger(berDecoder);
        // Same rule for 64 bits: Long.MIN_VALUE has bitLength 63 and passes, while 2^63 is
        // rejected.
        if (value.bitLength() >= 64) {
            throw new BERDecodingException(berDecoder, String.format("Long cannot be represented with 64 bits: %s", value));
        }
        return value.longValue();
    }

    private Boolean readBERasBoolean(BERDecoder berDecoder) throws IOException {
        int length = berDecoder.getLength();
        if (length != 1) {
            throw new BERDecodingException(berDecoder, "a BOOLEAN element must have length 1, but this has length " + length);
        }
        berDecoder.openContent();
        int value = berDecoder.readByte();
        berDecoder.closeContent();
        // readByte returns 0 to 255, so every nonzero octet maps to TRUE.
        return value > 0 ? Boolean.TRUE : Boolean.FALSE;
    }

    /**
     * Fills bits from offset for length bytes, first checking that the whole read fits in the open
     * frame. InputStream.read may return fewer bytes than asked for, hence the loop.
     */
    private void readBytes(byte[] bits, int offset, int length) throws IOException {
        if ((length < 0) || (offset > (bits.length - length))) {
            throw new ArrayIndexOutOfBoundsException();
        }
        // Example: a frame starting at 10 with length 5, current offset 12, reading 4 bytes: 2 >
        // 1, so the read is rejected.
        if ((this.currentContent != null)
            && ((this.currentOffset - this.currentContent.startOffset) > (this.currentContent.length - length))) {
            throw new BERDecodingException(this, "Truncated input");
        }
        while (length != 0) {
            int nRead = this.in.read(bits, offset, length);
            if (nRead < 0) {
                throw new BERDecodingException(this, "Truncated input");
            }
            offset += nRead;
            length -= nRead;
            currentOffset += nRead;
        }
    }

    /**
     * Reads in chunks of at most 8192 bytes, so the buffer grows only as bytes actually arrive
     * rather than being sized up front from the declared length. For example, length 20000 is read
     * as 8192, 8192 and 3616.
     */
    private byte[] readContentBytes(int length) throws IOException {
        if (length < 0) {
            throw new ArrayIndexOutOfBoundsException();
        }
        int chunkSize = Math.min(length, 8192);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(chunkSize);
        byte[] chunk = new byte[chunkSize];
        int remaining = length;
        while (remaining > 0) {
            int n = Math.min(remaining, chunk.length);
            readBytes(chunk, 0, n);
            buffer.write(chunk, 0, n);
            remaining -= n;
        }
        return buffer.toByteArray();
    }

    /**
     * Tries each member class of the choice type, in the order getDeclaredClasses returns them.
     * Each is read as optional, and the first non-null result wins. Any exception is swallowed so
     * the next option is tried. Because the header stays cached in currentTag, every option sees
     * the same tag. The tag argument is used only in the error message.
     */
    private Object readChoice(ASN1TagValue tag, Class<?> expectedType) throws BERDecodingException {
        for (Class<?> option : getAllOptions(expectedType)) {
            try {
                Object value = readObject(null, true, option);
                if (value != null) {
                    return value;
                }
            } catch (Exception e) {
                // this option does not match, try the next one
            }
        }
        throw new BERDecodingException(this, String.format("No context0 of choice %s matches the actualTag %s", expectedType, tag));
    }

    /**
     * Assumes the caller has already matched the header. An EXPLICIT tag wraps one inner element,
     * so its content is opened and the inner element is read with a tag derived from the type.
     * Otherwise the type alone selects the reader.
     */
    private Object readObjectContent(ASN1TagValue expectedTag, Type expectedType) throws IOException {
        if (LOG.isLoggable(Level.FINEST)) {
            LOG.finest("Reading content, expected to conform to " + expectedType.toString());
        }
        Class<?> expectedClass = null;
        if ((expectedTag != null) && expectedTag.explicit) {
            if (!isConstructed()) {
                throw new BERDecodingException(this, "EXPLICIT tag not constructed");
            }
            openContent();
            Object result = readObject(null, false, expectedType);
            closeContent();
            return result;
        } else if (expectedType == int.class) {
            return readBERAsInt(this);
        } else if (expectedType == Integer.class) {
            return readBERAsInt(this);
        } else if (expectedType == Long.class) {
            return readBERAsLong(this);
        } else if (expectedType == BigInteger.class) {
            return readBERAsBigInteger(this);
        } else if (expectedType == ASN1NULL.class) {
            return ASN1NULL.readBER(this);
        } else if (expectedType == ASN1Oid.class) {
            return ASN1Oid.readBER(this);
        } else if (expectedType == byte[].class) {
            return ASN1OctetString.readBERAsByteArray(this);
        } else if (expectedType == ASN1BitString.class) {
            return ASN1BitString.readBER(this);
        } else if (expectedType == Boolean.class) {
            return readBERasBoolean(this);
        } else {
            // For annotated classes and lists, work on the raw class.
            if (expectedType instanceof Class) {
                expectedClass = (Class<?>) expectedType;
            } else if (expectedType instanceof ParameterizedType) {
                expectedClass = (Class<?>) ((ParameterizedType) expectedType).getRawType();
            }
            if (expectedClass != null) {
                if (expectedClass.isAnnotationPresent(ASN1Sequence.class)
                    || expectedClass.isAnnotationPresent(ASN1Set.class)) {
                    return decodeBERSequence(this, expectedClass);
                } else if (expectedClass.isAnnotationPresent(ASN1Type.class)) {
                    return decodeBERType(this, expectedClass);
                } else if (List.class.isAssignableFrom(expectedClass)) {
                    Type type;
                    // The element type is the first type argument; a raw or unparameterized List
                    // gives Object, so its elements are decoded by their tags.
                    if (expectedType instanceof ParameterizedType) {
                        ParameterizedType parameterizedType = (ParameterizedType) expectedType;
                        Type[] actualTypeArguments = parameterizedType.getActualTypeArguments();
                        if (actualTypeArguments == null || actualTypeArguments.length == 0) {
                            type = Object.class;
                        } else {
                            type = actualTypeArguments[0];
                        }
                    } else {
                        type = Object.class;
                    }
                    return decoderBERSequenceOf(this, type);
                }
            }
            throw new RuntimeException(String.format("Unsupported expectedType: %s", expectedType));
        }
    }

    /**
     * InputStream.skip may skip fewer bytes than asked, so it loops, treating a zero skip as
     * truncation. A count of zero or less does nothing.
     */
    private void skip(long count) throws IOException {
        while (count > 0) {
            long nSkipped = this.in.skip(count);
            if (nSkipped == 0) {
                throw new BERDecodingException(this, String.format("Truncated input while trying to skip %d bytes", count));
            }
            count -= nSkipped;
            currentOffset += nSkipped;
        }
    }

    /**
     * Skips the unread rest of the top frame, so callers may stop reading early and still stay
     * aligned with the next sibling. It then pops the frame and clears the tag. Example: a frame
     * starting at 4 with length 10 and offset 9 skips 5 bytes, to offset 14.
     */
    public void closeContent() throws IOException {
        if (this.currentContent == null) {
            throw new IllegalStateException("DERDecoder.closeContent called at top-level");
        }
        skip((this.currentContent.startOffset + this.currentContent.length) - this.currentOffset);
        this.currentContent = this.currentContent.parent;
        currentTag = null;
    }

    /**
     * At top level there is no bound, so this returns false.
     */
    public boolean eof() {
        if (this.currentContent == null) {
            return false;
        }

        return ((this.currentOffset - this.currentContent.startOffset) >= this.currentContent.length);

    }

    public int getLength() {
        if (currentTag == null) {
            throw new IllegalStateException("DERDecoder.getLength called before getTag");
        }
        return currentLength;
    }

    /**
     * Reads the identifier and length octets of the next header and caches them until openContent
     * or closeContent, so repeated calls return the same tag. Returns null at the end of the
     * current frame, or at the end of the stream at top level. The tag built here is never marked
     * explicit.
     */
    public ASN1TagValue getTagOptional() throws IOException {
        int tagValue;

        if (currentTag != null) {
            return currentTag;
        }
        tagValue = readByteOptional();
        if (tagValue < 0) {
            return null;
        }
        ASN1Class tagClass;
        // The top two bits select the class. For example, 0xA0 is context class with the
        // constructed bit 0x20 set and tag number 0.
        switch (tagValue & 0xC0) {
        case 0x00:
            tagClass = ASN1Class.UNIVERSAL;
            break;
        case 0x40:
            tagClass = ASN1Class.APPLICATION;
            break;
        case 0x80:
            tagClass = ASN1Class.CONTEXT;
            break;
        default:
            tagClass = ASN1Class.PRIVATE;
            break;
        }
        currentConstructed = (tagValue & 0x20) != 0;
        int tagIdentifier = tagValue & 0x1F;
        // High tag numbers follow as base-128 digits, with the top bit marking continuation: 0x1F
        // 0x81 0x01 gives (1<<7)|1 = 129. The check before each shift keeps the result within 31
        // bits.
        if (tagIdentifier == 0x1F) {
            int sv = 0;
            for (;;) {
                if ((sv & 0x7F000000) != 0) {
                    throw new BERDecodingException(this, "Tag number overflows a 32-bit signed int");
                }
                tagValue = readByte();
                sv = (sv << 7) | (tagValue & 0x7F);
                if ((tagValue & 0x80) == 0) {
                    break;
                }
            }
            tagIdentifier = sv;
        }
        currentTag = new ASN1TagValue(tagClass, tagIdentifier, false);

        tagValue = readByte();
        int vlen;
        // Short form holds lengths below 128 directly. In long form, the low seven bits count the
        // following big-endian octets: 0x82 0x01 0x00 gives 256. The mask check keeps vlen
        // non-negative after each 8-bit shift.
        if ((tagValue & 0x80) == 0) {
            vlen = tagValue;
        } else {
            vlen = 0;
            int rem = tagValue & 0x7F;
            while (rem != 0) {
                if ((vlen & 0x7F800000) != 0) {
                    throw new BERDecodingException(this, "Length overflows a 32-bit signed int");
                }
                vlen = (vlen << 8) | readByte();
                rem--;
            }
        }
        currentLength = vlen;
        // Rejects a length that runs past the enclosing frame before any content is read. Example:
        // a frame starting at 0 with length 10, offset 4 after the header, and vlen 7: 4 > 3, so
        // it is rejected.
        if ((this.currentContent != null)
            && ((this.currentOffset - this.currentContent.startOffset) > (this.currentContent.length - vlen))) {
            throw new BERDecodingException(this, String.format(
                "At offset %d, length %d overflows current content (start offset=%d, length=%d)", this.currentOffset, vlen,
                this.currentContent.startOffset, this.currentContent.length));
        }
        return currentTag;
    }

    public boolean isConstructed() throws IOException {
        if (currentTag == null) {
            throw new IllegalStateException("DERDecoder.isConstructed called before getTag");
        }
        return currentConstructed;
    }

    /**
     * Pushes a frame that starts right after the header and has the header's length. It must
     * follow getTagOptional.
     */
    public void openContent() throws IOException {
        if (currentTag == null) {
            throw new IllegalStateException("DERDecoder.openContent called before getTag");
        }
        BERContent content = new BERContent();
        content.parent = this.currentContent;
        content.startOffset = this.currentOffset;
        content.length = this.currentLength;
        this.currentContent = content;
        currentTag = null;
    }

    public int readByte() throws IOException {
        int octet = readByteOptional();
        if (octet < 0) {
            throw new BERDecodingException(this, "Truncated input");
        }
        return octet;
    }

    /**
     * Returns -1 when the open frame is used up or, at top level, at the end of the stream. End of
     * stream inside a frame is reported as truncation instead.
     */
    public int readByteOptional() throws IOException {
        int b;
        if ((this.currentContent != null)
            && ((this.currentOffset - this.currentContent.startOffset) >= this.currentContent.length)) {
            return -1;
        }
        b = this.in.read();
        if ((b < 0) && (this.currentContent != null)) {
            throw new BERDecodingException(this, "Truncated input");
        }
        currentOffset++;
        return b;
    }

    /**
     * Public entry point: no tag is given, so expectedClass alone determines how the next element
     * is decoded.
     */
    public <T> T readObject(Class<T> expectedClass) throws IOException {
        return expectedClass.cast(readObject(null, false, expectedClass));
    }

    /**
     * Reads the header, or reuses the cached one. Without an explicit tag, an ASN1Choice type goes
     * to readChoice; otherwise the tag is derived from the type. If there is still no tag, as for
     * Object, the element is decoded from what the stream holds.
     */
    private Object readObject(ASN1TagValue expectedTag, boolean optional, Type expectedType) throws IOException {
        ASN1TagValue actualTag;
        actualTag = getTagOptional();

        if ((expectedTag == null) && (expectedType != null)) {
            Class<?> rawClass = getRawClass(expectedType);
            if ((rawClass != null) && rawClass.isAnnotationPresent(ASN1Choice.class)) {
                return readChoice(actualTag, rawClass);
            } else {
                expectedTag = getExpectedTag(expectedType);
            }
        }

        // Untyped decoding: listed universal tags map to built-in representations, SEQUENCE and
        // SET become List<Object>, and non-universal tags become ASN1TaggedObject.
        if ((expectedTag == null) && (actualTag != null)) {
            if (actualTag.getASN1Class() == ASN1Class.UNIVERSAL) {
                if (actualTag.equals(ASN1TagValue.INTEGER)) {
                    return readBERAsBigInteger(this);
                } else if (actualTag.equals(ASN1TagValue.NULL)) {
                    return ASN1NULL.readBER(this);
                } else if (actualTag.equals(ASN1TagValue.OCTET_STRING)) {
                    return ASN1OctetString.readBERAsByteArray(this);
                } else if (actualTag.equals(ASN1TagValue.BIT_STRING)) {
                    return ASN1BitString.readBER(this);
                } else if (actualTag.equals(ASN1TagValue.OBJECT_IDENTIFIER)) {
                    return ASN1Oid.readBER(this);
                } else if (actualTag.equals(ASN1TagValue.SEQUENCE) || actualTag.equals(ASN1TagValue.SET)) {
                    return decoderBERSequenceOf(this, Object.class);
                } else if (actualTag.equals(ASN1TagValue.UTF8_STRING)) {
                    return new UTF8String(ASN1OctetString.readBERAsByteArray(this));
                } else if (actualTag.equals(ASN1TagValue.BOOLEAN)) {
                    if (getLength() != 1) {
                        throw new BERDecodingException(this,
                            "a boolean is supposed to have 1 value octet, not " + getLength());
                    }
                    openContent();
                    int value = this.readByte();
                    closeContent();
                    if (value == 0) {
                        return Boolean.FALSE;
                    } else {
                        return Boolean.TRUE;
                    }
                }
                // A universal tag not listed above is returned as raw content bytes if its length
                // is positive; a zero-length one is rejected.
                int length = this.currentLength;
                if (length > 0) {
                    openContent();
                    byte[] data = readContentBytes(length);
                    closeContent();
                    return data;
                }
                throw new BERDecodingException(this, String.format("Unsupported universal tag: %s", actualTag));
            } else {
                if (isConstructed()) {
                    return new ASN1TaggedObject(actualTag, decoderBERSequenceOf(this, Object.class));
                } else {
                    return new ASN1TaggedObject(actualTag, ASN1OctetString.readBERAsByteArray(this));
                }
            }
        }

        if (expectedTag != null && expectedTag.equals(actualTag)) {
            return readObjectContent(expectedTag, expectedType);
        } else {
            // The header stays cached, so the next field of a sequence tests the same element;
            // this is how absent optional fields are skipped. A null actualTag at the end of the
            // frame also ends up here.
            if (optional) {
                return null;
            } else {
                throw new BERDecodingException(this, String.format(
                    "Expected tag %s, found %s while processing type %s", expectedTag, actualTag, expectedType.toString()));
            }
        }
    }

    public void readBytes(byte[] bits) throws IOException {
        readBytes(bits, 0, bits.length);
    }

    /**
     * The options are the member classes declared inside the choice class.
     */
    private Iterable<Class<?>> getAllOptions(Class<?> expectedType) {
        return Arrays.asList(expectedType.getDeclaredClasses());
    }

    /**
     * Read by BERDecodingException to record where decoding failed.
     */
    public long getCurrentOffset() {
        return currentOffset;
    }
}
