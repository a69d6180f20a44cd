/*
 * Maps two attribute names to ids, and those ids to type codes, returning -1 for anything else:
 * "defaultDuration" gives 600, then 2; "layoutDuringTransition" gives 601, then 1.
 */
package com.igaworks.dfinery.internal.transition;

import androidx.constraintlayout.core.motion.utils.TypedValues;

public abstract class TransitionKeys {

    static {
        String s = TypedValues.MotionScene.NAME;
    }

    public static int resolveKey(String str) {
        if (!str.equals("defaultDuration")) {
            if (!str.equals("layoutDuringTransition")) {
                return -1;
            }
            return 601;
        }
        return 600;
    }

    public static int resolveType(int i) {
        if (i != 600) {
            if (i != 601) {
                return -1;
            }
            return 1;
        }
        return 2;
    }
}
