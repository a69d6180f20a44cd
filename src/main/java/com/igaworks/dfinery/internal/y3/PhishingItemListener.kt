package com.igaworks.dfinery.internal.y3

import android.view.View

/**
 * Click on one row of the phishing (smishing) report list; the position indexes the adapter's items.
 */
interface PhishingItemListener {
    fun onItemClick(view: View, position: Int)
}
