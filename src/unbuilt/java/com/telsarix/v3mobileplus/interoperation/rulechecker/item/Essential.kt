package com.telsarix.v3mobileplus.interoperation.rulechecker.item

import androidx.annotation.Keep
import com.igaworks.dfinery.internal.h3.f

/**
 * Defaults to zero, so an instance built without arguments reports zero for essentialApp.
 */
@Keep
data class Essential(val essentialApp: Int = 0) : f
