package common;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * The turning ring around the registration gauge: a quarter arc of the given colour and stroke
 * width that goes round once a second while started. The ring lies inside the bounds it is given,
 * pulled in by the given inset.
 */
public class RingDrawable extends Drawable implements Animatable, Runnable {
    private static final long FRAME_MS = 16;
    /**
     * 360 * 16 / 1000 = 5.76 degrees per frame, one turn per 1000 ms. Late frames slow the turn;
     * none are skipped.
     */
    private static final float DEGREES_PER_FRAME = 360f * FRAME_MS / 1000f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringBounds = new RectF();
    private float angle = 0;
    private boolean running = false;

    public RingDrawable(int color, float strokeWidth) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
    }

    public void setRingBounds(RectF bounds, float inset) {
        // The inset is taken from every side: 100x100 bounds with inset 10 give an 80x80 ring.
        // Until this is called the ring is empty and nothing is drawn.
        ringBounds.set(bounds.left + inset, bounds.top + inset, bounds.right - inset, bounds.bottom - inset);
    }

    @Override
    public void draw(Canvas canvas) {
        // A 90-degree arc starting at the current angle.
        canvas.drawArc(ringBounds, angle, 90, false, paint);
    }

    @Override
    public void run() {
        // The modulo keeps the angle within [0, 360).
        angle = (angle + DEGREES_PER_FRAME) % 360;
        invalidateSelf();
        // A run after stop() still draws one step but does not reschedule.
        if (running) {
            scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_MS);
        }
    }

    @Override
    public void start() {
        // A second start() does not schedule a second frame loop.
        if (!running) {
            running = true;
            scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_MS);
        }
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(this);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because the arc covers only part of the bounds.
        return PixelFormat.TRANSLUCENT;
    }
}
