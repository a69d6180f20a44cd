/*
 * Asks the consent controller for the server-side third-party consent state and returns true only
 * when it reports 1.
 */
package com.telsarix.v3mobileplus.interoperation.deviceinfo

import android.content.Context
import com.telsarix.v3mobileplus.spoofing.thirdagree.ThirdPartyConsentController

class ThirdPartyAgreeCheck(
    private val context: Context
) {

    suspend fun execute(): Boolean {
        return ThirdPartyConsentController.checkThirdPartyAgreeForWithServer(context) == 1
    }
}
