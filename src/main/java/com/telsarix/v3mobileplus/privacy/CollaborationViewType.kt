package com.telsarix.v3mobileplus.privacy

/**
 * How a consent screen opened for a partner app shows its header: NONE shows only the app's text
 * logo, BI shows the partner's icon next to the app's mark. Passed between screens as its value
 * (INTENT_EXTRA_COLLABORATION_VIEW_TYPE).
 */
enum class CollaborationViewType(val value: Int) {
    /**
     * The numbers travel in the intent extra, so changing one breaks any screen that still sends
     * the old value.
     */
    NONE(0),
    BI(1);

    companion object {
        /** An unknown value gives NONE. */
        @JvmStatic
        fun fromValue(value: Int): CollaborationViewType = values().firstOrNull { it.value == value } ?: NONE
    }
}
