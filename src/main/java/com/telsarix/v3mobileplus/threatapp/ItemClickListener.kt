package com.telsarix.v3mobileplus.threatapp

import android.view.View

/** Click on a row of a threat-app list. */
interface ItemClickListener {
    /**
     * position can be -1 (NO_POSITION) while the row is being updated.
     */
    fun onItemClick(view: View, position: Int)
}
