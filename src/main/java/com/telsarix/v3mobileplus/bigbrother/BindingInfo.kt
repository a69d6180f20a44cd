package com.telsarix.v3mobileplus.bigbrother

import androidx.annotation.Keep

/**
 * Kept so field names survive shrinking; every field has a default, so an instance can be built
 * with no arguments.
 */
@Keep
data class BindingInfo(
    val license : String = "" // string / 라이센스
    ,val type: String = "" // string / M(모바일)/P(PC)
    ,val client: String = "" // string / 중계 소프트웨어 종류
    ,val version: String = "" // string / 중계 소프트웨어 버전
    ,val jarVersion: String = "" // string / BigBrother Jar 버전
    ,val netName: String = "" // string / 네크워크 명
    ,val netCode: String = "" // string / 네트워크 코드
    ,val osVersion: Int = 0 // int / OS 버전
)
