/*
 * Holds the full rule list together with an integer version number.
 */
package com.telsarix.v3mobileplus.interoperation.rulechecker.rule

import androidx.annotation.Keep

@Keep
data class RuleJson(
    val rule: ArrayList<Rule>,
    val version: Int
)
