/*
 * Turns the engine updater's final callbacks into the Int that resumes the coroutine in
 * startEngineUpdate(context, record), which stores it in record.attempts. Success and failure
 * resume with -1, and cancel resumes with 0. Every final path clears
 * EngineUpdateManager.engineUpdating. A success with status -3017 first restarts the engine, and a
 * cancel with status 0 reports engine versions. Progress reports are ignored.
 */
package com.telsarix.v3mobileplus.interoperation.engineupdate

import com.telsarix.enginesdk.update.LicenseInfo
import com.telsarix.enginesdk.update.UpdateCallback
import com.telsarix.v3mobileplus.mainwebview.V3MPApplication
import com.igaworks.dfinery.internal.antivirus2.AntivirusHelper
import com.igaworks.dfinery.internal.engine.EngineVersionReporter
import com.igaworks.dfinery.internal.logging.Logger2
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class ContinuationUpdateListener(
    private val cont: Continuation<Int>
) : UpdateCallback {
    override fun onStatus(status: Int, phase: Int, averageSpeed: Int, elapsedTime: Int, packageState: Int, additionalInfo: Int) {

    }

    override fun onSuccess(status: Int, result: LicenseInfo) {
        val context = V3MPApplication.getInstance().applicationContext
        if (status == -3017) {
            AntivirusHelper.restartEngine(context)
        }
        Logger2.info("AVMPL", "APP1009 - $status")
        cont.resume(-1)
        EngineUpdateManager.engineUpdating.set(false)
    }

    override fun onFailure(status: Int, result: LicenseInfo) {
        EngineUpdateManager.engineUpdating.set(false)
        Logger2.info("AVMPL", "APP1009 - , cancel $status")
        cont.resume(-1)
    }

    override fun onCancel(status: Int, result: LicenseInfo) {
        Logger2.info("AVMPL", "APP1009 - $status")
        if (status == 0) {
            EngineVersionReporter.getInstance().reportEngineVersions()
        }
        EngineUpdateManager.engineUpdating.set(false)
        // A resume value of 0 matches what startEngineUpdate records for a deferred or busy case.
        cont.resume(0)
    }
}
