/*
 * Bundles one BodyHeader with a list of BindingInfo entries as a single payload.
 */
package com.telsarix.v3mobileplus.bigbrother

import androidx.annotation.Keep

@Keep
data class BindingBody(
    val header : BodyHeader // 헤더
    ,val bindingInfo : ArrayList<BindingInfo> // 결과
)
