/*
 * A custom view that can fill itself with a color and draws a circle whose radius is driven by a
 * ValueAnimator. The view listens to its own animator. Each update copies the animated int into
 * radius and invalidates, and onDraw paints the circle at centerX, centerY with a red paint. The
 * animator is created with no values, so radius stays 0 until values are set and the animator
 * runs. The lifecycle callbacks only perform their null checks.
 */
package com.telsarix.v3mobileplus.qrcode.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.core.content.ContextCompat;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CircleCoverView extends View implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {
    public int centerX;
    public int centerY;
    /**
     * Holds a color resource id, not a color value. -1 means no background fill, and onDraw only
     * fills when the value is 0 or more.
     */
    public int color;
    public Paint mPaint;
    public DisplayMetrics metrics;
    /**
     * The circle radius in pixels, replaced by the animator's current value on each update.
     */
    public int radius;
    public ValueAnimator valueAnimator;

    public CircleCoverView(@NotNull Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
        Intrinsics.checkNotNullParameter(context, "context");
        initialize(context);
    }

    public CircleCoverView(@NotNull Context context, @Nullable AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        Intrinsics.checkNotNullParameter(context, "context");
        initialize(context);
    }

    public final void initialize(Context context) {
        Paint paint = new Paint();
        paint.setColor(ContextCompat.getColor(context, android.R.color.holo_red_dark));
        this.mPaint = paint;
        this.metrics = context.getResources().getDisplayMetrics();
        this.radius = 0;
        this.centerX = 0;
        this.centerY = 0;
        // The animator starts with no values. Once values such as setIntValues(0, 200) are
        // supplied and the animator is started, updates step radius from 0 to 200.
        ValueAnimator anim = ValueAnimator.ofInt();
        anim.addUpdateListener(this);
        anim.addListener(this);
        this.valueAnimator = anim;
        this.color = -1;
    }

    @Override // android.animation.Animator.AnimatorListener
    public void onAnimationCancel(Animator animator) {
        Intrinsics.checkNotNullParameter(animator, "animation");
    }

    @Override // android.animation.Animator.AnimatorListener
    public void onAnimationEnd(Animator animator) {
        Intrinsics.checkNotNullParameter(animator, "animation");
    }

    @Override // android.animation.Animator.AnimatorListener
    public void onAnimationRepeat(Animator animator) {
        Intrinsics.checkNotNullParameter(animator, "animation");
    }

    @Override // android.animation.Animator.AnimatorListener
    public void onAnimationStart(Animator animator) {
        Intrinsics.checkNotNullParameter(animator, "animation");
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public void onAnimationUpdate(ValueAnimator animation) {
        Intrinsics.checkNotNullParameter(animation, "animation");
        Object animatedValue = animation.getAnimatedValue();
        // The value is cast to Integer, which matches the int animator made in initialize. A null
        // value keeps the previous radius but still triggers a redraw.
        if (animatedValue != null) {
            this.radius = (Integer) animatedValue;
        }
        invalidate();
    }

    @Override // android.view.View
    public void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        super.onDraw(canvas);
        // A non-negative value is resolved as a color resource through ContextCompat and painted
        // over the whole canvas before the circle is drawn.
        if (this.color >= 0) {
            canvas.drawColor(ContextCompat.getColor(getContext(), this.color));
        }
        Paint paint = this.mPaint;
        // Both constructors assign mPaint through initialize, so this throw is reached only if the
        // public field was later set to null.
        if (paint == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mPaint");
            paint = null;
        }
        // centerX and centerY stay 0 unless they are assigned from outside, so by default the
        // circle grows from the top-left corner.
        canvas.drawCircle(this.centerX, this.centerY, this.radius, paint);
    }
}
