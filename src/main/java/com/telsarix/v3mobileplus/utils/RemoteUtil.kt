/*
 * Loads settings from Firebase Remote Config and spreads them into the app: the server URL and
 * bypass flag held here, values written to PreferenceStore and MplConfig, and the parsed closing
 * configuration. startFetchRemoteConfig launches fetchRemoteConfig on an IO coroutine. That call
 * fetches and activates the config, then onFetchSuccess reads each key in turn and reports "0".
 * Any failure instead restores the default server URL, turns bypass off and reports "-1". The
 * exclude-on-close and associated-app lists are later read back from preferences and parsed from
 * JSON. registerRemoteConfigListener separately watches real-time updates and re-activates the
 * config when the bypass or server URL keys change.
 */
package com.telsarix.v3mobileplus.utils

import kotlinx.coroutines.Dispatchers
import android.content.Context
import com.telsarix.v3mobileplus.R
import com.telsarix.v3mobileplus.mainwebview.V3MPApplication
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.ConfigUpdate
import com.google.firebase.remoteconfig.ConfigUpdateListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.gson.Gson
import com.igaworks.dfinery.internal.logging.BypassMode
import com.igaworks.dfinery.internal.logging.PreferenceStore
import com.igaworks.dfinery.internal.config.MplConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.tasks.await

object RemoteUtil {
    private var cachedString = ""

    /**
     * Replaced by applyServerUrl when the fetched config has a non-empty server_url_https, and put
     * back to this default by resetServerUrl on any failure.
     */
    var serverUrl = "https://adserver.example:8443"

    //  접속종료시 설정 데이터
    var appConfigOnClosing: AppConfigOnClosingData? = null
        /**
         * Written only by onFetchSuccess; stays null before a successful fetch and becomes null
         * when the remote JSON is empty or fails to parse.
         */
        private set


    /**
     * Receives "0" after every key has been applied, or "-1" when the fetch fails.
     */
    interface ResultCallback {
        fun onResult(check: String)
    }

    class RemoteConfigListener(private val config: FirebaseRemoteConfig) : ConfigUpdateListener {
        override fun onUpdate(configUpdate: ConfigUpdate) {
            val updatedKeys = configUpdate.updatedKeys
            // Only these two keys trigger activation; other updated keys stay fetched but inactive
            // until the next activate call.
            if (updatedKeys.contains("bypass_enable") || updatedKeys.contains("server_url_https")) {
                config.activate().addOnCompleteListener(ActivateCompleteListener)
            }
        }

        private object ActivateCompleteListener : OnCompleteListener<Boolean> {
            override fun onComplete(task: Task<Boolean>) {
            }
        }

        override fun onError(error: FirebaseRemoteConfigException) {
        }
    }

    /**
     * Applies the same defaults and 2-second timeout that fetchRemoteConfig sets again on each
     * call, but starts no fetch.
     */
    fun setupRemoteConfig() {
        val remoteConfig = FirebaseRemoteConfig.getInstance()

        val configSettings = FirebaseRemoteConfigSettings.Builder()
            // 2초
            .setFetchTimeoutInSeconds(2)
            .build()

        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
        remoteConfig.setConfigSettingsAsync(configSettings)
    }

    suspend fun fetchRemoteConfig(callback: ResultCallback) {
        try {
            val remoteConfig = FirebaseRemoteConfig.getInstance()
            val configSettings = FirebaseRemoteConfigSettings.Builder()
                // 2초
                .setFetchTimeoutInSeconds(2)
                .build()
            remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
            remoteConfig.setConfigSettingsAsync(configSettings)
            // A failed task calls onFetchFailure here; its exception from await is not reported
            // again by the catch block.
            val task = remoteConfig.fetchAndActivate()
                .addOnCompleteListener { if (it.isSuccessful) onFetchSuccess(callback, it) }
                .addOnFailureListener { onFetchFailure(callback, it) }
            // Suspends until the fetch settles; onFetchSuccess runs only on a successful task.
            try {
                task.await()
            } catch (e: Exception) {
                // A task that failed with its own exception was already passed to onFetchFailure.
                // Errors without a task exception, such as cancellation, go on to the outer catch.
                if (task.exception == null) throw e
            }
        } catch (e: Exception) {
            // Handles errors raised before the fetch starts and rethrown await errors, with the
            // same result as onFetchFailure.
            resetServerUrl()
            callback.onResult("-1")
        }
    }

    private fun onFetchSuccess(
        callback: ResultCallback,
        task: Task<Boolean>
    ) {

        val newServerUrl = getRemoteString("server_url_https")
        val bypassEnabled = getBooleanValue("bypass_enable")

        // An empty server_url_https leaves both serverUrl and the bypass flag unchanged, so
        // bypass_enable only takes effect together with a URL.
        if (newServerUrl.isNotEmpty()) {
            applyServerUrl(bypassEnabled, newServerUrl)
        }

        val safeMessageBypassEnabled = getBooleanValue("bypass_safemessage_enable")
        val preferenceStore = PreferenceStore()
        preferenceStore.putBoolean(V3MPApplication.getInstance(), "bypass_safemessage_enable", safeMessageBypassEnabled)


        // Gson returns null for an empty string, so a missing key also yields null here.
        appConfigOnClosing = try {
            val gson = Gson()
            val configOnClosingStr = getRemoteString("app_config_on_closing")
            gson.fromJson(configOnClosingStr, AppConfigOnClosingData::class.java)
        } catch (e: Exception) {
            null
        }

        val base_url = getRemoteString("webview_main_base_url")
        if (base_url != null && base_url.isNotEmpty()) {
            MplConfig.getInstance().setWebviewMainBaseUrl(V3MPApplication.getInstance(), base_url)
        }

        val noti_base_url = getRemoteString("webview_noti_base_url")
        if (noti_base_url != null && noti_base_url.isNotEmpty()) {
            MplConfig.getInstance().setWebviewAvinfoBaseUrl(V3MPApplication.getInstance(), noti_base_url)
        }

        // Firebase 를 통해 리모트 설정에 추가한 JSON 스트링을 SharedPreferecne 저장
        val favorit_app = getRemoteString("favorite_app")
        if (favorit_app != null && favorit_app.isNotEmpty()) {
            PreferenceStore().putString(V3MPApplication.getInstance(), "favorite_app", favorit_app)
        }


        val app_patch_mininum_version_code = getRemoteString("app_patch_mininum_version_code")
        if (app_patch_mininum_version_code != null && app_patch_mininum_version_code.isNotEmpty()) {
            // A non-numeric value makes Integer.valueOf throw, which stops this method before the
            // later keys are stored and before the callback runs.
            MplConfig.getInstance().setAppPatchMinimumVersionCode(
                V3MPApplication.getInstance(),
                Integer.valueOf(app_patch_mininum_version_code)
            )
        }


        //접속종료시 제외할 패키지
        val exclude_packages_on_close = getRemoteString("exclude_packages_on_close")
        if (exclude_packages_on_close != null && exclude_packages_on_close.isNotEmpty()) {
            PreferenceStore().putString(V3MPApplication.getInstance(), "exclude_packages_on_close", exclude_packages_on_close)
        }


        val privacyBreachOptions = getRemoteString("privacy_breach_option")
        if (!privacyBreachOptions.isNullOrEmpty()) {
            // Missing fields fall back to 7 days and the literal base time. Text that is not valid
            // JSON throws here, just as a bad version code does above.
            val privacyBreachConfig = org.json.JSONObject(privacyBreachOptions)
            val expiryDays = privacyBreachConfig.optInt("expiry_days", 7)
            val baseTime = privacyBreachConfig.optLong("base_time", 1001200000000L)
            MplConfig.getInstance().setPrivacyBreachExpiryDays(V3MPApplication.getInstance(), expiryDays)
            MplConfig.getInstance().setPrivacyBreachBaseTime(V3MPApplication.getInstance(), baseTime)
        }

        //연관앱 패키지 저장
        val associated_app_list = getRemoteString("associated_app_list")
        // Stored even when empty, so clearing the remote value also clears the saved list, and
        // getAssociatedAppList then returns an empty list.
        PreferenceStore().putString(V3MPApplication.getInstance(), "associated_app_list", associated_app_list)

        callback.onResult("0")
    }

    private fun onFetchFailure(
        callback: ResultCallback,
        e: Exception
    ) {
        resetServerUrl()
        callback.onResult("-1")
    }

    /**
     * Reads the activated value, or the XML default when nothing has been activated.
     */
    fun getBooleanValue(key: String): Boolean {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        return remoteConfig.getBoolean(key)

    }

    /**
     * Reads the activated value or the XML default. Firebase returns an empty string for an
     * unknown key, which the callers treat as "not set".
     */
    fun getRemoteString(key: String): String {

        val remoteConfig = FirebaseRemoteConfig.getInstance()
        return remoteConfig.getString(key)
    }

    private fun applyServerUrl(
        bypassEnabled: Boolean,
        url: String
    ) {
        BypassMode.setEnabled(bypassEnabled)
        serverUrl = url
    }

    private fun resetServerUrl() {
        BypassMode.setEnabled(false)
        serverUrl = "https://adserver.example:8443"
    }

    /**
     * A missing preference gives "", which Gson parses to null, so the result is an empty list.
     * Malformed JSON or a null appList also gives an empty list.
     */
    fun getExcludedPackagesOnClose(context: Context): List<String> {
        val exclude_packages = PreferenceStore().getString(context, "exclude_packages_on_close", "")
        return try {
            val gson = Gson()
            val excludePackages =
                gson.fromJson(exclude_packages, ExcludePackageOnCloseApp::class.java)
            if (excludePackages != null) {
                val appList = excludePackages.appList
                if (appList != null) {
                    return appList
                } else {
                    emptyList()
                }
            } else {
                emptyList()
            }
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * Same parsing as getExcludedPackagesOnClose. Missing, empty or malformed stored JSON returns
     * an empty list.
     */
    fun getAssociatedAppList(context: Context): List<String> {
        val associated_app = PreferenceStore().getString(context, "associated_app_list", "")
        return try {
            val gson = Gson()
            val associatedAppList =
                gson.fromJson(associated_app, AssociatedAppList::class.java)
            if (associatedAppList != null) {
                val appList = associatedAppList.appList
                if (appList != null) {
                    return appList
                } else {
                    emptyList()
                }
            } else {
                emptyList()
            }
        } catch (e: Exception) {
            emptyList()
        }
    }

    // 리스너
    private suspend fun waitForConfigUpdate() {
        val remoteConfig = FirebaseRemoteConfig.getInstance()

        // Registers a RemoteConfigListener for real-time updates from inside the suspending block.
        suspendCancellableCoroutine<Unit> { continuation ->
            val listener = RemoteConfigListener(remoteConfig)
            remoteConfig.addOnConfigUpdateListener(listener)
        }
    }

    fun registerRemoteConfigListener() {
        // Each call creates a new scope and registers one more listener, so repeated calls stack
        // listeners.
        val scope = CoroutineScope(Dispatchers.IO)
        scope.launch {
            waitForConfigUpdate()
        }
    }

    fun startFetchRemoteConfig(callback: ResultCallback) {
        // Returns at once. The callback comes later from the Task listeners, which Play services
        // run on the main thread by default.
        val scope = CoroutineScope(Dispatchers.IO)
        scope.launch {
            fetchRemoteConfig(callback)
        }
    }
}
