/*
 * Both static methods take a MenuProvider and a Menu but have empty bodies, so calling them
 * changes nothing.
 */
package com.igaworks.dfinery.internal.view;

import android.view.Menu;

import androidx.core.view.MenuProvider;

public abstract class MenuProviderHelper
{
    public static void prepareMenu(final MenuProvider menuProvider, final Menu menu) {
    }

    public static void closeMenu(final MenuProvider menuProvider, final Menu menu) {
    }
}
