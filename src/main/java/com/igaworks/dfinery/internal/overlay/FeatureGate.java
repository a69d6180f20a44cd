/*
 * Reports a constant flag, so isSupported always returns true.
 */
package com.igaworks.dfinery.internal.overlay;

public abstract class FeatureGate {

    private static final boolean featureEnable = true;

    public static boolean isSupported(){

        return featureEnable;
    }

}
