package com.telsarix.v3mobileplus.bigbrother

import androidx.annotation.Keep

/**
 * What Report sends and where: reportTarget is a bit set of the destinations
 * (Report.TARGET_KCB, TARGET_TSC, TARGET_INSIGHT_PORTAL); disabled stops all reporting.
 */
@Keep
class ReportConfig(
    val reportTarget: Int = 0,
    val insightPortalConfig: InsightPortalConfig? = null,
    val kcbConfig: KCBConfig? = null,
    val tscConfig: TSCConfig? = null,
    val disabled: Boolean = false
) {
    /**
     * For Java callers. Anything left unset gets the constructor's default: no target, no
     * destination settings, and reporting on.
     */
    class Builder {
        private var reportTarget = 0
        private var insightPortalConfig: InsightPortalConfig? = null
        private var kcbConfig: KCBConfig? = null
        private var tscConfig: TSCConfig? = null
        private var disabled = false

        /**
         * Takes the whole bit set and replaces any earlier value, so combine several targets with
         * or before calling.
         */
        fun reportTarget(value: Int) = apply { reportTarget = value }
        fun insightPortalConfig(value: InsightPortalConfig?) = apply { insightPortalConfig = value }
        fun kcbConfig(value: KCBConfig?) = apply { kcbConfig = value }
        fun tscConfig(value: TSCConfig?) = apply { tscConfig = value }
        fun disabled(value: Boolean) = apply { disabled = value }
        fun build() = ReportConfig(reportTarget, insightPortalConfig, kcbConfig, tscConfig, disabled)
    }
}
