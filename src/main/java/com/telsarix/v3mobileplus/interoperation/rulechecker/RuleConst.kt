/*
 * Holds constants for the rule checker: the length of one day in milliseconds, and enums that pair
 * each rule name and each value type with a fixed string.
 */
package com.telsarix.v3mobileplus.interoperation.rulechecker

object RuleConst {
    /**
     * 24 hours × 60 minutes × 60 seconds × 1000 ms gives 86400000.
     */
    const val ONE_DAY_MILLIS: Long = 86400000
    enum class RuleName(private val ruleName: String) {
        MANIPULATED_CALL_INFO("manipulatedCallInfo"), MOBILE_DEVICE_THREAT_INFO("mobileDeviceThreatInfo"), SMS("sms"), URL(
            "url"
        ),
        REMOTE("remote"),
        RECENTAPP("recentThreatApp"),
        SNS("sns"),
        INITIALIZE("initialize"),
        ESSENTIAL("essential"),
        SIM("sim"),
        ASSOCIATED_APP("associatedApp");

        fun getRuleName(): String {
            return ruleName
        }

        /**
         * Returns the same constructor string as getRuleName, so URL yields "url" from both.
         */
        fun getValue(): String {
            return ruleName
        }
    }

    /**
     * Kind of a rule match: vd = victim device detection, ad = attacker device detection.
     */
    enum class RuleType {
        vd, ad
    }
    /**
     * Each value type maps to its lowercase string label, for example RANGE gives "range".
     */
    enum class TYPE(private val type: String) {
        INT("int"), STRING("string"), DOUBLE("double"), FLOAT("float"), ARRAY("array"), RANGE("range");

        fun getType(): String {
            return type
        }

    }
}
