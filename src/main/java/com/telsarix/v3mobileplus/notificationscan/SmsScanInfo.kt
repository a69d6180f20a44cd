/*
 * Builds scan info for an SMS body through ScanClient, along with the stored privacy EULA
 * agreement state.
 */
package com.telsarix.v3mobileplus.notificationscan

import android.content.Context
import com.telsarix.msgclient.ScanClient
import com.igaworks.dfinery.internal.agreement.AgreementStorage
import com.igaworks.dfinery.internal.model.MsgApiBulkUrl

internal suspend fun smsScanInfo(client: ScanClient, context: Context, requestString: String, pkgName: String) : MsgApiBulkUrl? {
    val isEulaAgreement = AgreementStorage.isPrivacyEulaAgreed(context)
    // Unlike msgScanInfo, the title argument is null here, and requestString takes the content
    // position.
    return client.generateScanInfo(context,null, requestString,null, pkgName, isEulaAgreement)
}
