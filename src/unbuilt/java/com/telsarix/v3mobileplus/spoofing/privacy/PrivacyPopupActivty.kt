/*
 * Shows a privacy consent popup whose agree button is enabled only while the checkbox is checked.
 * Tapping agree disables that button and sends one tag, EulaPrivAgree=Y, through
 * PushAgreementHandler, with an AgreementListener as the callback. The listener's a shows a toast
 * and closes the popup. Its b and c both open CommonDialogActivity with key_is_agree set to true
 * and then close the popup. Every path out ends in the overridden finish, so the caller always
 * receives RESULT_OK.
 */
package com.telsarix.v3mobileplus.spoofing.privacy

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
import com.telsarix.v3mobileplus.component.CommonDialogActivity
import com.telsarix.v3mobileplus.gcm.PushAgreementHandler
import com.telsarix.v3mobileplus.gcm.PushData
import com.telsarix.v3mobileplus.initialize.eulapushsetting.EulaPushSettingDetailActivity
import com.igaworks.dfinery.internal.m3.a_2
import com.igaworks.dfinery.internal.n2.g

class PrivacyPopupActivty : AppCompatActivity() {

    /**
     * Holds the popup it was created for and finishes that popup from each of its three callbacks.
     */
    class AgreementListener(private val activity: PrivacyPopupActivty) :
            g {

        override fun a() {
            Toast.makeText(activity, "", Toast.LENGTH_SHORT).show()
            activity.finish()
        }

        override fun b() {
            activity.startActivity(Intent(activity, CommonDialogActivity::class.java).apply {
                putExtra("key_is_agree", true)
            })
            activity.finish()
        }

        /**
         * Behaves exactly like b and does not use msg.
         */
        override fun c(msg: String) {
            activity.startActivity(Intent(activity, CommonDialogActivity::class.java).apply {
                putExtra("key_is_agree", true)
            })
            activity.finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_popup)

        findViewById<ImageView>(R.id.bnt_close).setOnClickListener {
            onCloseClicked(this, it)
        }
        findViewById<CheckBox>(R.id.privacy_check).setOnClickListener {
            onCheckChanged(this, it)
        }
        findViewById<TextView>(R.id.privacy_detail).apply {
            text = ""
            setOnClickListener {
                onDetailClicked(this@PrivacyPopupActivty, it)
            }
        }
        findViewById<Button>(R.id.privacy_agree).setOnClickListener {
            onAgreeClicked(this, it)
        }
    }

    /**
     * Close, back and agree all produce the same RESULT_OK, so the caller cannot tell them apart
     * by result code.
     */
    override fun finish() {
        setResult(RESULT_OK)
        super.finish()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The toast appears only when a_2.e(this) returns false. finish runs either way.
        if (!a_2.e(this)) {
            Toast.makeText(this, "", Toast.LENGTH_SHORT)
                .show()
        }
        finish()
    }

    private fun onCloseClicked(activity: PrivacyPopupActivty, view: View) {
        Toast.makeText(activity, "", Toast.LENGTH_SHORT).show()
        activity.finish()
    }

    /**
     * The agree button's enabled state mirrors the checkbox on each tap. Its starting state comes
     * from the layout.
     */
    private fun onCheckChanged(activity: PrivacyPopupActivty, view: View) {
        activity.findViewById<Button>(R.id.privacy_agree).let {
            (view as CheckBox).isChecked.also { checked ->
                it.isEnabled = checked
            }
        }
    }

    private fun onDetailClicked(activity: PrivacyPopupActivty, view: View) {
        Intent(activity, EulaPushSettingDetailActivity::class.java).apply {
            // Passes the title as a string resource id and the contents key as the text "06".
            putExtra("EXTRA_KEY_TITLE", R.string.VMP_EULA_CHK05)
            putExtra("EXTRA_KEY_CONTENTS", "06")
            activity.startActivity(this)
        }
    }

    private fun onAgreeClicked(activity: PrivacyPopupActivty, view: View) {
        // Disabled before sending, so repeated taps cannot send again while the request runs. Only
        // the checkbox handler enables it again.
        view.isEnabled = false
        val tagList = mutableListOf<PushData>()
        tagList.add(PushData("EulaPrivAgree", "Y"))
        PushAgreementHandler().sendPushAgreement(activity, tagList, AgreementListener(activity))
    }
}
