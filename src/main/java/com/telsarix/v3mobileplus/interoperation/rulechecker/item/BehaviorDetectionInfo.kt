package com.telsarix.v3mobileplus.interoperation.rulechecker.item

import androidx.annotation.Keep

/**
 * Base of the behaviour-detection results (victim, attacker, combined): each carries the rule
 * response (risk group, matched rule names, type) it was made from.
 */
@Keep
open class BehaviorDetectionInfo(
    private var response: Response = Response()
) {
    /**
     * The constructor default is an empty Response, and the setter takes no null from Kotlin
     * callers.
     */
    fun getResponse(): Response = response

    fun setResponse(response: Response) {
        this.response = response
    }
}
