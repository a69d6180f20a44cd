package com.telsarix.v3mobileplus.privacy

/**
 * How a consent or permission screen shows the partner it was opened for, carried as an int in
 * "INTENT_EXTRA_COLLABORATION_VIEW_TYPE": NONE shows the app alone, BI shows the partner's mark
 * and name next to the app's.
 */
enum class CollaborationViewType(val value: Int) {
    NONE(0),
    BI(1);

    companion object {
        /** An unknown value falls back to NONE. */
        @JvmStatic
        fun fromValue(value: Int): CollaborationViewType = entries.firstOrNull { it.value == value } ?: NONE
    }
}
