package com.telsarix.v3mobileplus.threatapp

/**
 * Install status of a threat app as the engine stores it in ThreatAppData.status; code is the
 * number kept in ThreatAppDetailItem.status.
 */
enum class STATUS(private val value: String, val code: Int) {
    /**
     * code is a stored number and value must match the engine's text exactly, so neither may
     * change.
     */
    TYPE_INSTALLED("installed", 0),
    TYPE_DOWNLOADED("downloaded", 1),
    TYPE_INSTALLED_DOWNLODED("installed_and_downloaded", 2);

    fun getValue(): String = value

    companion object {
        /** The status stored as this text, or null for an unknown text. */
        @JvmStatic
        fun fromCode(value: String?): STATUS? = entries.firstOrNull { it.value == value }
    }
}
