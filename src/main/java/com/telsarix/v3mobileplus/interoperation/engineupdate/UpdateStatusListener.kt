package com.telsarix.v3mobileplus.interoperation.engineupdate

import com.telsarix.enginesdk.update.LicenseInfo
import com.telsarix.enginesdk.update.UpdateCallback
import com.telsarix.v3mobileplus.interoperation.engineupdate.EngineUpdateManager.UpdateResultCallback
import com.telsarix.v3mobileplus.mainwebview.V3MPApplication
import com.igaworks.dfinery.internal.antivirus2.AntivirusHelper
import com.igaworks.dfinery.internal.engine.EngineVersionReporter
import com.igaworks.dfinery.internal.logging.Logger2

/**
 * Reports an update to an UpdateResultCallback; every terminal event clears engineUpdating and
 * reports 0, whatever happened.
 */
class UpdateStatusListener(
    private val callback: UpdateResultCallback
) : UpdateCallback {
    /**
     * Only the first status value is passed on as progress.
     */
    override fun onStatus(i1: Int, i2: Int, i3: Int, i4: Int, i5: Int, i6: Int) {
        callback.onProgress(i1)
    }

    override fun onSuccess(i1: Int, result: LicenseInfo) {
        val context = V3MPApplication.getInstance().applicationContext
        // -3017 on success calls for an engine restart so the new engine gets loaded.
        if (i1 == -3017) {
            AntivirusHelper.restartEngine(context)
        }
        Logger2.info("AVMPL", "APP1009 - $i1")
        EngineUpdateManager.engineUpdating.set(false)
        callback.onFinished(0)
    }

    override fun onFailure(i1: Int, result: LicenseInfo) {
        EngineUpdateManager.engineUpdating.set(false)
        callback.onFinished(0)
    }

    override fun onCancel(i1: Int, result: LicenseInfo) {
        Logger2.info("AVMPL", "APP1009 - $i1")
        // Engine versions are reported only on a cancel with code 0.
        if (i1 == 0) {
            EngineVersionReporter.getInstance().reportEngineVersions()
        }
        EngineUpdateManager.engineUpdating.set(false)
        callback.onFinished(0)
    }
}
