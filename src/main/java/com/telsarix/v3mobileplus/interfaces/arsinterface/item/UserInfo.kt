/*
 * Immutably groups a user's birthday, sex code and phone number.
 */
package com.telsarix.v3mobileplus.interfaces.arsinterface.item

import androidx.annotation.Keep

@Keep
data class UserInfo (val birthDay: String,
                    val sex: Int,
                    val phoneNumber: String)
