/*
 * Forwards a leakage scan to ScanClient with a fixed 1 after appType, returning the result cast to
 * a nullable LeakageScanRequest.
 */
package com.telsarix.v3mobileplus.notificationscan

import com.telsarix.msgclient.LeakageScanRequest
import com.telsarix.msgclient.ScanClient

/*
    - timeout 은 초 단위로 받아 밀리초로 변환하여 전달
 */
suspend fun leakageScanBlock(client: ScanClient, email: String, baseTime: Long, licenseKey: String, clientInfo: String, appType: Int, startMillis: Long, order: Int, timeout: Int): LeakageScanRequest? {
    // For example, 30 becomes 30000L; the Long literal keeps the product in Long.
    val scanInfo = client.scanLeakage(email, baseTime, licenseKey, clientInfo, appType, 1, startMillis, order, timeout * 1000L) as LeakageScanRequest?
    return scanInfo
}
