/*
 * Keeps one shared instance, created lazily under a class lock with a second null check, and
 * stores the Context from the first getInstance call in a static field; later calls ignore their
 * context. New instances take their state from defaultState, which the static block sets to 1.
 * getStatus returns -1 for any input.
 */
package com.igaworks.dfinery.internal.callback;

import android.content.Context;

import com.igaworks.dfinery.internal.overlay.PlaceholderD;

public class ContextSingleton extends PlaceholderD {
    public static ContextSingleton instance;
    public static Context context;
    public static int defaultState;
    public int state;

    static {
        ContextSingleton.defaultState = 1;
    }

    public ContextSingleton() {
        super();
        this.state = ContextSingleton.defaultState;
    }

    public static ContextSingleton getInstance(final Context context) {
        if (ContextSingleton.instance == null) {
            synchronized (ContextSingleton.class) {
                if (ContextSingleton.instance == null) {
                    ContextSingleton.instance = new ContextSingleton();
                    ContextSingleton.context = context;
                }
            }
        }
        return ContextSingleton.instance;
    }

    public int getStatus(final int n) {
        return -1;
    }
}
