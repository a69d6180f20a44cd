/*
 * Wraps one list of strings in appList, shaped like AssociatedAppList.
 */
package com.telsarix.v3mobileplus.utils

import androidx.annotation.Keep

@Keep
data class ExcludePackageOnCloseApp(val appList: ArrayList<String>)
