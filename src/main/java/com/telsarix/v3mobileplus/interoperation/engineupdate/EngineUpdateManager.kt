/*
 * Coordinates license authentication and engine updates as suspend functions that wrap the SDK's
 * callback APIs with suspendCoroutine. handleEngineUpdateJob runs on Dispatchers.Default and calls
 * checkLicenseAuth. That check may install a changed engine, accept an unexpired stored auth, or
 * authenticate through requestEngineUpdate. Depending on the code, the job then starts an update
 * or reports the result. Two AtomicBooleans keep license checks and updates from overlapping, and
 * the listener classes clear them. Updates that the SDK answers with -3 are queued and replayed by
 * handleEngineUpdateResult after each report.
 */
package com.telsarix.v3mobileplus.interoperation.engineupdate

import android.content.Context
import com.telsarix.database.entity.AuthData
import com.telsarix.enginesdk.SDKManager
import com.telsarix.enginesdk.EngineUpdater
import com.telsarix.enginesdk.update.AuthParams
import com.telsarix.enginesdk.update.UpdateConfig
import com.telsarix.v3mobileplus.interoperation.InterOperationManager
import com.telsarix.v3mobileplus.mainwebview.V3MPApplication
import com.igaworks.dfinery.internal.antivirus.PackageNameResolver
import com.igaworks.dfinery.internal.antivirus2.AntivirusHelper
import com.igaworks.dfinery.internal.antivirus2.AntivirusScanManager
import com.igaworks.dfinery.internal.engine.EngineRecord
import com.igaworks.dfinery.internal.engine.EngineVersionReporter
import com.igaworks.dfinery.internal.engine.SingletonFlag
import com.igaworks.dfinery.internal.logging.Logger2
import kotlinx.coroutines.Dispatchers
import com.igaworks.dfinery.internal.storage.DataAccessFacade
import java.util.Calendar
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlinx.coroutines.withContext
import kotlin.coroutines.suspendCoroutine

/**
 * A singleton, so its flags and queues are shared by every caller and by the callback classes that
 * write to them.
 */
object EngineUpdateManager {
    private val TAG = EngineUpdateManager::class.java.simpleName
    private const val ENGINE_UPDATE_PRIORITY = 3
    /**
     * Set by checkLicenseAuth through compareAndSet and cleared by AuthRequestCallback,
     * requestEngineUpdate's synchronous-failure path, or the early returns below.
     */
    internal val licenseCheckInProgress = AtomicBoolean(false)
    /**
     * Used only inside handleEngineUpdateJob, where each call offers one record and immediately
     * polls one.
     */
    private val pendingUpdates = ConcurrentLinkedQueue<EngineRecord>()
    /**
     * Filled when engine.update returns -3 and drained by handleEngineUpdateResult.
     */
    private val deferredUpdates = ConcurrentLinkedQueue<EngineRecord>()
    /**
     * Taken with compareAndSet by both startEngineUpdate overloads and released by the update
     * listeners, cancelEngineUpdate and the error paths.
     */
    internal val engineUpdating = AtomicBoolean(false)
    fun isEngineUpdating(): Boolean = engineUpdating.get()

    // MARK: - Flag-Based Update Control

    fun isUpdateAllowed(): Boolean = SingletonFlag.getInstance().isFlagSet

    // MARK: - Job Handling

    suspend fun checkLicenseAuth(context: Context, record: EngineRecord?): Int {
        // If another check already holds the flag, this clears it and returns 2 without checking
        // anything.
        if (!licenseCheckInProgress.compareAndSet(false, true)) {
            licenseCheckInProgress.set(false)
            return 2
        }

        if (record == null) {
            licenseCheckInProgress.set(false)
            return 2
        }

        // A record.timeout of 3 short-circuits to 52 before any engine or storage access.
        if (record.timeout == 3) {
            return 52
        }

        val vendor = AntivirusScanManager.getInstance()
        // A changed engine is installed here only while the scanner is idle; otherwise the
        // stored-auth path below runs.
        val engineDownloadAvailable = vendor.engineChanged && vendor.isIdle


        if (engineDownloadAvailable) {
            // install the changed engine first, skipping the stored-auth check
            return suspendCoroutine<Int> { cont ->
                SDKManager.getInstance().installEngine(EngineInstallCallback(context, cont))
            }.let { engineInstallResult ->
                return if (engineInstallResult == 0) {
                    // Install code 0 goes straight to authentication, so the caller sees the auth
                    // result rather than the install code.
                    requestEngineUpdate(
                        context,
                        record.label,
                        record.url
                    )
                } else {
                    // Any nonzero install code becomes the check result and is matched against the
                    // update codes in handleEngineUpdateJob.
                    engineInstallResult
                }
            }
        }
        val dataStorage = DataAccessFacade()
        val authCount = dataStorage.getAuthCount(record.label)
        val now = System.currentTimeMillis()

        // A nonzero stored value later than the current epoch millis counts as valid auth: it
        // returns 52 and writes 52 into record.timeout.
        if (authCount != 0L && authCount > now) {
            Logger2.info("AVMPL", "APP1008 - 1, (0)")
            record.timeout = 52
            licenseCheckInProgress.set(false)
            return 52
        }
        // Otherwise any stored entry for this label is removed before authenticating again.
        dataStorage.deleteAuthData(record.label)
        return requestEngineUpdate(
            context,
            record.label,
            record.url
        )
    }

    /**
     * Dispatches on the license-check code. Codes 51–54 and 2000–2002 start an update with the
     * polled record. Any other code marks attempts as -1 and reports the record. Exceptions are
     * logged with a fixed code and go no further.
     */
    suspend fun handleEngineUpdateJob(aContext: Context, aEngineUpdateInfo: EngineRecord?) {
        withContext(Dispatchers.Default) {
            if (aEngineUpdateInfo == null) {
                Logger2.info("AVMPL", "APP1008 - -1")
                return@withContext
            }

            try {
                pendingUpdates.offer(aEngineUpdateInfo)
                val targetRecord = pendingUpdates.poll()
                val resultCode = checkLicenseAuth(aContext, targetRecord)

                when (resultCode) {
                    51, 52, 53, 54, 2000, 2001, 2002 -> startEngineUpdate(aContext, targetRecord!!)
                    else -> {
                        // handleEngineUpdateResult copies this -1 onto every deferred record it
                        // replays.
                        aEngineUpdateInfo.attempts = -1
                        handleEngineUpdateResult(aContext, aEngineUpdateInfo)
                    }
                }

            } catch (e: Exception) {
                Logger2.info("AVMPL", "APP1008 - -11")
            }
        }
    }

    /**
     * Reports the record to InterOperationManager as event 3 with its url and timeout. It then
     * replays each deferred record carrying this record's attempts. A replay goes through
     * handleEngineUpdateJob and can defer or report again, so this can recurse.
     */
    suspend fun handleEngineUpdateResult(context: Context, record: EngineRecord) {
        InterOperationManager.getInstance().onEvent(context, 3, record.url, record.timeout)
        while (deferredUpdates.isNotEmpty()) {
            val deferredRecord = deferredUpdates.poll()
            if(deferredRecord != null){
                deferredRecord.attempts = record.attempts
                handleEngineUpdateJob(context, deferredRecord)
            }
        }
    }

    // MARK: - License Authentication

    fun saveAuthData(licenseKey: String, customerId: String, remainDays: Int) {
        val authDataDao = DataAccessFacade()
        // licenseKey here is record.label and customerId is record.url, passed through
        // requestEngineUpdate and AuthRequestCallback.
        val authData = AuthData().apply {
            this.license = licenseKey
            this.pkgName = customerId
        }

        // Expiry is now plus remainDays calendar days in the device's default time zone. For
        // example, remainDays 30 gives epoch millis 30 days ahead.
        val scheduledTime = Calendar.getInstance().apply {
            add(Calendar.DATE, remainDays)
        }
        authData.expireTime = scheduledTime.timeInMillis
        authDataDao.saveAuthData(authData)
    }

    // MARK: - Engine Update Operations

    fun cancelEngineUpdate(context: Context) {
        // Cancels only while an update is marked running. If the engine is not an EngineUpdater or
        // cancelUpdate throws, the flag is cleared here; otherwise clearing is left to the update
        // listener.
        val engine = AntivirusHelper.getEngine(context, ENGINE_UPDATE_PRIORITY)
        if (engine is EngineUpdater) {
            try {
                if (engineUpdating.get()) {
                    engine.cancelUpdate()
                }
            } catch (e: Exception) {
                engineUpdating.set(false)
            }
        } else {
            engineUpdating.set(false)
        }
    }

    suspend fun requestEngineUpdate(context: Context, licenseKey: String, customerId: String): Int {
        // Empty license and missing network return -1 and -19 before the SDK is called.
        if (licenseKey.isEmpty()) {
            return -1
        }

        if (!EngineVersionReporter.getInstance().isNetworkAvailable(context)) {
            return -19
        }

        val updater = AntivirusHelper.getEngine(context, ENGINE_UPDATE_PRIORITY) as EngineUpdater
        // Resumed either by AuthRequestCallback or below, when authenticate returns a nonzero code
        // synchronously.
        return suspendCoroutine { cont ->
            val callback = AuthRequestCallback(licenseKey, customerId, cont)
            val params = AuthParams.Builder()
                .setLicenseNum(licenseKey)
                .setProfileDirPath(context.filesDir.absolutePath)
                .setOriginalRequestor(PackageNameResolver.resolve(customerId))
                .setTimeOutValue(20 * 1000L)
                .setCountryCode(82)
                .build()

            val authErrorCode = updater.authenticate(params, callback)

            // A nonzero code from authenticate is treated as the final result and resumes the
            // continuation here.
            if (authErrorCode != 0) {
                callback.result = authErrorCode
                licenseCheckInProgress.set(false)
                cont.resume(callback.result)
            }
        }
    }

    /**
     * Receives progress statuses and one final code from the callback-based startEngineUpdate.
     */
    interface UpdateResultCallback {
        fun onProgress(resultCode: Int)
        fun onFinished(resultCode: Int)
    }

    suspend fun startEngineUpdate(context: Context, callback: UpdateResultCallback) {
        // A busy scanner or an update that already holds the flag is reported to the caller as
        // onFinished(0) without suspending.
        if (!AntivirusScanManager.getInstance().isIdle) {
            callback.onFinished(0)
            return
        } else if (!engineUpdating.compareAndSet(false, true)) {
            // After a lost compareAndSet, this resets the flag that the running update had set.
            engineUpdating.set(false)
            callback.onFinished(0)
            return
        } else {
            try {
                // the continuation is resumed once the update reports that it finished
                suspendCoroutine<Unit> { cont ->
                    // UpdateStatusListener clears the flag and calls onFinished when the update
                    // ends; onFinished also resumes the suspended coroutine.
                    val finishingCallback = object : UpdateResultCallback {
                        override fun onProgress(resultCode: Int) = callback.onProgress(resultCode)
                        override fun onFinished(resultCode: Int) {
                            callback.onFinished(resultCode)
                            cont.resume(Unit)
                        }
                    }
                    val engine = AntivirusHelper.getEngine(context,ENGINE_UPDATE_PRIORITY) as EngineUpdater
                    if (engine != null) {
                        val packageName = V3MPApplication.getInstance().packageName
                        val resolverPackageName = PackageNameResolver.resolve(packageName)
                        val updateConfig = UpdateConfig.Builder(context)
                            .setOriginalRequestor(resolverPackageName)
                            .setNetworkOption(0)
                            .setCountryCode(82)
                            .build()
                        val event = engine.update(updateConfig, UpdateStatusListener(finishingCallback))
                        // On -19 the flag is cleared and the wrapper finishes with 0, which also
                        // resumes the suspension.
                        if (event == -19) {
                            engineUpdating.set(false)
                            finishingCallback.onFinished(0)
                        }
                    }
                }
            } catch (e: Exception) {
                // Any exception from getEngine, the cast or update is reported to the caller as
                // onFinished(0).
                engineUpdating.set(false)
                callback.onFinished(0)
            }
        }

    }

    /**
     * If another update holds the flag, the record is reported at once with its current attempts.
     * Otherwise attempts ends as the listener's code (0 on cancel, -1 on success or failure), 0
     * when busy or deferred, or -1 on error. The record is then reported.
     */
    suspend fun startEngineUpdate(context: Context, record: EngineRecord) {
        if (!engineUpdating.compareAndSet(false, true)) {
            handleEngineUpdateResult(context, record)
        } else {
            try {
                // A busy scanner releases the flag and records 0 attempts without calling the SDK.
                if (!AntivirusScanManager.getInstance().isIdle) {
                    engineUpdating.set(false)
                    record.attempts = 0
                } else {
                    try {
                        val engine = AntivirusHelper.getEngine(context, ENGINE_UPDATE_PRIORITY) as EngineUpdater
                        val packageName = PackageNameResolver.resolve(record.url)

                        val resultCode = suspendCoroutine<Int> { cont ->
                            if (engine == null) {
                                engineUpdating.set(false)
                                cont.resume(-1)
                                return@suspendCoroutine
                            }

                            val updateConfig = UpdateConfig.Builder(context)
                                .setOriginalRequestor(packageName)
                                .setNetworkOption(0)
                                .setCountryCode(82)
                                .build()

                            val event = engine.update(updateConfig, ContinuationUpdateListener(cont))

                            // Event 0 means ContinuationUpdateListener resumes later with the
                            // final code.
                            if (event != 0) {
                                if (event == -3) {
                                    // On -3 the record is queued for replay and the coroutine
                                    // resumes with 0, leaving engineUpdating set.
                                    deferredUpdates.add(record)
                                    cont.resume(0)
                                } else {
                                    engineUpdating.set(false)
                                    cont.resume(-1)
                                }
                            }
                        }
                        // The resume value becomes attempts, which handleEngineUpdateResult then
                        // passes on to every deferred record.
                        record.attempts = resultCode
                    } catch (e: Exception) {
                        engineUpdating.set(false)
                        record.attempts = -1
                    }

                }
            } catch (e: Exception) {
                engineUpdating.set(false)
                record.attempts = -1
                Logger2.error(TAG, e)
            }
            handleEngineUpdateResult(context, record)
        }
    }
}
