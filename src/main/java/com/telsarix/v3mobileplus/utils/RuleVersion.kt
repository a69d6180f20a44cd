/*
 * Wraps one rule version integer; @Keep preserves it through code shrinking.
 */
package com.telsarix.v3mobileplus.utils

import androidx.annotation.Keep

@Keep
data class RuleVersion(
    var bdRuleVersion: Int
)
