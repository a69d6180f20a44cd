/*
 * Holds a list of SIMIdx integers, empty by default, as a FieldInfoProvider.
 */
package com.telsarix.v3mobileplus.interoperation.rulechecker.item

import androidx.annotation.Keep
import com.igaworks.dfinery.internal.fieldinfo.FieldInfoProvider

@Keep
data class Sim(val SIMIdx: List<Int> = arrayListOf()) : FieldInfoProvider
