package com.igaworks.dfinery.internal.orientation;

/**
 * Screen orientation types of in-app messages: 1 portrait, 2 landscape, and the names used in a
 * campaign's orientations list.
 */
public final class OrientationUtils {
    private OrientationUtils() {
    }

    public static String getOrientationName(int orientation) {
        // Any value other than 2, including 0 and unknown codes, counts as portrait.
        return orientation == 2 ? "landscape" : "portrait";
    }

    /** The quoted name as it appears in the stored orientations JSON text. */
    public static String toOrientation(int orientation) {
        // For example, 2 gives "landscape" with its quotes, to match inside JSON text.
        return "\"" + getOrientationName(orientation) + "\"";
    }
}
