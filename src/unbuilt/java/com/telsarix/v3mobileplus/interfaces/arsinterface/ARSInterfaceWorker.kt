package com.telsarix.v3mobileplus.interfaces.arsinterface

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.telsarix.v3mobileplus.interoperation.rootchecker.ScanResultSendController
import com.google.gson.Gson
import com.igaworks.dfinery.internal.binding.a_2
import com.igaworks.dfinery.internal.binding.g
import com.igaworks.dfinery.internal.binding.i
import com.igaworks.dfinery.internal.storage.l
import com.igaworks.dfinery.internal.ne.v0
import com.igaworks.dfinery.internal.logging.f
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * @param appContext The application [Context]
 * @param workerParams Parameters to setup the internal state of this worker
 */

class ARSInterfaceWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : Worker(appContext, workerParams) {

    override fun doWork(): Result {
        // A missing key turns into the text "null" rather than null, because toString is applied
        // to a nullable String.
        val customerKey = inputData.getString("customerKey").toString()
        // When the input carries no customerType, 3 is used.
        val customerType = inputData.getInt("customerType", 3)
        val licenseKey = inputData.getString("licenseKey").toString()
        val request = i(customerKey, licenseKey, customerType)
        a_2.l(applicationContext, request)
        val profile = l().q(customerKey)
        // The work reports failure on this branch even though the coroutine was launched. The
        // launch does not wait, so that result arrives before the send finishes.
        if (f.c()){
            // When no profile is stored for this customer key, nothing is sent, and the work still
            // fails.
            profile?.let{
                // Collect device data first, then send the serialized scan result
                CoroutineScope(v0.a()).launch {
                    // Device data is collected before the scan result is built and sent, so the
                    // send sees it.
                    withContext(v0.a()) {
                        f.b(applicationContext, customerKey)
                    }
                    val scanResultSendController = ScanResultSendController()
                    val jsonString = Gson().toJson(com.igaworks.dfinery.internal.r2.a_2.b(customerKey))
                    scanResultSendController.sendScanResult(applicationContext, jsonString, it.customerCode, "1")
                }
            }
            return Result.failure()
        } else {
            g.p().u(applicationContext, request)
        }
        return Result.success()
    }
}
