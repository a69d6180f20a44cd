package com.telsarix.msgclient

/**
 * Reading of a URL verdict from the message-scan server: the 3-digit result code holds the type in
 * its hundreds (0 safe, 1 dangerous, 2 unknown, 3 suspicious) and the kind of threat in the rest.
 */
object MSGValue {
    const val TYPE_SAFE = 0
    const val TYPE_DANGER = 1
    const val TYPE_UNKNOWN = 2
    const val TYPE_CAUTION = 3

    /**
     * For example, 105 gives type 1 (dangerous) and detail 5; a negative code reads as unknown
     * with detail 0.
     */
    @JvmStatic
    fun getResultType(result: Int): Int = if (result < 0) TYPE_UNKNOWN else result / 100

    @JvmStatic
    fun getResultDetail(result: Int): Int = if (result < 0) 0 else result % 100

    /** A leak-scan answer not flagged as done still counts as done when its result code says no error (0). */
    @JvmStatic
    fun isSuccessResultCode(code: Int?): Boolean = code == 0
}
