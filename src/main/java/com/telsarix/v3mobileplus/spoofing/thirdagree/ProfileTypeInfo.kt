/*
 * Mutable pair of type and name strings, held in lists inside CustomerInfo.
 */
package com.telsarix.v3mobileplus.spoofing.thirdagree

import androidx.annotation.Keep

@Keep
data class ProfileTypeInfo(var type: String, var name: String)
