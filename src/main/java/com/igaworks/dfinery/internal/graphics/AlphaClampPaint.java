package com.igaworks.dfinery.internal.graphics;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.LocaleList;

import androidx.core.math.MathUtils;

/**
 * Extended {@link android.graphics.Paint} that
 * <ul>
 * <li>clamps alpha from 0 to 255</li>
 * <li>disables to set textLocales</li>
 * </ul>
 */
public class AlphaClampPaint extends Paint {

    /**
     * @see android.graphics.Paint#Paint()
     */
    public AlphaClampPaint() {
        super();
    }

    /**
     * @see android.graphics.Paint#Paint(int)
     */
    public AlphaClampPaint(int flags) {
        super(flags);
    }

    /**
     * Sets alpha after adjusting the value between 0 and 255 inclusive
     */
    @Override
    public void setAlpha(int a) {
        // Below API 30 the alpha is written into the top byte of the color, leaving the RGB bits
        // as they were.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            int color = getColor();
            // Example: a of 300 becomes 255, so color 0x80112233 turns into 0xFF112233.
            setColor((MathUtils.clamp(a, 0, 255) << 24) | (color & 0x00FFFFFF));
        } else {
            // From API 30 the platform setter is used, still given the clamped value.
            super.setAlpha(MathUtils.clamp(a, 0, 255));
        }
    }

    /**
     * Does nothing; text locales are never applied to this paint.
     */
    @Override
    public void setTextLocales(LocaleList locales) {
        // no-op
    }

    /**
     * Creates a paint with the given transfer mode.
     */
    public AlphaClampPaint(PorterDuff.Mode mode) {
        super();
        // The transfer mode is applied right after construction, so the paint is never used
        // without it.
        setXfermode(new PorterDuffXfermode(mode));
    }

    /**
     * Creates a paint with the given flags and transfer mode.
     */
    public AlphaClampPaint(int flags, PorterDuff.Mode mode) {
        super(flags);
        setXfermode(new PorterDuffXfermode(mode));
    }
}
