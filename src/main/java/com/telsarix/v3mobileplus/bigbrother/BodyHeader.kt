package com.telsarix.v3mobileplus.bigbrother

import androidx.annotation.Keep

/**
 * Kept so field names survive shrinking; masterCode defaults to "00", every other field to an
 * empty string.
 */
@Keep
data class BodyHeader(
    val date  : String = "" // 날짜
    ,val time : String = "" // 시간
    ,val pkey  : String = "" // 사용자 Pkey
    ,val asdpcid  : String = "" // 기기구분 코드
    ,val productCode : String = "" // 제품 코드
    ,val masterCode : String = "00" // 기업 코드
)
