/*
 * Static wrappers that set a tooltip or content description on a support menu item and return what
 * the setter returns.
 */
package com.igaworks.dfinery.internal.menu;

import android.view.MenuItem;

import androidx.core.internal.view.SupportMenuItem;

public abstract class MenuItemHelper {

    public static MenuItem withTooltipText(SupportMenuItem menuItem, CharSequence charSequence) {
        return menuItem.setTooltipText(charSequence);
    }

    public static MenuItem withContentDescription(SupportMenuItem menuItem, CharSequence charSequence) {
        return menuItem.setContentDescription(charSequence);
    }
}
