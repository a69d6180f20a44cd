/*
 * Reuses the warning screen and its binding, adding only an icon drawable that shows at once when
 * the view exists.
 */
package com.igaworks.dfinery.internal.b4;

import android.graphics.drawable.Drawable;

/** QR caution screen: the scanned address is suspicious; the icon shows the check's category. */
public class QRCautionFragment extends QRWarningFragment {
    /** Icon of the category. */
    public void setIcon(Drawable icon) {
        this.icon = icon;
        bind();
    }
}
