/*
 * Static helper that assigns the given MIME type array directly to an EditorInfo's
 * contentMimeTypes field.
 */
package com.igaworks.dfinery.internal.inputmethod;

import android.view.inputmethod.EditorInfo;

public abstract class EditorInfoUtil {
    public static void setContentMimeTypes(EditorInfo info, String[] contentMimeTypes) {
        info.contentMimeTypes = contentMimeTypes;
    }
}
