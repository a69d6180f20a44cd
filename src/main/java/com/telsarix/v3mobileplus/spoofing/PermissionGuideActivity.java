/*
 * Shows a short guide screen that closes itself. A main-thread handler calls finish five seconds
 * after creation, and the close button or the toggle area can close it sooner. When the intent has
 * extras, the title and guide text are filled in with the permission string and the animated
 * toggle is hidden. Without extras, the toggle area fades in instead. Every close path goes
 * through the overridden finish, so each one gets the same exit animation.
 */
package com.telsarix.v3mobileplus.spoofing;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telsarix.v3mobileplus.R;
import com.airbnb.lottie.LottieAnimationView;
import kotlin.jvm.internal.Intrinsics;

public final class PermissionGuideActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_guide);

        // 5000L is the delay in milliseconds before the screen closes on its own; the handler uses
        // the main looper, so finish runs on the UI thread.
        new Handler(Looper.getMainLooper()).postDelayed(() -> finishDelayed(PermissionGuideActivity.this), 5000L);
        if (
            null != getIntent() && null != getIntent().getExtras()
        ) {
            // The permission string defaults to empty when the extra is missing, which leaves an
            // empty gap in the formatted message.
            String permissions = String.valueOf(getIntent() != null && getIntent().getExtras() != null ? getIntent().getExtras().getString("permissions", "") : null);
            ((TextView) findViewById(R.id.title)).setText(getString(R.string.COM_PMS_TTL04));
            TextView guideText = (TextView) findViewById(R.id.bi_text);
            String format = getString(R.string.COM_PMS_TXT06);
            Intrinsics.checkNotNullExpressionValue(format, "getString(...)");
            // The format string takes the permission string as its single argument.
            String guideMessage = String.format(format, permissions);
            Intrinsics.checkNotNullExpressionValue(guideMessage, "format(...)");
            guideText.setText(guideMessage);
            ((LottieAnimationView) findViewById(R.id.toggle)).setVisibility(View.GONE);

        } else {
            View toggleLayout = findViewById(R.id.layout_toggle);
            // Fades the toggle area from fully transparent to opaque over 300 ms.
            Animation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
            fadeInAnimation.setDuration(300L);
            toggleLayout.setAnimation(fadeInAnimation);
        }

        ((ImageView) findViewById(R.id.bnt_close)).setOnClickListener(v -> finishOnCloseClick(PermissionGuideActivity.this, v));

        findViewById(R.id.layout_toggle).setOnClickListener(v -> finishOnToggleClick(PermissionGuideActivity.this, v));
    }

    @Override
    public void finish() {
        super.finish();
        // Applied right after super.finish, so the exit uses these animations instead of the
        // default transition.
        overridePendingTransition(R.anim.fab_in, R.anim.fab_out);
    }

    //region { // Java Lambda callback
    public static final void finishDelayed(PermissionGuideActivity thiz) {
        thiz.finish();
    }

    public static final void finishOnCloseClick(PermissionGuideActivity thiz, View v) {
        thiz.finish();
    }

    public static final void finishOnToggleClick(PermissionGuideActivity thiz, View v) {
        thiz.finish();
    }
    //endregion}
}
