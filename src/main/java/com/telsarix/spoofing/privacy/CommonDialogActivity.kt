/*
 * Shows a fixed warning message in a screen that cannot be closed by touching outside it; the
 * boolean extra KEY_IS_AGREE picks one of two titles, and the single button closes the screen.
 */
package com.telsarix.spoofing.privacy

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.telsarix.v3mobileplus.R

class CommonDialogActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFinishOnTouchOutside(false)    // 팝업영역 밖 터치시 닫기 차단
        setContentView(R.layout.layout_warning_dialog_with_title)

        // A missing extra reads as false, so a caller that omits it gets the TTL02 title.
        val isAgree = intent.getBooleanExtra(KEY_IS_AGREE, false)

        val textTitle = findViewById<TextView>(R.id.text_title)
        val textContents = findViewById<TextView>(R.id.text_contents)
        textContents.text = getString(R.string.TERMS_ALERT_TXT01)

        if (isAgree) {
            textTitle.text = getString(R.string.TERMS_ALERT_TTL01)
        } else {
            textTitle.text = getString(R.string.TERMS_ALERT_TTL02)
        }

        val btnCheck = findViewById<Button>(R.id.btn_left)
        btnCheck.setOnClickListener { onCloseClicked(it) }
    }

    private fun onCloseClicked(view: View?) {
        finish()
    }

    companion object {
        /**
         * PrivacyPopupActivty's agreement callback always sets this extra to true, which selects
         * the TTL01 title.
         */
        const val KEY_IS_AGREE = "key_is_agree"
    }
}
