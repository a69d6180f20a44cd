/*
 * Runs a privacy-consent popup. The agree button is enabled only while the consent checkbox is
 * ticked. Pressing it sends one agreement item through PushAgreementHandler. The nested
 * AgreementResultCallback then either closes the popup with a toast or opens CommonDialogActivity
 * and closes it. A detail link opens EulaPushSettingDetailActivity with a title resource id and a
 * contents code. Every exit goes through the overridden finish, so the caller always receives
 * RESULT_OK.
 */
package com.telsarix.spoofing.privacy

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.telsarix.v3mobileplus.R
import com.telsarix.v3mobileplus.gcm.PushAgreementHandler
import com.telsarix.v3mobileplus.gcm.PushData
import com.telsarix.v3mobileplus.initialize.eulapushsetting.EulaPushSettingDetailActivity

import java.util.ArrayList

import o.EulaPrefs
import o.PushAgreementCallback

class PrivacyPopupActivty : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_popup)

        // 닫기 버튼
        val btnClose = findViewById<ImageView>(R.id.bnt_close)
        btnClose.setOnClickListener { onCloseClicked(it) }

        // 개인정보 수집 및 이용 동의 안내 체크박스
        val chkBox = findViewById<CheckBox>(R.id.privacy_check)
        chkBox.setOnClickListener { onPrivacyCheckChanged(it) }

        // 개인정보 수집 및 이용 동의 안내 상세정보 > 상세
        val txtDetail = findViewById<TextView>(R.id.privacy_detail)
        txtDetail.text = ""
        txtDetail.setOnClickListener { onDetailClicked(it) }

        // 동의 버튼
        val btnAgree = findViewById<Button>(R.id.privacy_agree)
        btnAgree.setOnClickListener { onAgreeClicked(it) }
    }

    private fun onCloseClicked(view: View?) {
        Toast.makeText(this, "", Toast.LENGTH_SHORT).show()
        finish()
    }

    private fun onPrivacyCheckChanged(view: View) {
        // The button is looked up again on each click rather than kept in a field.
        val btnAgree = findViewById<Button>(R.id.privacy_agree)
        val checkBox = view as CheckBox

        // The checked state after the click decides this, so unticking the box disables agreeing
        // again.
        btnAgree.isEnabled = checkBox.isChecked
    }

    private fun onDetailClicked(view: View?) {
        val intent = Intent(this, EulaPushSettingDetailActivity::class.java)
        intent.putExtra("EXTRA_KEY_TITLE", R.string.VMP_EULA_CHK05)
        intent.putExtra("EXTRA_KEY_CONTENTS", "06")
        startActivity(intent)
    }

    private fun onAgreeClicked(view: View) {
        // Disabled at once so further taps cannot start a second request. Every callback outcome
        // finishes the activity, so nothing re-enables it.
        view.isEnabled = false
        val listParams: MutableList<PushData> = ArrayList()
        listParams.add(PushData("EulaPrivAgree", "Y"))
        // The result arrives through AgreementResultCallback, which holds this activity so it can
        // show toasts and finish it.
        PushAgreementHandler().requestAgreement(this, listParams, AgreementResultCallback(this))
    }

    override fun finish() {
        // Set just before super.finish, so closing, back and every callback path all report
        // RESULT_OK.
        setResult(RESULT_OK)
        super.finish()
    }

    override fun onBackPressed() {
        super.onBackPressed()

        // The toast appears only when EulaPrefs reports no stored agreement.
        if (!EulaPrefs.isPrivacyAgreed(this)) {
            Toast.makeText(this, "", Toast.LENGTH_SHORT).show()
        }
        finish()
    }

    /**
     * Maps the request outcomes onto the popup: success shows a toast and closes it, and both
     * failure kinds start CommonDialogActivity before closing it.
     */
    class AgreementResultCallback(private val activity: PrivacyPopupActivty) : PushAgreementCallback {
        override fun onSuccess() {
            Toast.makeText(activity, "", Toast.LENGTH_SHORT).show()
            activity.finish()
        }

        override fun onAgreementError() {
            val intent = Intent(activity, CommonDialogActivity::class.java)
            intent.putExtra(CommonDialogActivity.KEY_IS_AGREE, true)
            activity.startActivity(intent)
            activity.finish()
        }

        override fun onAgreementFailed(msg: String) {
            // Handled the same way as onAgreementError: the dialog is started first, then this
            // popup finishes.
            val intent = Intent(activity, CommonDialogActivity::class.java)
            intent.putExtra(CommonDialogActivity.KEY_IS_AGREE, true)
            activity.startActivity(intent)
            activity.finish()
        }
    }
}
