package com.telsarix.v3mobileplus.interfaces.arsinterface

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.telsarix.v3mobileplus.interoperation.rootchecker.ScanResultSendController
import com.google.gson.Gson
import com.igaworks.dfinery.internal.binding.BindingManager
import com.igaworks.dfinery.internal.binding.BindingRequest
import com.igaworks.dfinery.internal.binding.LicenseCache
import com.igaworks.dfinery.internal.logging.ThreatScanner
import com.igaworks.dfinery.internal.scan2.ScanLogger
import com.igaworks.dfinery.internal.storage.DataAccessFacade
import kotlinx.coroutines.Dispatchers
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
        val request = BindingRequest(customerKey, licenseKey, customerType)
        LicenseCache.INSTANCE.registerLicense(applicationContext, request)
        val profile = DataAccessFacade().getProfile(customerKey)
        // The work reports success on this branch once the coroutine was launched. The
        // launch does not wait, so that result arrives before the send finishes.
        if (ThreatScanner.isEnabled()){
            // When no profile is stored for this customer key, nothing is sent, and the work still
            // fails.
            profile?.let{
                // Collect device data first, then send the serialized scan result
                CoroutineScope(Dispatchers.Default).launch {
                    // Device data is collected before the scan result is built and sent, so the
                    // send sees it.
                    withContext(Dispatchers.Default) {
                        ThreatScanner.collectDeviceData(applicationContext, customerKey)
                    }
                    val scanResultSendController = ScanResultSendController()
                    val jsonString = Gson().toJson(ScanLogger.getInfo(customerKey))
                    scanResultSendController.sendScanInfoFDSToServer(applicationContext, jsonString, it.customerCode, "1")
                }
            }
            return if (profile != null) Result.success() else Result.failure()
        } else {
            BindingManager.getInstance().reportBinding(applicationContext, request)
        }
        return Result.success()
    }
}
