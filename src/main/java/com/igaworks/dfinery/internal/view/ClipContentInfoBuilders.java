/*
 * Static factory that calls the ContentInfo.Builder constructor, passing the clip data and source
 * value through unchanged.
 */
package com.igaworks.dfinery.internal.view;

import android.content.ClipData;
import android.view.ContentInfo;

public abstract class ClipContentInfoBuilders
{
    public static ContentInfo.Builder newBuilder(final ClipData clipData, final int source) {
        return new ContentInfo.Builder(clipData, source);
    }
}
