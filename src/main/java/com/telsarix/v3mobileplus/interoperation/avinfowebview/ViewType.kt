package com.telsarix.v3mobileplus.interoperation.avinfowebview

/**
 * Row kinds of the partner-app list on the AV info screen: one row per connected client, and the
 * "more" row that expands the list.
 */
enum class ViewType(private val value: Int) {
    CLIENT_VIEW(0),
    EXPANDABLE_VIEW(1);

    /**
     * Numeric code of the row kind: 0 is a client row and 1 is the "more" row.
     */
    fun getValue(): Int = value
}
