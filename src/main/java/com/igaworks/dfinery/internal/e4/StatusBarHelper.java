/*
 * Static helpers only: one sets a window's status bar colour and icon contrast, and the other
 * looks up a category drawable by its resource name.
 */
package com.igaworks.dfinery.internal.e4;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Window;

import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;

import com.telsarix.v3mobileplus.R;

/** Status-bar colouring and the icon of a URL-check category. */
public final class StatusBarHelper {
    private StatusBarHelper() {
    }

    /** Paints the status bar; lightBackground asks for dark icons on it. */
    @SuppressWarnings("deprecation")
    public static void setStatusBarColor(Window window, int color, boolean lightBackground) {
        window.setStatusBarColor(color);
        WindowCompat.getInsetsController(window, window.getDecorView()).setAppearanceLightStatusBars(lightBackground);
    }

    /** Icon of the check's detail category (icon_msg_category_N), the general caution icon if none. */
    public static Drawable getCategoryIcon(Context context, int category) {
        // getIdentifier gives 0 when no drawable has that name; e.g. category 7 without
        // icon_msg_category_7 falls back to icon_qr_caution.
        int res = context.getResources().getIdentifier("icon_msg_category_" + category, "drawable", context.getPackageName());
        return ContextCompat.getDrawable(context, res != 0 ? res : R.drawable.icon_qr_caution);
    }
}
