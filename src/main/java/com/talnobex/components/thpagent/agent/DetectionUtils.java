/*
 * Reports whether the code runs on one of two development boards by comparing the Build
 * manufacturer and model strings against fixed values.
 */
package com.talnobex.components.thpagent.agent;

import android.os.Build;

class DetectionUtils {

    public static boolean isArndale(){
        return Build.MANUFACTURER.equals("S.LSI Division, Samsung Electronics Co., Ltd.") &&
                Build.MODEL.equals("Full Android on ARNDALE");
    }

    public static boolean isDevBoard() {

        // do we run on hikey dev board?
        return (Build.MANUFACTURER.equals("unknown") && Build.MODEL.equals("hikey")) || isArndale();
    }

    public DetectionUtils() {}
}
