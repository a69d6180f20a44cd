/*
 * Turns the recent-message callback into a coroutine result: the waiting coroutine resumes with
 * the delivered list, or with an empty list on failure or error, so failure looks like no
 * messages.
 */
package com.telsarix.notiboard

import com.elnolio.az.network.vo.RecentMSGVO
import core.NotiClient
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

class MsgListCallback(
    private val continuation: CancellableContinuation<ArrayList<RecentMSGVO>>
) : NotiClient.MsgCallback {
    override fun onFailure(vararg objects: Any) {
        continuation.resume(arrayListOf())
    }

    override fun onError(vararg objects: Any) {
        continuation.resume(arrayListOf())
    }

    override fun onResult(msgItems: ArrayList<RecentMSGVO>) {
        continuation.resume(msgItems)
    }
}
