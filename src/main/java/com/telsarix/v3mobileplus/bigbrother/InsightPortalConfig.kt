package com.telsarix.v3mobileplus.bigbrother

import androidx.annotation.Keep

/** Where and how usage/binding/environment data goes to the Insight Portal. */
@Keep
class InsightPortalConfig(
    val insightVersion: String = "",
    val productCode: String = "",
    val site: String = ""
) : TransferConfig() {

    /**
     * A config built without setters has an empty site and sends nothing.
     */
    class Builder {
        private var insightVersion = ""
        private var productCode = ""
        private var site = ""

        fun insightVersion(value: String) = apply { insightVersion = value }
        fun productCode(value: String) = apply { productCode = value }
        /**
         * A null site becomes empty, which makes the transfer skip sending.
         */
        fun site(value: String?) = apply { site = value ?: "" }
        fun build() = InsightPortalConfig(insightVersion, productCode, site)
    }
}
