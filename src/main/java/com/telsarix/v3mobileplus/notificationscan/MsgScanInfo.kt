/*
 * Builds scan info for a notification's title and content through ScanClient, along with the
 * stored privacy EULA agreement state.
 */
package com.telsarix.v3mobileplus.notificationscan

import android.content.Context
import com.telsarix.msgclient.ScanClient
import com.igaworks.dfinery.internal.agreement.AgreementStorage
import com.igaworks.dfinery.internal.model.MsgApiBulkUrl

internal suspend fun msgScanInfo(client: ScanClient, context: Context, msgTitle: String, scanContent: String, pkgName: String) : MsgApiBulkUrl? {
    // Read on every call, so a changed agreement applies from the next scan.
    val isEulaAgreement = AgreementStorage.isPrivacyEulaAgreed(context)
    return client.generateScanInfo(context,msgTitle, scanContent,null, pkgName, isEulaAgreement)
}
