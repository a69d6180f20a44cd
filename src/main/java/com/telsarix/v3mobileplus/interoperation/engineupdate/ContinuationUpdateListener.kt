package com.telsarix.v3mobileplus.interoperation.engineupdate

import com.telsarix.enginesdk.update.LicenseInfo
import com.telsarix.enginesdk.update.UpdateCallback
import com.telsarix.v3mobileplus.mainwebview.V3MPApplication
import com.igaworks.dfinery.internal.antivirus2.AntivirusHelper
import com.igaworks.dfinery.internal.engine.EngineVersionReporter
import com.igaworks.dfinery.internal.logging.Logger2
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Resumes startEngineUpdate's coroutine once per terminal event; onStatus is ignored.
 */
class ContinuationUpdateListener(
    private val cont: Continuation<Int>
) : UpdateCallback {
    override fun onStatus(i1: Int, i2: Int, i3: Int, i4: Int, i5: Int, i6: Int) {

    }

    override fun onSuccess(i1: Int, result: LicenseInfo) {
        val context = V3MPApplication.getInstance().applicationContext
        if (i1 == -3017) {
            AntivirusHelper.restartEngine(context)
        }
        Logger2.info("AVMPL", "APP1009 - $i1")
        // Success resumes with -1 like failure, so callers cannot tell them apart; only cancel
        // yields 0.
        cont.resume(-1)
        // The flag is cleared after resuming, so resumed code may still briefly see an update as
        // running.
        EngineUpdateManager.engineUpdating.set(false)
    }

    override fun onFailure(i1: Int, result: LicenseInfo) {
        EngineUpdateManager.engineUpdating.set(false)
        Logger2.info("AVMPL", "APP1009 - , cancel $i1")
        cont.resume(-1)
    }

    override fun onCancel(i1: Int, result: LicenseInfo) {
        Logger2.info("AVMPL", "APP1009 - $i1")
        if (i1 == 0) {
            EngineVersionReporter.getInstance().reportEngineVersions()
        }
        EngineUpdateManager.engineUpdating.set(false)
        cont.resume(0)
    }
}
