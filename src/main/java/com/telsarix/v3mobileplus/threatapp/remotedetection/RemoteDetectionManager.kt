/*
 * Keeps app-wide mutable collections and two @Keep data types for remote detection records and
 * excluded packages; getDescription turns type codes 19 and 20 into localized strings.
 */
package com.telsarix.v3mobileplus.threatapp.remotedetection

import android.content.Context

import androidx.annotation.Keep

import com.telsarix.v3mobileplus.R

object RemoteDetectionManager {
    var list: ArrayList<Any> = arrayListOf()
    var entryMap: HashMap<Any, Any> = hashMapOf()

    @Keep
    data class RemoteDetectionData(
        val appName: String,
        val pkgName: String,
        var serviceStatus: Int,
        val serviceEventTime: Long?
    )

    /**
     * Returns an empty string for any type other than 19 or 20.
     */
    fun getDescription(context: Context, type: Int): String {
        return when (type) {
            19 -> {
                context.getString(R.string.THRTAPP_REMT_DES_DES02)
            }
            20 -> {
                context.getString(R.string.THRTAPP_REMT_DES_DES03)
            }
            else -> ""
        }
    }


    @Keep
    data class RemoteExclusionPkg(val pkg: ArrayList<String>)
}
