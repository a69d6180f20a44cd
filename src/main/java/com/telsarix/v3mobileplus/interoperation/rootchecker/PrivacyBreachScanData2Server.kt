package com.telsarix.v3mobileplus.interoperation.rootchecker

import androidx.annotation.Keep

/**
 * [서버 전송용 데이터]
 */
@Keep
data class PrivacyBreachScanData2Server(val TK: String,
                                        val PI: String,
                                        val MK: String,
                                        val CV: String)
