/*
 * Detection record for an SMS that carries the four base detection fields, marked transient, and
 * answers field lookups by name by reflecting over its own declared fields.
 */
package com.telsarix.notificationscan.item

import androidx.annotation.Keep
import common.DetectionItem
import common.FieldInfoProvider

@Keep
data class SmsItem(
    @Transient override var category: String = "",
    @Transient override var level: Int = 0,
    @Transient override var detectTime: Long = 0L,
    @Transient override var detectType: Int = 0,
) : DetectionItem(category, level, detectTime, detectType), FieldInfoProvider {
    /**
     * Walks the declared fields until one matches the name and returns that field's value. An
     * unknown name, or a read that throws IllegalAccessException, falls through to an empty string
     * rather than null.
     */
    override fun getFieldInfo(fieldName: String): Any? {
        val fields = SmsItem::class.java.declaredFields
        for (f in fields) {
            f.isAccessible = true
            if (f.name == fieldName) {
                try {
                    return f.get(this)
                } catch (iae: IllegalAccessException) {
                    iae.printStackTrace()
                }
            }
        }
        return ""
    }
}
