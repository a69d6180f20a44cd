/*
 * Wraps the platform ShortcutInfo.Builder constructor, returning a fresh builder for the given
 * context and shortcut id.
 */
package com.igaworks.dfinery.internal.placeholder2;

import android.content.Context;
import android.content.pm.ShortcutInfo;

public abstract class ShortcutBuilders {

    public static ShortcutInfo.Builder createShortcutBuilder(Context context, String shortcutName) {
        return new ShortcutInfo.Builder(context, shortcutName);
    }

}
