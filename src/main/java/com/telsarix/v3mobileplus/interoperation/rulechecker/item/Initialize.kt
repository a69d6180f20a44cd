/*
 * Holds one initializeTime Long, 0 by default, exposed as a FieldInfoProvider.
 */
package com.telsarix.v3mobileplus.interoperation.rulechecker.item

import androidx.annotation.Keep
import com.igaworks.dfinery.internal.fieldinfo.FieldInfoProvider

@Keep
data class Initialize(val initializeTime: Long = 0) : FieldInfoProvider
