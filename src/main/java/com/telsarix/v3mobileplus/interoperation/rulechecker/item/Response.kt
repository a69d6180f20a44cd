/*
 * Carries a rule result made of a risk group, its reason strings and a rule type.
 */
package com.telsarix.v3mobileplus.interoperation.rulechecker.item

import androidx.annotation.Keep
import com.telsarix.v3mobileplus.interoperation.rulechecker.RuleConst.RuleType

@Keep
data class Response(var riskGroup: String = "", var reason: Array<String> = arrayOf(), var type: RuleType = RuleType.vd) {
    // type is not part of equality or the hash code
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as Response
        if (riskGroup != other.riskGroup) return false
        // Arrays compare by identity by default, so contentEquals is needed; two separate reason
        // arrays both holding "a" match here.
        if (!reason.contentEquals(other.reason)) return false
        return true
    }

    override fun hashCode(): Int {
        var result = riskGroup.hashCode()
        // contentHashCode keeps the hash in step with equals, so equal Responses always hash
        // alike.
        result = 31 * result + reason.contentHashCode()
        return result
    }
}
