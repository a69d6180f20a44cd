/*
 * Builds reports and hands them to an engine SDK. reportRules turns rule ids into a comma tag and
 * packs package name, version code, device model and JSON client data into a semicolon string. It
 * then queues that string as an engine request, with a priority chosen by the action. report and
 * sendInfo instead build a semicolon message of model, cleaned parameter and client name, and send
 * it with the app's four-part version through AHLOHAClient.
 */
package com.telsarix.v3mobileplus.utils

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.telsarix.enginesdk.AHLOHAClient
import com.telsarix.enginesdk.EngineRequest
import com.telsarix.enginesdk.RemoteDetectionAdapter
import com.telsarix.enginesdk.SDKManager
import com.telsarix.v3mobileplus.interoperation.ClientData
import com.google.gson.GsonBuilder
import common.AppLogger
import common.OpenPassSettings

class AHNLOHAUtil {

    enum class MPL_FEATURE_TYPE {
        AV,
        RC,
        RA,
        TA,
        DI,
        IS,
        AS;
    }

    fun reportRules(ctx: Context, ruleId: ArrayList<Int>, action: String, clientData: ClientData) {
        val stringBuilder = StringBuilder()
        // Every id gets a trailing comma, so [3, 7] gives "3,7," and an empty list gives an empty
        // tag.
        ruleId.forEach {
            stringBuilder.append(it)
            stringBuilder.append(",")
        }
        val tag = stringBuilder.toString()
        val clientJson = GsonBuilder().k().e().D(clientData)
        var data = ""
        try {
            // If looking up the app's own package fails, data stays empty and the request is still
            // built and sent.
            val packageInfo = ctx.packageManager.getPackageInfo(ctx.packageName, 0)
            data = ctx.packageName + ";" +
                    packageInfo.versionCode + ";" +
                    android.os.Build.MODEL + ";" +
                    clientJson
        } catch (e: PackageManager.NameNotFoundException) {
            data = ""
        }

        // "risk" actions are reported with priority 1, everything else with 2
        val priority = if (action == "risk") {
            1
        } else {
            2
        }
        val engineRequest = EngineRequest.Builder()
            .setCode(1025)
            .setPriority(priority)
            .setData(data)
            .setTag(tag)
            .build()

        SDKManager.getInstance().scanWithEngine(engineRequest)
    }

    fun report(ctx: Context, category: Int, level: Int, param: String) {
        sendInfo(ctx, category, level, param, "com.telsarix.v3mobileplus")
    }

    /**
     * Unlike in reportRules, this package lookup is not inside a try, so a NameNotFoundException
     * reaches the caller.
     */
    fun sendInfo(ctx: Context, category: Int, level: Int, param: String = "", client: String = "com.telsarix.v3mobileplus") {
        val packageInfo = ctx.packageManager.getPackageInfo(ctx.packageName, 0)

        var truncated_param = ""
        if (param.isNotEmpty()) {
            // Quotes and slashes are removed before the cap, so the cap counts the cleaned text,
            // and anything over 150 characters keeps only its first 150.
            truncated_param = param.replace("\"", "").replace("/", "")
            if (truncated_param.length >= 150) {
                truncated_param = truncated_param.substring(0, 150)
            }
        }

        // Example: model "X1", param "a/b" and client "c" give "X1;ab;c".
        val message = "${Build.MODEL};${truncated_param};${client}"
        val semVer = packageInfo.versionName.split(".")
        // status 1 selects the full platform key, otherwise the initial key is used
        val platform_key = if (OpenPassSettings.getInstance().getStatus(ctx) == 1) {
            "PLATFORM-KEY-PLACEHOLDER".replace("-", "")
        } else {
            "INITIAL-KEY-PLACEHOLDER"
        }

        val msg =
            RemoteDetectionAdapter.Builder()
                .setCategory(category)
                .setMessage(message)
                .setLevel(level)
                .setKey(platform_key)
                .setFlags(50331788)
                .setVersion(semVer[0].toInt(), semVer[1].toInt(), semVer[2].toInt(), semVer[3].toInt())
                .build()

        try {
            // Only the send call is guarded: the callback logs the returned code, and any
            // exception thrown by send is ignored.
            AHLOHAClient.send(msg) { code ->
                AppLogger.d("AVMPL", "APP1053 - $code")
            }
        } catch (e: Exception) { }

    }
}
