package com.telsarix.v3mobileplus.threatapp

/**
 * Threat-app categories, in the order of the threat_category_str / threat_category_img arrays.
 * value is the category key the engine writes into ThreatAppData.category.
 */
enum class THREAT(private val value: String) {
    /**
     * The declaration order is the index into the category arrays (getIndex is the ordinal), so
     * entries must stay in step with both arrays.
     */
    TYPE_ITEM_FORCE_CALL("forceCall"),
    TYPE_ITEM_PHISHING("phishing"),
    TYPE_ITEM_REMOTE_CONTROL("remoteControl"),
    TYPE_ITEM_ROOTING("rooting"),
    TYPE_ITEM_UNIDENTIFIED_INSTALLER("unIdentifiedInstaller"),
    TYPE_ITEM_SPECIAL_PERMISSION("specialPermission"),
    TYPE_ITEM_TAMPERING("tampering"),
    TYPE_ITEM_MALWARE("malware");

    fun getValue(): String = value

    /** Position in the category list. */
    fun getIndex(): Int = ordinal

    /**
     * valueToIndex gives -1 for an unknown key, so check it before indexing the arrays.
     */
    companion object {
        /** Position of the category with this key, or -1 for an unknown key. */
        @JvmStatic
        fun valueToIndex(value: String?): Int = entries.indexOfFirst { it.value == value }
    }
}
