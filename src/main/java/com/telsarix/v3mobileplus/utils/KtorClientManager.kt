/*
 * Fetches version numbers, images and text bodies over HTTP with Ktor. Each network call builds
 * its own short-lived client with 2-second request and connect timeouts. getVersionInfo chooses
 * between the version cached in VersionPrefs and a fetch through requestVersion, which stores the
 * response and then reads the version back from VersionPrefs. requestHttpResponse runs
 * makeHttpResponse on the IO dispatcher under a 2-second limit. Failures become 0, null fields,
 * null or "-1" instead of propagating to the caller.
 */
package com.telsarix.v3mobileplus.utils

import android.content.Context
import com.telsarix.v3mobileplus.interoperation.connectedclient.CustomerProfileCheckController
import com.igaworks.dfinery.internal.binding.BindingRequest
import com.igaworks.dfinery.internal.config.MplConfig
import com.igaworks.dfinery.internal.logging.VersionPrefs
import io.ktor.client.HttpClient
import io.ktor.client.engine.android.Android
import io.ktor.client.call.body
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.HttpTimeoutConfig
import io.ktor.client.request.headers
import io.ktor.client.request.prepareRequest
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HeadersBuilder
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.job
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

object KtorClientManager {

    // Ktor's Android (HttpURLConnection) engine: the only engine the build ships.
    private val engine = Android

    /**
     * Holds a downloaded image's raw bytes and its file extension.
     */
    data class ImageFileData(
        val byteArray: ByteArray?,
        val extension: String?,
    ) {
        companion object {
            /**
             * Matches the whole string exactly, so a null type, an unknown type, or a value with
             * parameters such as "image/png; q=1" all fall back to "jpg".
             */
            fun mimeTypeToExtension(
                mimeType: String?,
            ): String = when (mimeType) {
                "image/jpeg" -> "jpg"
                "image/png" -> "png"
                "image/webp" -> "webp"
                "image/gif" -> "gif"
                else -> "jpg"
            }
        }
    }

    private fun setTimeouts(config: HttpTimeoutConfig) {
        // The same 2000 ms limit applies to the whole request and to the connect phase; the socket
        // timeout is not set here.
        val timeoutMillis = 2 * 1000L
        config.requestTimeoutMillis = timeoutMillis
        config.connectTimeoutMillis = timeoutMillis
    }

    /**
     * Used by makeHttpResponse, while applyVersionHeaders is used by requestVersion. Their header
     * sets match, but changing one does not change the other.
     */
    private fun applyRequestHeaders(headerBuilder: HeadersBuilder) {
        headerBuilder.apply {
            append(HttpHeaders.Accept, "application/json")
            append(HttpHeaders.ContentType, "application/json")
            append(HttpHeaders.CacheControl, "no-cache")
        }
    }

    private fun applyVersionHeaders(headerBuilder: HeadersBuilder) {
        headerBuilder.apply {
            append(HttpHeaders.Accept, "application/json")
            append(HttpHeaders.ContentType, "application/json")
            append(HttpHeaders.CacheControl, "no-cache")
        }
    }

    /**
     * Every call returns a new client that the caller must close. makeHttpResponse and
     * requestVersion close it through use, and getImageFileFromUrl closes it in finally.
     */
    private fun createHttpClient(): HttpClient = HttpClient(engine) {
        install(HttpTimeout) {
            setTimeouts(this)
        }
        // non-2xx answers come back as responses; the callers check the status themselves
        expectSuccess = false
    }

    /**
     * Returns the cached version or a freshly fetched one. It returns 0 on timeout, on an
     * exception, or when nothing is stored.
     */
    suspend fun getVersionInfo(
        context: Context,
        type: VersionType,
        aCustomerClientInfo: BindingRequest? = null,
    ): Int {
        // The 2-second limit covers both the preference reads and any network fetch. On expiry the
        // block yields null, which the trailing elvis turns into 0.
        val version = withTimeoutOrNull(2 * 1000) {
            try {
                withContext(Dispatchers.IO) {
                    val versionUpdateTime = VersionPrefs.INSTANCE.getVersionTimestamp(context, type)

                    // A missing or zero timestamp means no fetch has been recorded, so the code
                    // goes to the network.
                    if (versionUpdateTime == null || versionUpdateTime == 0L) {
                        requestVersion(
                            context,
                            type,
                            aCustomerClientInfo,
                        )
                    } else {
                        val savedVersionType = VersionPrefs.INSTANCE.getVersion(context, type)

                        // A stored timestamp alone is not enough. A saved version of 0, or an
                        // entry VersionPrefs judges expired for the configured cache period, also
                        // forces a fetch.
                        if (savedVersionType == 0 ||
                            VersionPrefs.INSTANCE.isVersionExpired(
                                context,
                                type,
                                MplConfig.getInstance().getVersionCachePeriod(context),
                            )
                        ) {
                            requestVersion(
                                context,
                                type,
                                aCustomerClientInfo,
                            )
                        } else {
                            // Suppose the timestamp is set, the entry is not expired, and
                            // getVersion returns null. Then null is not equal to 0, so the code
                            // lands here and returns 0 without fetching.
                            VersionPrefs.INSTANCE.getVersion(context, type) ?: 0
                        }
                    }
                }
            } catch (e: Exception) {
                coroutineContext.job.cancel()
                null
            }
        } ?: 0

        // Resumes at once with the value already computed, so the function simply returns it.
        return suspendCoroutine { continuation ->
            continuation.resume(version)
        }
    }

    /**
     * Returns both fields null for a non-2xx status. The early return still runs finally, so the
     * client is closed.
     */
    suspend fun getImageFileFromUrl(url: String): ImageFileData {
        val client = createHttpClient()

        return try {
            val httpStatement: HttpStatement = client.prepareRequest(url) {
                method = HttpMethod.Get
            }

            val httpResponse = httpStatement.execute()

            if (!httpResponse.status.isSuccess()) {
                return ImageFileData(byteArray = null, extension = null)
            }

            // Reads the whole response body into memory as one array.
            val imageBytes: ByteArray = httpResponse.body()

            // Passes the raw header value through. A missing Content-Type header gives null, which
            // maps to "jpg".
            val options = httpResponse.headers["Content-Type"]
            val fileExtension = ImageFileData.mimeTypeToExtension(options)

            ImageFileData(
                byteArray = imageBytes,
                extension = fileExtension,
            )
        } catch (e: Exception) {
            e.printStackTrace()
            client.close()
            // Both fields are null when the download threw or the server answered with an error status.
            ImageFileData(byteArray = null, extension = null)
        } finally {
            client.close()
        }
    }

    /**
     * Returns the body text on a 200 response and "-1" on any other status or request error. It
     * returns null when the 2-second limit passes or awaiting the result throws.
     */
    suspend fun requestHttpResponse(requestUrlParam: String): String? {
        return withTimeoutOrNull(2 * 1000) {
            try {
                // The request runs in a fresh scope on the IO dispatcher. This call only waits for
                // its result.
                val coroutineScope = CoroutineScope(Dispatchers.IO)
                val deferredResponse = coroutineScope.async {
                    makeHttpResponse(requestUrlParam)
                }
                deferredResponse.await()
            } catch (e: Exception) {
                coroutineContext.job.cancel()
                null
            }
        }
    }

    private suspend fun makeHttpResponse(url: String): String {
        val client = createHttpClient()

        return try {
            // execute() without a block returns a response whose body is already read into memory.
            // That is why bodyAsText below still works after use has closed the client.
            val res = client.use {
                val response: HttpStatement = it.prepareRequest(url) {
                    method = HttpMethod.Get
                    headers {
                        applyRequestHeaders(this)
                    }
                }
                response.execute()
            }

            // Only an exact 200 counts as success; other 2xx codes such as 204 also give "-1".
            if (res.status == HttpStatusCode.OK) {
                res.bodyAsText()
            } else {
                "-1"
            }
        } catch (e: Exception) {
            "-1"
        }
    }

    private suspend fun requestVersion(
        context: Context,
        versionType: VersionType,
        customerClientInfo: BindingRequest?,
    ): Int {
        // A relative path; it is prefixed with RemoteUtil.serverUrl when the request is built.
        var url = "/version?target=" + versionType.getLabel()

        // Only PROFILE requests append customer query parameters. A null customerClientInfo
        // appends an empty string.
        if (versionType == VersionType.PROFILE) {
            val userQueryParams = customerClientInfo?.let {
                // connectedclient Controller를 활용하는 방법 말고는 따로 없을까?
                CustomerProfileCheckController
                    .buildQueryParams(
                        context,
                        it,
                    )
            } ?: ""
            url += userQueryParams
        }

        val client = createHttpClient()

        return try {
            val res = client.use {
                val response: HttpStatement = it.prepareRequest(RemoteUtil.serverUrl + url) {
                    method = HttpMethod.Get
                    headers {
                        applyVersionHeaders(this)
                    }
                }
                response.execute()
            }

            // On a 200 response, the update time is recorded before the body is stored. Any other
            // status leaves the preferences untouched.
            if (res.status == HttpStatusCode.OK) {
                // version info 업데이트 시간 저장
                VersionPrefs.INSTANCE.markVersionUpdated(context, versionType)
                val requestPayload = res.bodyAsText()
                VersionPrefs.INSTANCE.updateVersionFromBody(context, versionType, requestPayload)
            }

            // After a non-200 response, this still returns the previously stored version, or 0 if
            // none is stored. A thrown exception returns 0, even when a stored version exists.
            VersionPrefs.INSTANCE.getVersion(context, versionType) ?: 0
        } catch (e: Exception) {
            0
        }
    }
}
