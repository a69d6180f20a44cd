/*
 * Custom view that draws a clock-style progress disc. A ring in the clock color surrounds a
 * lighter inner disc, and a clock-colored wedge covers that disc, shrinking as the current value
 * nears the maximum. setCurrent and setMax clamp current to max and then post a redraw message to
 * a ClockHandler instead of drawing directly. onSizeChanged keeps bounds equal to the full view
 * size, and onDraw takes the circle radius from the width only.
 */
package com.telsarix.v3mobileplus.smartauth;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.telsarix.v3mobileplus.R;

import common.ClockHandler;

public class ClockProgress extends View {
    private static final int REDRAW_WHAT = 1000;

    /**
     * The default range is 0 to 20, and neither setter leaves current above max.
     */
    private int max = 20;
    private int current = 0;

    private Paint paint = null;
    private RectF bounds = null;

    private Handler redrawHandler = new ClockHandler(this);

    public ClockProgress(Context context) {
        super(context);
        initPaint();
    }

    public ClockProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public ClockProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        // instantiate objects
        paint = new Paint();

        bounds = new RectF();
    }

    public void setCurrent(int cur) {
        current = cur;

        if (current > max) {
            current = max;
        }

        // The redraw is requested through the handler message REDRAW_WHAT rather than by an
        // immediate invalidate.
        redrawHandler.sendEmptyMessage(REDRAW_WHAT);
    }

    public void setMax(int max) {
        this.max = max;

        // Lowering max below current pulls current down as well; for example, current 15 followed
        // by setMax(10) leaves current at 10.
        if (current > this.max) {
            current = this.max;
        }

        redrawHandler.sendEmptyMessage(REDRAW_WHAT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measureHeight = 0;
        int measureWidth = 0;
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        switch (modeHeight) {
            case MeasureSpec.UNSPECIFIED:
                measureHeight = heightMeasureSpec;
                break;
            case MeasureSpec.AT_MOST:
                // Under AT_MOST the view takes a fixed 160 px on that axis.
                measureHeight = 160;
                break;
            case MeasureSpec.EXACTLY:
                measureHeight = MeasureSpec.getSize(heightMeasureSpec);
                break;
        }

        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        switch (modeWidth) {
            case MeasureSpec.UNSPECIFIED:
                measureWidth = widthMeasureSpec;
                break;
            case MeasureSpec.AT_MOST:
                measureWidth = 160;
                break;
            case MeasureSpec.EXACTLY:
                measureWidth = MeasureSpec.getSize(widthMeasureSpec);
                break;
        }

        setMeasuredDimension(measureWidth, measureHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        bounds.set(0, 0, w, h);

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bounds == null || paint == null) {
            return;
        }

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.v3mp2_clock));
        // The radius comes from the width alone, so the discs line up with the view and the arc
        // only when width and height match.
        float radius = bounds.width() / 2;
        canvas.drawCircle(bounds.width()/2, bounds.height()/2, bounds.width() / 2, paint);

        paint.setColor(getResources().getColor(R.color.v3mp2_clock_foreground));
        // The inner disc at 85 percent of the radius leaves an outer band in the clock color.
        canvas.drawCircle(bounds.width()/2, bounds.height()/2, radius * 0.85f, paint);

        paint.setColor(getResources().getColor(R.color.v3mp2_clock));
        // The sweep is the part of the range still left, drawn clockwise from the top at -90
        // degrees. With max 20 and current 5 it is 360 - 90 = 270 degrees, and current equal to
        // max gives 0, which leaves the inner disc uncovered.
        float sweepAngle = 360.0f - current * 360.0f / max;
        canvas.drawArc(bounds, -90, sweepAngle, true, paint);
    }
}
