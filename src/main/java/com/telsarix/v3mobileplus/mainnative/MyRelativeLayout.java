/*
 * A RelativeLayout that scales its canvas by scale about its center before the base onDraw;
 * setScale stores the factor and invalidates. The pivot uses integer division, so width 101 gives
 * x 50.
 */
package com.telsarix.v3mobileplus.mainnative;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MyRelativeLayout extends RelativeLayout {

    public float scale = 1.0f;

    public MyRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScale(float scale) {
        this.scale = scale;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.scale(scale, scale, getWidth() / 2, getHeight() / 2);
        super.onDraw(canvas);
    }
}
