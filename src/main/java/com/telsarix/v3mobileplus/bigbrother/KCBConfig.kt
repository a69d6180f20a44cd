package com.telsarix.v3mobileplus.bigbrother

import androidx.annotation.Keep

/** KCB report destination; option.mdti is the threat-app scan option used for its threat info. */
@Keep
class KCBConfig(
    val url: String = "",
    val option: Option = Option()
) : TransferConfig() {
    @Keep
    class Option(val mdti: Int = 0)
}
