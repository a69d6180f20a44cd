/*
 * An image view that loads an animated vector drawable from its srcCompat or android:src attribute
 * and replays it over and over. The constructor reads the resource id, creates the drawable, and
 * registers a callback that restarts it after each end while the view is visible. It then installs
 * the drawable as the image. The constructor itself never calls start on the drawable.
 */
package com.telsarix.v3mobileplus.qrcode.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.R;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.vectordrawable.graphics.drawable.Animatable2Compat;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AvdRepeatImageView extends AppCompatImageView {

    /**
     * This is null when no positive resource id was found or when create could not build an
     * animated vector from it. The restart path checks for null before using it.
     */
    public AnimatedVectorDrawableCompat animatedDrawable;

    public AvdRepeatImageView(@NotNull Context context, @Nullable AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }

    /**
     * Bit 2 of mask drops the attribute set, and bit 4 forces defStyleAttr to 0. The two-argument
     * constructor passes 4, so it keeps its attributes and uses style 0.
     */
    public AvdRepeatImageView(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public AvdRepeatImageView(@NotNull Context context, @Nullable AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        Intrinsics.checkNotNullParameter(context, "context");
        // The AppCompatImageView styleable is read so that the same src attributes as a plain
        // image view apply. The array is recycled in the finally block even if a lookup throws.
        TypedArray attributes = context.obtainStyledAttributes(attributeSet, R.styleable.AppCompatImageView);
        Intrinsics.checkNotNullExpressionValue(attributes, "obtainStyledAttributes(...)");
        int resourceId;
        try {
            // srcCompat is tried first, with android:src as the
            // fallback; -1 means the attribute was not set.
            resourceId = attributes.getResourceId(R.styleable.AppCompatImageView_srcCompat, -1);
            if (resourceId < 0) {
                resourceId = attributes.getResourceId(R.styleable.AppCompatImageView_android_src, -1);
            }
        } finally {
            attributes.recycle();
        }
        // An id of zero is treated like an unset attribute, so only a positive id replaces the
        // image.
        if (resourceId > 0) {
            this.animatedDrawable = AnimatedVectorDrawableCompat.create(context, resourceId);
            AnimatedVectorDrawableCompat avdCompat = this.animatedDrawable;
            if (avdCompat != null) {
                avdCompat.registerAnimationCallback(
                        new Animatable2Compat.AnimationCallback() {

                            // This restarts whatever drawable the view holds when the posted task
                            // runs, so a drawable cleared in the meantime is skipped by the null
                            // check.
                            public static final void restart(AvdRepeatImageView avdRepeatImageView) {
                                AnimatedVectorDrawableCompat avdCompat2 = avdRepeatImageView.animatedDrawable;
                                if (avdCompat2 != null) {
                                    avdCompat2.start();
                                }
                            }

                            @Override // androidx.vectordrawable.graphics.drawable.Animatable2Compat.AnimationCallback
                            public void onAnimationEnd(Drawable drawable) {
                                super.onAnimationEnd(drawable);
                                // A hidden or gone view stops looping after the
                                // current run. Restarting is posted rather than done inside the
                                // end callback.
                                if (AvdRepeatImageView.this.getVisibility() == View.VISIBLE) {
                                    AvdRepeatImageView.this.post(
                                            () -> restart(AvdRepeatImageView.this));
                                }
                            }
                        });
            }
            // This may pass null when create failed, which clears any image the superclass loaded
            // from the same attribute.
            setImageDrawable(this.animatedDrawable);
        }
    }
}
