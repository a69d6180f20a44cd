/*
 * Answers a consent query for a package with a JSON "ret" reply or by opening the consent screen.
 * A started key gets ret 0, and so does an entry name with consent for "2" and the privacy EULA. A
 * missing or empty entry name gets ret -1. In every other case no reply is sent here. Instead, a
 * "notallagree" device info is queued on the manager and the consent activity starts with the
 * entry name.
 */
package com.telsarix.v3mobileplus.interoperation.deviceinfo

import android.content.Context
import android.content.Intent
import com.telsarix.v3mobileplus.interfaces.AppInterfaceService
import com.telsarix.v3mobileplus.privacy.TermsConsentForDeviceInfoActivity
import com.telsarix.v3mobileplus.spoofing.thirdagree.ThirdPartyConsentController
import com.igaworks.dfinery.internal.agreement.AgreementStorage
import com.igaworks.dfinery.internal.binding.BindingManager
import org.json.JSONObject

class PolicyAgreementCheck(
    private val pkgName: String,
    private val context: Context,
    private val manager: DeviceInfoManager
) {

    suspend fun execute() {
        // This check runs first, so a started key answers 0 without looking up the entry name or
        // any consent.
        if (BindingManager.getInstance().isStartedKey(pkgName, 1)) {
            val root = JSONObject()
            root.put("ret", 0)
            AppInterfaceService.sendResponse(root.toString())
            return
        }

        val code = BindingManager.getInstance().getEntryName(pkgName, 1)
        if (code == null || code.length <= 0) {
            val root = JSONObject()
            root.put("ret", -1)
            AppInterfaceService.sendResponse(root.toString())
            return
        }

        if (ThirdPartyConsentController.isAgreed(code, "2") &&
            AgreementStorage.isPrivacyEulaAgreed(context)
        ) {
            val root = JSONObject()
            root.put("ret", 0)
            AppInterfaceService.sendResponse(root.toString())
            return
        }

        val di = manager.generateDeviceInfo(context, null, "notallagree").apply {
            clientType = 1
        }
        manager.pendingInfos.offer(di)

        val intent = Intent(context, TermsConsentForDeviceInfoActivity::class.java)
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .putExtra("from", 4)
            .putExtra("code", code)
            .putExtra("type", 1)
        context.startActivity(intent)
    }
}
