/*
 * Lists three threat app scan modes, each returning its own fixed integer code from 1 to 3 through
 * a per-constant getValue override.
 */
package com.telsarix.v3mobileplus.interoperation.threatappscan

enum class ThreatAppScanType() {
    THREAT_APP_SCAN {
        override fun getValue(): Int {
            return 1
        }
    },

    THREAT_APP_SCAN_WITH_INFO {
        override fun getValue(): Int {
            return 2
        }
    },

    THREAT_APP_SCAN_PERMISSION {
        override fun getValue(): Int {
            return 3
        }
    };

    abstract fun getValue(): Int
}
