/*
 * Resumes the installEngine suspension in checkLicenseAuth with the SDK's install error code. On 0
 * it first initializes the engine and clears engineChanged, so a later check skips reinstalling
 * unless that flag is set again.
 */
package com.telsarix.v3mobileplus.interoperation.engineupdate

import android.content.Context
import com.telsarix.enginesdk.ResultCallback
import com.igaworks.dfinery.internal.antivirus2.AntivirusHelper
import com.igaworks.dfinery.internal.antivirus2.AntivirusScanManager
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class EngineInstallCallback(
    private val context: Context,
    private val cont: Continuation<Int>
) : ResultCallback {
    override fun onResult(installErrorCode: Int) {
        if (installErrorCode == 0) {
            AntivirusHelper.initEngine(context)
            AntivirusScanManager.getInstance().engineChanged = false
        }
        cont.resume(installErrorCode)
    }

}
