/*
 * Immutable pair of an Android context and an int mode, both set at construction.
 */
package com.telsarix.enginesdk.rootcheck;

import android.content.Context;

public class ScanEnvironment {
    public final Context context_;
    public final int mode_;

    public ScanEnvironment(Context context, int mode) {
        this.context_ = context;
        this.mode_ = mode;
    }
}
