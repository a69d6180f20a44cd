/*
 * Writes colorMode directly onto the given Configuration, changing that object in place.
 */
package com.igaworks.dfinery.internal.core2;

import android.content.res.Configuration;

public abstract class ConfigurationUtil {
    public static void setColorMode(Configuration conf, int value) {
        conf.colorMode = value;
    }
}
