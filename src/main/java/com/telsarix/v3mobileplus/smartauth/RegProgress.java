/*
 * Draws a circular progress indicator made of a full background circle, a fill arc proportional to
 * current over max starting at the top, an extra RingDrawable, and the value as large text with a
 * percent sign and a summary string below. setCurrent and setMax clamp the value and post a redraw
 * message to a ProgressHandler. onLayout precomputes an inset rectangle so the stroke stays inside
 * the view, and onDraw switches bounds to that rectangle before drawing. The ring is started and
 * stopped with the view's visibility, and verifyDrawable accepts it so its own invalidations
 * redraw this view.
 */
package com.telsarix.v3mobileplus.smartauth;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.Locale;

import com.telsarix.v3mobileplus.R;

import common.ProgressHandler;
import common.RingDrawable;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class RegProgress extends View {
    private static final int START_ANGLE = -90;
    /**
     * These sizes are in dp and are converted to pixels with dpToPx at each use.
     */
    private static final int RING_WIDTH_DP = 1;
    private static final int STROKE_WIDTH_DP = 3;

    private static final int REDRAW_WHAT = 1000;

    private RingDrawable ring;
    private float maxValue = 20;
    /**
     * The default range is 0 to 20.
     */
    private float currentValue = 0;

    private Paint paint = null;
    private RectF bounds = null;
    float insetLeft = 0;
    float insetTop = 0;
    float insetRight = 0;
    float insetBottom = 0;

    private String valueText = "0";

    private Handler redrawHandler = new ProgressHandler(this);

    public RegProgress(Context context) {
        super(context);
        initPaint();
    }

    public RegProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initPaint();
    }

    public RegProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initPaint();
    }

    private void initPaint() {
        // instantiate objects
        paint = new Paint();

        bounds = new RectF();

        paint.setAntiAlias(true);
        ring = new RingDrawable(getResources().getColor(R.color.v3mp2_clock), dpToPx(RING_WIDTH_DP));
        ring.setCallback(this);
    }

    public void setCurrent(int cur) {
        currentValue = cur;
        // valueText keeps the number as passed, before clamping, so a value above max still shows
        // as given while the arc is drawn full.
        valueText = String.valueOf(cur);

        if (currentValue > maxValue) {
            currentValue = maxValue;
        }

        redrawHandler.sendEmptyMessage(REDRAW_WHAT);
    }

    public void setMax(int max) {
        maxValue = max;

        if (currentValue > maxValue) {
            currentValue = maxValue;
        }

        redrawHandler.sendEmptyMessage(REDRAW_WHAT);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measureHeight = 0;
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        switch (modeHeight) {
            case MeasureSpec.AT_MOST:
                // Under AT_MOST the view takes a fixed 290 px on that axis.
                measureHeight = 290;
                break;
            case MeasureSpec.EXACTLY:
                measureHeight = MeasureSpec.getSize(heightMeasureSpec);
                break;
            case MeasureSpec.UNSPECIFIED:
                measureHeight = heightMeasureSpec;
                break;
        }

        int measureWidth = 0;
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);

        switch (modeWidth) {
            case MeasureSpec.AT_MOST:
                measureWidth = 290;
                break;
            case MeasureSpec.EXACTLY:
                measureWidth = MeasureSpec.getSize(widthMeasureSpec);
                break;
            case MeasureSpec.UNSPECIFIED:
                measureWidth = widthMeasureSpec;
                break;
        }

        setMeasuredDimension(measureWidth, measureHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final float strokeWidth = dpToPx(STROKE_WIDTH_DP);
        bounds.set(0, 0, getWidth(), getHeight());
        // Insetting by half the stroke plus half a pixel keeps the stroke inside the view; for
        // example, 3dp at density 2.0 is a 6 px stroke, so each edge moves in by 3.5 px.
        insetLeft = bounds.left + strokeWidth / 2f + 0.5f;
        insetTop = bounds.top + strokeWidth / 2f + 0.5f;
        insetRight = bounds.right - strokeWidth / 2f - 0.5f;
        insetBottom = bounds.bottom - strokeWidth / 2f - 0.5f;

        // The ring uses the full-size bounds set just above, along with a 21dp value.
        ring.setRingBounds(bounds, dpToPx(21));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Both the drawable and bounds follow the new size, and onLayout later recomputes the
        // inset values from getWidth and getHeight.
        ring.setBounds(0, 0, w, h);

        bounds.set(0, 0, w, h);

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (bounds == null || paint == null) {
            return;
        }

        /** draw progress **/
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dpToPx(STROKE_WIDTH_DP));
        paint.setColor(getResources().getColor(R.color.v3mp2_progress_back));

        // From here on bounds holds the inset rectangle until the next onLayout resets it to the
        // full size.
        bounds.set(insetLeft, insetTop, insetRight, insetBottom);
        canvas.drawArc(bounds, START_ANGLE, 360, false, paint);

        paint.setColor(getResources().getColor(R.color.v3mp2_progress_fill));
        // The fill sweep is 360 times the ratio; for example, current 5 of max 20 draws 90 degrees
        // clockwise from the top.
        canvas.drawArc(bounds, START_ANGLE, 360 * (currentValue / maxValue), false, paint);

        ring.draw(canvas);

        /** draw text **/
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(dpToPx(53));
        paint.setColor(getResources().getColor(R.color.v3mp2_paint_text1));

        // The x offset shrinks as the digit count grows: one digit at 90dp, two at 70dp and three
        // at 40dp, all on a 110dp baseline. A negative value or one above 999 draws no number.
        if (currentValue >= 0 && currentValue <= 9) {
            canvas.drawText(valueText, dpToPx(90), dpToPx(110), paint);
        } else if (currentValue >= 10 && currentValue <= 99) {
            canvas.drawText(valueText, dpToPx(70), dpToPx(110), paint);
        } else if (currentValue >= 100 && currentValue <= 999) {
            canvas.drawText(valueText, dpToPx(40), dpToPx(110), paint);
        }

        paint.setTextSize(dpToPx(25));
        paint.setColor(getResources().getColor(R.color.v3mp2_paint_text1));

        canvas.drawText("%", dpToPx(130), dpToPx(90), paint);

        // The Korean locale draws the summary at 13dp starting at x 50dp; every other language
        // uses 10dp at x 40dp.
        if (Locale.getDefault().getLanguage().equals(Locale.KOREAN.getLanguage())) {
            paint.setTextSize(dpToPx(13));
            paint.setColor(getResources().getColor(R.color.v3mp2_paint_text_summary));
            canvas.drawText(getResources().getString(R.string.progress_text2), dpToPx(50), dpToPx(140), paint);
        } else {
            paint.setTextSize(dpToPx(10));
            paint.setColor(getResources().getColor(R.color.v3mp2_paint_text_summary));
            canvas.drawText(getResources().getString(R.string.progress_text2), dpToPx(40), dpToPx(140), paint);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
        }

        invalidate();

        return super.onTouchEvent(event);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        if (visibility == VISIBLE) {
            // The ring animation runs only while the view is visible.
            ring.start();
        } else {
            ring.stop();
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Accepting the ring lets its invalidations, routed through the callback set in initPaint,
        // redraw this view.
        return who == ring || super.verifyDrawable(who);
    }

    /**
     * For example, 21dp on a density 1.5 screen returns 31.5 px.
     */
    private float dpToPx(int dpValue) {
        int unit = TypedValue.COMPLEX_UNIT_DIP;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return TypedValue.applyDimension(unit, dpValue, metrics);
    }
}
