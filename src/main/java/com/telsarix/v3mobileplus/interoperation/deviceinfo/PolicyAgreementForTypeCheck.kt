/*
 * Picks a consent check by option. Option 1 delegates to the manager. Option 2 checks the entry
 * name's local consent, the server-side third-party consent and the EULA. Option 3 checks only the
 * EULA and the server consent. Each path either replies with a JSON "ret" or queues a device info
 * and opens the consent screen. Any other option does nothing.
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

class PolicyAgreementForTypeCheck(
    private val option: Int,
    private val manager: DeviceInfoManager,
    private val context: Context,
    private val pkgName: String
) {

    suspend fun execute() {
        when (option) {
            1 -> checkPolicyAgreementForDfineryOnly()
            2 -> checkPolicyAgreementForAll()
            3 -> checkPolicyAgreementForThirdPartyOnly()
        }
    }

    private suspend fun checkPolicyAgreementForDfineryOnly() {
        manager.checkPolicyAgreement(context, pkgName)
    }

    private suspend fun checkPolicyAgreementForAll() {
        // A started key alone does not answer here. It gives ret 0 only if the server also reports
        // 1. Otherwise the code falls through to the entry-name checks.
        if (BindingManager.getInstance().isStartedKey(pkgName, 1)) {
            if (ThirdPartyConsentController.checkThirdPartyAgreeForWithServer(context) == 1) {
                replyOk()
                return
            }
        }

        val code = BindingManager.getInstance().getEntryName(pkgName, 1)
        if (code == null || code.length <= 0) {
            replyFail()
            return
        }

        // Both failing branches open the consent screen with type 2. Reaching replyOk needs local
        // consent for "2", a server result of 1 and the EULA.
        if (!ThirdPartyConsentController.isAgreed(
                code,
                "2"
            )
        ) {
            launchConsent(2, code)
            return
        }

        if (ThirdPartyConsentController.checkThirdPartyAgreeForWithServer(context) != 1 ||
            !AgreementStorage.isPrivacyEulaAgreed(context)
        ) {
            launchConsent(2, code)
            return
        }

        replyOk()
    }

    private suspend fun checkPolicyAgreementForThirdPartyOnly() {
        // The EULA is checked first, so the server is only queried once the EULA is agreed. The
        // fallback launch uses type 3 and no code.
        if (AgreementStorage.isPrivacyEulaAgreed(context) &&
            ThirdPartyConsentController.checkThirdPartyAgreeForWithServer(context) == 1
        ) {
            replyOk()
            return
        }
        launchConsent(3, null)
    }

    private fun replyOk() {
        val root = JSONObject()
        root.put("ret", 0)
        AppInterfaceService.sendResponse(root.toString())
    }

    private fun replyFail() {
        val root = JSONObject()
        root.put("ret", -1)
        AppInterfaceService.sendResponse(root.toString())
    }

    // Queues a fresh device info and opens the consent screen; "code" is only sent when known.
    private suspend fun launchConsent(type: Int, code: String?) {
        // The device info is queued before the activity starts, so it is already in pendingInfos
        // when the screen opens.
        val di = manager.generateDeviceInfo(context, null, "notallagree").apply {
            clientType = 1
        }
        manager.pendingInfos.offer(di)

        val intent = Intent(context, TermsConsentForDeviceInfoActivity::class.java)
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .putExtra("from", 4)
        code?.let { intent.putExtra("code", it) }
        intent.putExtra("type", type)
        context.startActivity(intent)
    }
}
