/*
 * Mutable customer record holding a code, nameKr, nameEn and its list of ProfileTypeInfo entries.
 */
package com.telsarix.v3mobileplus.spoofing.thirdagree

import androidx.annotation.Keep

@Keep
data class CustomerInfo(var customerCode: String, var nameKr: String,
                        var nameEn: String, var profileTypeInfos: List<ProfileTypeInfo>)
