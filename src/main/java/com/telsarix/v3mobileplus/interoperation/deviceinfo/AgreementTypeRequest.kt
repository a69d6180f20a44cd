/*
 * Decides whether a calling package has the consents its requested option needs. It then either
 * posts a result code at once or queues a "notallagree" device info record and opens the terms
 * consent screen. invokeSuspend reads the binding entry name and the stored privacy EULA flag
 * once, then hands them to one handler for option 1, 2 or 3. Options 2 and 3 also need a
 * server-side third-party check. Results leave as JSON through AppInterfaceService.
 */
package com.telsarix.v3mobileplus.interoperation.deviceinfo

import android.content.Context
import com.telsarix.v3mobileplus.interfaces.AppInterfaceService
import com.telsarix.v3mobileplus.privacy.CollaborationViewType
import com.telsarix.v3mobileplus.spoofing.thirdagree.ThirdPartyConsentController
import com.igaworks.dfinery.internal.agreement.AgreementStorage
import com.igaworks.dfinery.internal.binding.BindingManager
import org.json.JSONObject

class AgreementTypeRequest(private val pkgName: String, private val context: Context, private val option: Int, private val showCollaborationView: Boolean, private val manager: DeviceInfoManager) {
    suspend fun invokeSuspend() {
        val identifier = BindingManager.getInstance().getEntryName(pkgName, 1)
        val thirdPartyInfoOnly = AgreementStorage.isPrivacyEulaAgreed(context)
        // An option other than 1, 2 or 3 matches no branch, so nothing is posted and no consent
        // screen starts.
        when (option) {
            1 -> {
                this.handleCustomer(pkgName, identifier, thirdPartyInfoOnly, context, showCollaborationView, manager)
            }
            2 -> {
                this.handleCustomerAndKcb(pkgName, identifier, thirdPartyInfoOnly, context, showCollaborationView, manager)
            }
            3 -> {
                this.handleKcb(thirdPartyInfoOnly, context, manager, pkgName)
            }
        }
    }

    private suspend fun handleCustomer(pkgName: String, identifier: String?, thirdPartyInfoOnly: Boolean, context: Context, showCollaborationView: Boolean, manager: DeviceInfoManager) {
        // A started binding key posts 0 before identifier or consent checks run.
        if (BindingManager.getInstance().isStartedKey(pkgName, 1)) {
            sendResult(0)
        } else if (identifier.isNullOrEmpty()) {
            sendResult(-2)
        } else if (!ThirdPartyConsentController.isAgreed(identifier, "2") || !thirdPartyInfoOnly) {
            offerNotAgreeResult(manager, context)
            manager.startTermsConsentActivity(context, 1, identifier, if (showCollaborationView) CollaborationViewType.BI else CollaborationViewType.NONE, pkgName)
        } else {
            sendResult(0)
        }
    }

    private suspend fun handleCustomerAndKcb(pkgName: String, identifier: String?, thirdPartyInfoOnly: Boolean, context: Context, showCollaborationView: Boolean, manager: DeviceInfoManager) {
        if (BindingManager.getInstance().isStartedKey(pkgName, 1)) {
            sendResult(0)
        } else if (identifier.isNullOrEmpty()) {
            sendResult(-2)
        } else if (!ThirdPartyConsentController.isAgreed(identifier, "2") || !thirdPartyInfoOnly || !isThirdPartyAgreed(context)) {
            offerNotAgreeResult(manager, context)
            manager.startTermsConsentActivity(context, 2, identifier, if (showCollaborationView) CollaborationViewType.BI else CollaborationViewType.NONE, pkgName)
        } else {
            sendResult(0)
        }
    }

    private suspend fun handleKcb(thirdPartyInfoOnly: Boolean, context: Context, manager: DeviceInfoManager, pkgName: String) {
        // No binding or identifier check is made here, and the consent screen gets a null
        // identifier.
        if (thirdPartyInfoOnly && isThirdPartyAgreed(context)) {
            sendResult(0)
        } else {
            offerNotAgreeResult(manager, context)
            manager.startTermsConsentActivity(context, 3, null, CollaborationViewType.NONE, pkgName)
        }
    }

    private suspend fun isThirdPartyAgreed(context: Context): Boolean {
        // Any server answer other than 1 counts as not agreed.
        return ThirdPartyConsentController.checkThirdPartyAgreeForWithServer(context) == 1
    }

    // Reports the result code to the calling app
    private fun sendResult(resultCode: Int) {
        val result = JSONObject()
        // For example, an empty identifier posts {"ret":-2}, while 0 covers both a started key and
        // fully agreed consents.
        result.put("ret", resultCode)
        AppInterfaceService.postResult(result.toString())
    }

    private suspend fun offerNotAgreeResult(manager: DeviceInfoManager, context: Context) {
        val deviceInfo = manager.generateDeviceInfo(context, null, "notallagree")
        // clientType 1 is set before the record is offered; the offer's return value is ignored.
        deviceInfo.clientType = 1
        manager.pendingInfos.offer(deviceInfo)
    }

}
