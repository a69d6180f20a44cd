package com.telsarix.v3mobileplus.bigbrother

import androidx.annotation.Keep

/** Body sent to KCB: the encrypted scan info and the client's public key, both Base64. */
@Keep
data class KCBData(
    val data: String,
    val key: String
)
