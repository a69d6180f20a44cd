/*
 * Chooses how to record a suppressed exception on a receiver Throwable based on the Android SDK
 * level. SdkVersion reads Build.VERSION.SDK_INT reflectively once, when it initializes, and caches
 * it in a static field. addSuppressed then calls Throwable.addSuppressed directly when that level
 * is 19 or higher or unknown, and hands the pair to the ThrowableHandler superclass otherwise.
 */
package com.igaworks.dfinery.internal.vd;

import com.igaworks.dfinery.internal.be.Preconditions;
import com.igaworks.dfinery.internal.ud.ThrowableHandler;

public abstract class SuppressionAwareThrowable extends ThrowableHandler {

    /**
     * Compares against the cached sdkInt, so the reflective read never repeats per call.
     */
    private static boolean isSdkAtLeast(int expectedSdk) {
        Integer currentSdk = SdkVersion.sdkInt;
        // If no SDK available - assume standard JVM, where suppression is supported
        return (currentSdk == null || currentSdk >= expectedSdk);
    }

    public static final class SdkVersion {
        public static final SdkVersion INSTANCE = new SdkVersion();
        /**
         * Computed once during SdkVersion class initialization; later reads reuse this value.
         */
        public static final Integer sdkInt = tryToLoadSdkVersion();

        // Reads Build.VERSION.SDK_INT reflectively; null when unavailable or not positive
        private static Integer tryToLoadSdkVersion() {
            Integer loadedValue = null;
            try {
                // Off Android this class is absent and the thrown exception is swallowed below,
                // leaving the result null.
                Class<?> sdkVersionClass = Class.forName("android.os.Build$VERSION");
                Object value = sdkVersionClass.getField("SDK_INT").get(null);
                // A field of any other type leaves loadedValue null, treated the same as
                // unavailable.
                if (value instanceof Integer) {
                    loadedValue = (Integer) value;
                }
            } catch (Throwable ignored) {
            }
            // Zero or negative readings become null, so isSdkAtLeast then returns true; for
            // example 18 stays 18, and isSdkAtLeast(19) returns false.
            return (loadedValue != null && loadedValue > 0) ? loadedValue : null;
        }
    }


    public SuppressionAwareThrowable() {
        super();
    }

    @Override
    public void addSuppressed(Throwable receiver, Throwable exception) {
        Preconditions.e(receiver, "cause");
        Preconditions.e(exception, "exception");
        // Example: sdkInt 21 or null takes the direct call; sdkInt 16 falls to the superclass
        // implementation.
        if (isSdkAtLeast(19)) {
            receiver.addSuppressed(exception);
        } else {
            super.addSuppressed(receiver, exception);
        }
    }

}
