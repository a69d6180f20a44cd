/*
 * Bundles one BodyHeader with a list of EnvInformation entries as a single payload.
 */
package com.telsarix.v3mobileplus.bigbrother

import androidx.annotation.Keep

@Keep
data class EnvBody (
    val header : BodyHeader // 헤더
    ,val setEnv : ArrayList<EnvInformation> // 결과
)
