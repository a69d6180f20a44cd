package kr.co.cymetor.utils;

/** Hex text and byte arrays (APDUs, AIDs). */
public final class BinaryUtil {
    /**
     * Upper-case digits, indexed by a nibble value from 0 to 15.
     */
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private BinaryUtil() {
    }

    /**
     * A null array gives null here. The ranged overload below reads the array without a null
     * check.
     */
    public static String toHexString(byte[] bytes) {
        return bytes == null ? null : toHexString(bytes, 0, bytes.length);
    }

    /** One byte as two upper-case hex digits. */
    public static String toHexString(byte b) {
        return toHexString(new byte[] {b}, 0, 1);
    }

    /** len bytes from offset as upper-case hex. */
    public static String toHexString(byte[] bytes, int offset, int len) {
        char[] text = new char[len * 2];
        for (int i = 0; i < len; i++) {
            // & 0xFF makes the byte unsigned: (byte) 0xA4 is -92, becomes 164, and gives "A" then
            // "4".
            int v = bytes[offset + i] & 0xFF;
            text[i * 2] = HEX[v >>> 4];
            text[i * 2 + 1] = HEX[v & 0x0F];
        }
        return new String(text);
    }

    /** "00A4040C" -> {0x00, 0xA4, 0x04, 0x0C}; spaces are ignored. */
    public static byte[] parseHexString(String hex) {
        // Only spaces are dropped. A tab or newline stays in the text and makes parseInt throw.
        String s = hex.replace(" ", "");
        if (s.length() % 2 != 0) {
            throw new IllegalArgumentException("odd number of hex digits: " + hex);
        }
        byte[] bytes = new byte[s.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Each pair is read in base 16. A pair that is not hex throws NumberFormatException.
            bytes[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }
}
