/*
 * Decodes a slice of a byte array as UTF-8 into a String without throwing on bad bytes: each
 * malformed, overlong, surrogate or truncated sequence becomes U+FFFD. decodeUtf8 does the work in
 * one forward pass that fills a char buffer, and decodeUtf8Optional only substitutes default
 * bounds before calling it.
 */
package com.igaworks.dfinery.internal.codec;

import com.igaworks.dfinery.internal.runtime.Preconditions;
import com.igaworks.dfinery.internal.text.ByteCodec;

public abstract class Utf8Codec {
    // Decodes bytes[beginIndex, endIndex) as UTF-8; malformed sequences become U+FFFD.
    public static final String decodeUtf8(byte[] bytes, int beginIndex, int endIndex) {
        Preconditions.checkNotNull(bytes, "<this>");
        int length = bytes.length;
        // Rejects a reversed or out-of-range slice up front, so the loop can index freely; an
        // empty slice (begin equals end) passes and yields no chars.
        if (beginIndex < 0 || endIndex > length || beginIndex > endIndex) {
            throw new IndexOutOfBoundsException("size=" + length + " beginIndex=" + beginIndex + " endIndex=" + endIndex);
        }
        // Each input byte yields at most one char and four bytes yield two, so the slice length
        // always suffices; count tracks how many chars are filled.
        char[] chars = new char[endIndex - beginIndex];
        int index = beginIndex;
        int count = 0;
        while (index < endIndex) {
            byte b = bytes[index];
            // Non-negative signed bytes are ASCII (0x00-0x7F) and map straight to chars.
            if (b >= 0) {
                chars[count++] = (char) b;
                index++;
                // Copy the rest of an ASCII run directly
                while (index < endIndex && bytes[index] >= 0) {
                    chars[count++] = (char) bytes[index];
                    index++;
                }
            } else if (b >> 5 == -2) {
                // Two-byte sequence
                int next = index + 1;
                // The lead matched 110xxxxx (signed value >> 5 is -2); with no room for a
                // continuation byte, emit U+FFFD and skip only the lead.
                if (endIndex <= next) {
                    chars[count++] = '\ufffd';
                    index++;
                } else {
                    byte b1 = bytes[next];
                    // A continuation byte has the form 10xxxxxx.
                    if ((b1 & 0xc0) == 128) {
                        // The XOR strips the marker bits and the sign extension, e.g. C3 A9 gives
                        // 0xE9.
                        int codePoint = b << 6 ^ (b1 ^ 0xf80);
                        // Values below 0x80 are overlong encodings such as C0 80 and are replaced.
                        if (codePoint < 128) {
                            chars[count++] = '\ufffd';
                        } else {
                            chars[count++] = (char) codePoint;
                        }
                        index += 2;
                    } else {
                        chars[count++] = '\ufffd';
                        // On a bad continuation only the lead is skipped, so the next byte is
                        // decoded afresh as a possible lead.
                        index++;
                    }
                }
            } else if (b >> 4 == -2) {
                // Three-byte sequence
                int last = index + 2;
                // The lead matched 1110xxxx; if the slice ends early, one U+FFFD covers the lead
                // plus a following continuation byte when present.
                if (endIndex <= last) {
                    chars[count++] = '\ufffd';
                    int next = index + 1;
                    index += endIndex > next && (bytes[next] & 0xc0) == 128 ? 2 : 1;
                } else {
                    byte b1 = bytes[index + 1];
                    if ((b1 & 0xc0) == 128) {
                        byte b2 = bytes[last];
                        if ((b2 & 0xc0) == 128) {
                            // For example, E2 82 AC gives 0x20AC.
                            int codePoint = b2 ^ 0xfffe1f80 ^ b1 << 6 ^ b << 12;
                            // Below 0x800 is overlong, and 0xD800-0xDFFF are UTF-16 surrogates,
                            // which UTF-8 must not encode.
                            if (codePoint < 2048) {
                                chars[count++] = '\ufffd';
                            } else if (55296 <= codePoint && codePoint < 57344) {
                                chars[count++] = '\ufffd';
                            } else {
                                chars[count++] = (char) codePoint;
                            }
                            index += 3;
                        } else {
                            chars[count++] = '\ufffd';
                            // The lead and its good first continuation are consumed together when
                            // the third byte is bad.
                            index += 2;
                        }
                    } else {
                        chars[count++] = '\ufffd';
                        index++;
                    }
                }
            } else if (b >> 3 == -2) {
                // Four-byte sequence, written as a surrogate pair
                int last = index + 3;
                // The lead matched 11110xxx; consumed counts the bytes this sequence swallows, and
                // the default of two covers a truncated run whose third byte is missing or bad.
                int consumed = 2;
                if (endIndex <= last) {
                    // A truncated sequence emits a single U+FFFD whether it spans one, two or
                    // three bytes.
                    chars[count++] = '\ufffd';
                    int next = index + 1;
                    if (endIndex <= next || (bytes[next] & 0xc0) != 128) {
                        consumed = 1;
                    } else {
                        int third = index + 2;
                        if (endIndex > third && (bytes[third] & 0xc0) == 128) {
                            consumed = 3;
                        }
                    }
                } else {
                    byte b1 = bytes[index + 1];
                    if ((b1 & 0xc0) != 128) {
                        chars[count++] = '\ufffd';
                        consumed = 1;
                    } else {
                        byte b2 = bytes[index + 2];
                        if ((b2 & 0xc0) != 128) {
                            chars[count++] = '\ufffd';
                            consumed = 2;
                        } else {
                            byte b3 = bytes[last];
                            if ((b3 & 0xc0) == 128) {
                                // For example, F0 9F 98 80 gives 0x1F600.
                                int codePoint = b3 ^ 0x381f80 ^ b2 << 6 ^ b1 << 12 ^ b << 18;
                                // Values above 0x10FFFF or inside the surrogate range are
                                // replaced, and values below 0x10000 are overlong and fall to the
                                // final replacement.
                                if (codePoint > 1114111) {
                                    chars[count++] = '\ufffd';
                                } else if (55296 <= codePoint && codePoint < 57344) {
                                    chars[count++] = '\ufffd';
                                } else if (codePoint >= 65536) {
                                    if (codePoint != 65533) {
                                        // Splits into a UTF-16 pair: 0x1F600 becomes high 0xD83D
                                        // ((0x1F600 >>> 10) + 0xD7C0) and low 0xDE00 ((0x1F600 &
                                        // 0x3FF) + 0xDC00).
                                        chars[count++] = (char) ((codePoint >>> 10) + 55232);
                                        chars[count++] = (char) ((codePoint & 0x3ff) + 56320);
                                    } else {
                                        chars[count++] = '\ufffd';
                                    }
                                } else {
                                    chars[count++] = '\ufffd';
                                }
                                consumed = 4;
                            } else {
                                chars[count++] = '\ufffd';
                                consumed = 3;
                            }
                        }
                    }
                }
                index += consumed;
            } else {
                // Stray continuation bytes (0x80-0xBF) and bytes 0xF8-0xFF start no sequence, so
                // each becomes its own U+FFFD.
                chars[count++] = '\ufffd';
                index++;
            }
        }
        // Only the first count chars of the buffer hold output.
        return ByteCodec.charsToString(chars, 0, count);
    }

    // Bit 0 of defaults selects 0 as begin index, bit 1 selects the array length as end index.
    public static String decodeUtf8Optional(byte[] bytes, int beginIndex, int endIndex, int defaults, Object marker) {
        // For example, defaults 3 decodes the whole array whatever bounds were passed, while
        // defaults 0 uses the passed bounds as given.
        if ((defaults & 1) != 0) {
            beginIndex = 0;
        }
        if ((defaults & 2) != 0) {
            endIndex = bytes.length;
        }
        return decodeUtf8(bytes, beginIndex, endIndex);
    }
}
