/*
 * Guide screen that explains the permissions. It closes itself 5 seconds after creation, or sooner
 * on a tap on the close button or the toggle layout. When launched with extras, it fills in a
 * title and a text built from the "permissions" extra and hides the toggle animation. Without
 * extras, it gives the toggle layout a fade-in instead. Every exit goes through the overridden
 * finish, which applies the slide transition.
 */
package com.telsarix.spoofing

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.telsarix.v3mobileplus.R
import com.airbnb.lottie.LottieAnimationView

/**
 * 권한 요청 안내 화면
 */
@Suppress("PrivatePropertyName")
class PermissionGuideActivity : AppCompatActivity() {

    /**
     * 일정 시간 후 화면 종료한다.
     */
    private fun finishAfterDelay()
    {
        // Closes right away when called. The delay comes from the postDelayed call in onCreate.
        finish()
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onCloseClicked(v: View) {
        finish()
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onLayoutToggleClicked(v: View) {
        finish()
    }

    /**
     * 화면 이동 애니메이션 처리
     */
    override fun finish() {
        super.finish();
        // Set after super.finish so the custom exit animation replaces the default one for the
        // timer, button and toggle exits alike.
        overridePendingTransition(R.anim.fab_in, R.anim.fab_out);
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_permission_guide)

        // Fires on the main looper after 5000 ms no matter what the user has done by then.
        Handler(Looper.getMainLooper()).postDelayed(Runnable { finishAfterDelay() }, 5000)

        if(getIntent() != null && getIntent().getExtras() != null)
        {
            val permissions_text = getIntent().getExtras()?.getString("permissions", "").toString()

            findViewById<TextView>(androidx.media.R.id.title).setText(getString(R.string.COM_PMS_TTL04))
            // The permissions text is inserted into the COM_PMS_TXT06 format string as its
            // argument.
            findViewById<TextView>(R.id.bi_text).setText(String.format(getString(R.string.COM_PMS_TXT06), permissions_text))

            findViewById<LottieAnimationView>(R.id.toggle).setVisibility(View.GONE);
        }
        else {
            val root_layout = findViewById<View>(R.id.layout_toggle);
            // Opacity goes from 0 to 1 over 300 ms.
            val animation: Animation = AlphaAnimation(0.0f, 1.0f)
            animation.duration = 300
            root_layout.animation = animation
        }

        val vscView = findViewById<View>(R.id.bnt_close) as ImageView
        vscView.setOnClickListener { v -> onCloseClicked(v) }

        // This is the same layout_toggle view used in the fade branch, so tapping it anywhere
        // closes the screen.
        val toView = findViewById<View>(R.id.layout_toggle) as View
        toView.setOnClickListener { v -> onLayoutToggleClicked(v) }

    }

}
