/*
 * Turns the count callback into a coroutine result: the waiting coroutine resumes with the
 * reported size, or with 0 on failure or error, so failure reads as zero notifications.
 */
package com.telsarix.notiboard

import core.NotiClient
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class NotiCountCallback(
    private val continuation: Continuation<Int>
) : NotiClient.ResultCallback {
    override fun onFailure(vararg objects: Any) {
        continuation.resume(0)
    }

    override fun onError(vararg objects: Any) {
        continuation.resume(0)
    }

    override fun onResult(size: Int) {
        continuation.resume(size)
    }
}
