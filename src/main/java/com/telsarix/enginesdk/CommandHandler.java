/*
 * Base type for commands run with an Android Context and string arguments.
 */
package com.telsarix.enginesdk;

import android.content.Context;

public abstract class CommandHandler {
    public abstract void execute(Context context, String[] args);
}
