/*
 * Casts an object to ImageDecoder.OnHeaderDecodedListener. Any other type throws
 * ClassCastException, and null is returned as null.
 */
package com.igaworks.dfinery.internal.placeholder;

import android.graphics.ImageDecoder;

public abstract class ImageDecoderListeners {
    public static ImageDecoder.OnHeaderDecodedListener toHeaderListener(Object obj) {
        return (ImageDecoder.OnHeaderDecodedListener) obj;
    }
}
