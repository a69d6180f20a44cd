/*
 * Static factory that starts a new ContentInfo.Builder initialized from an existing ContentInfo
 * instance.
 */
package com.igaworks.dfinery.internal.view;

import android.view.ContentInfo;

public abstract class ContentInfoBuilders
{
    public static ContentInfo.Builder builderFrom(final ContentInfo contentInfo) {
        return new ContentInfo.Builder(contentInfo);
    }
}
