package com.talnobex.components.thpagent.agent;

public class Utils {

    /**
     * Converts a given integer representing the trustlet/tui version
     * into a string.
     * @param taVersion the integer representing the version
     * @return the String representation of the version
     */
    public static String versionToString(int taVersion) {
        // The high 16 bits hold the major number and the low 16 bits the minor, so 0x00020005
        // gives "2.5"; the mask keeps major non-negative when the top bit is set.
        final int major = (taVersion >> 16) & 0x0000FFFF;
        final int minor = taVersion & 0x0000FFFF;
        return String.format("%d.%d", major, minor);
    }

    /**
     * Returns a more complex representation than {@link Utils#versionToString}
     * of the given version that shows also the raw hexadecimal representation
     * @param taVersion the integer representing the version
     * @return the String representation of the version
     */
    public static String versionToStringLong(int taVersion) {
        // For 0x00020005 this yields "2.5 (0x00020005)".
        return String.format("%s (0x%08x)", Utils.versionToString(taVersion), taVersion);
    }

    private Utils() {

    }
}
