/*
 * Hands a scan result code and URL to the caller's callback.
 */
package com.telsarix.v3mobileplus.notificationscan

internal fun requestUrlScanCallback(it: (Int, String) -> Unit, res: Int, url: String) {
    it.invoke(res,url)
}
