/*
 * Adapts the engine updater's callbacks to an UpdateResultCallback for the callback-based
 * startEngineUpdate. Every status is forwarded as progress. Success, failure and cancel each clear
 * EngineUpdateManager.engineUpdating and then call onFinished(0), which resumes that function's
 * suspension. Success with status -3017 restarts the engine first, and a cancel with status 0
 * reports engine versions. Unlike ContinuationUpdateListener, every final path passes on 0.
 */
package com.telsarix.v3mobileplus.interoperation.engineupdate

import com.telsarix.enginesdk.update.LicenseInfo
import com.telsarix.enginesdk.update.UpdateCallback
import com.telsarix.v3mobileplus.interoperation.engineupdate.EngineUpdateManager.UpdateResultCallback
import com.telsarix.v3mobileplus.mainwebview.V3MPApplication
import com.igaworks.dfinery.internal.antivirus2.AntivirusHelper
import com.igaworks.dfinery.internal.engine.EngineVersionReporter
import com.igaworks.dfinery.internal.logging.Logger2

class UpdateStatusListener(
    private val callback: UpdateResultCallback
) : UpdateCallback {
    override fun onStatus(status: Int, phase: Int, averageSpeed: Int, elapsedTime: Int, packageState: Int, additionalInfo: Int) {
        callback.onProgress(status)
    }

    override fun onSuccess(status: Int, result: LicenseInfo) {
        val context = V3MPApplication.getInstance().applicationContext
        if (status == -3017) {
            AntivirusHelper.restartEngine(context)
        }
        Logger2.info("AVMPL", "APP1009 - $status")
        // The flag is cleared before onFinished, so the caller's callback runs with no update
        // marked in progress.
        EngineUpdateManager.engineUpdating.set(false)
        callback.onFinished(0)
    }

    override fun onFailure(status: Int, result: LicenseInfo) {
        EngineUpdateManager.engineUpdating.set(false)
        callback.onFinished(0)
    }

    override fun onCancel(status: Int, result: LicenseInfo) {
        Logger2.info("AVMPL", "APP1009 - $status")
        if (status == 0) {
            EngineVersionReporter.getInstance().reportEngineVersions()
        }
        EngineUpdateManager.engineUpdating.set(false)
        callback.onFinished(0)
    }
}
