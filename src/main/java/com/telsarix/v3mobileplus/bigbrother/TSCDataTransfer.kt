/*
 * Sends one behavior-detection report: the string is compressed with bzipping, encrypted using the
 * config's date and iv, Base64-encoded, wrapped in JSON and passed to sending. If any step returns
 * null, the report is dropped without notice, and the batch overload does nothing.
 */
package com.telsarix.v3mobileplus.bigbrother

import android.content.Context

import com.google.gson.Gson

class TSCDataTransfer: DataTransfer() {
    override suspend fun reporting(context: Context, v: String, config: TransferConfig) {
        // The cast throws ClassCastException when the config is not a TSCConfig.
        config as TSCConfig
        val url = config.url + "/behavior-detection"
        val date = config.date
        val iv = config.iv

        val compressed = bzipping(v)?: return

        val encrypted = encrypting(date, iv, compressed) ?: return
        val body = b64(encrypted) ?: return

        val headers = HashMap<String, String>()
        headers["Content-Type"] = "application/json"

        val data = Gson().toJson(TSCData(date, iv.repeat(8), body))

        sending(context, data, url, headers)
    }

    override suspend fun reporting(
        context: Context,
        encodings: ArrayList<String>,
        config: TransferConfig,
        multitype: Int
    ) {
        // tsc does not support batch reporting.
    }
}
