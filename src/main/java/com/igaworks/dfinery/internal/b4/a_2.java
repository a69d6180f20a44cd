package com.igaworks.dfinery.internal.b4;

import android.graphics.drawable.Drawable;

/** QR caution screen: the scanned address is suspicious; the icon shows the check's category. */
public class a_2 extends d {
    /** Icon of the category. */
    public void c(Drawable icon) {
        // Only the icon is set here; the field and bind come from the parent screen.
        this.icon = icon;
        bind();
    }
}
