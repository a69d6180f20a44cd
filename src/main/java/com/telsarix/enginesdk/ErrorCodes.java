/*
 * Turns an exception, or the name of its class, into a numeric code. Listed platform and library
 * exceptions get 1 to 19, the three classes named in ExceptionNames get 100 to 102, and anything
 * else gets 0. Matching compares full class names for equality, so a subclass never takes its
 * parent's code. The same table is written out in both methods, and the two must be kept in step
 * so that a class name and a throwable of that class yield one code.
 */
package com.telsarix.enginesdk;

import com.telsarix.enginesdk.exception.PatchRequiredException;

// Maps exception class names to numeric error codes
public abstract class ErrorCodes {
    /**
     * Names come from Class.getName, so nested classes use the binary form with '$', as in
     * SDKVerify$IntegrityException; a dotted canonical name passed to codeForClassName will not
     * match them.
     */
    public static abstract class ExceptionNames {
        public static final String integrityExceptionName = SDKVerify.IntegrityException.class.getName();
        public static final String invalidDataExceptionName = SDKVerify.InvalidDataException.class.getName();
        public static final String patchRequiredExceptionName = PatchRequiredException.class.getName();
    }

    /**
     * Expects a fully qualified name; null throws IllegalArgumentException, while an unknown,
     * short or empty name returns 0.
     */
    public static int codeForClassName(String clsName) {
        if (clsName == null) {
            throw new IllegalArgumentException("Invalid param");
        } else if (clsName.equals("java.lang.IllegalStateException")) {
            return 1;
        } else {
            if (clsName.equals("java.lang.IllegalArgumentException")) {
                return 2;
            }
            if (clsName.equals("java.security.InvalidParameterException")) {
                return 3;
            }
            if (clsName.equals("java.util.InvalidPropertiesFormatException")) {
                return 4;
            }
            if (clsName.equals("java.lang.UnsupportedOperationException")) {
                return 5;
            }
            if (clsName.equals("java.lang.NullPointerException")) {
                return 6;
            }
            // Only the exact class java.lang.Exception yields 7; it is not a catch-all for checked
            // exceptions.
            if (clsName.equals("java.lang.Exception")) {
                return 7;
            }
            // Exact match only: FileNotFoundException gets 9, not 8, and an unlisted IOException
            // subclass gets 0.
            if (clsName.equals("java.io.IOException")) {
                return 8;
            }
            if (clsName.equals("java.io.FileNotFoundException")) {
                return 9;
            }
            if (clsName.equals("org.json.JSONException")) {
                return 10;
            }
            if (clsName.equals("java.util.NoSuchElementException")) {
                return 11;
            }
            if (clsName.equals("java.security.SignatureException")) {
                return 12;
            }
            if (clsName.equals("java.security.NoSuchAlgorithmException")) {
                return 13;
            }
            if (clsName.equals("java.io.UnsupportedEncodingException")) {
                return 14;
            }
            if (clsName.equals("java.lang.InstantiationException")) {
                return 15;
            }
            // The table covers one Error as well; other Error classes, such as OutOfMemoryError,
            // fall through to 0.
            if (clsName.equals("java.lang.ExceptionInInitializerError")) {
                return 16;
            }
            if (clsName.equals("android.os.RemoteException")) {
                return 17;
            }
            if (clsName.equals("java.lang.RuntimeException")) {
                return 18;
            }
            if (clsName.equals("java.lang.SecurityException")) {
                return 19;
            }
            if (clsName.equals(ExceptionNames.integrityExceptionName)) {
                return 100;
            }
            if (clsName.equals(ExceptionNames.invalidDataExceptionName)) {
                return 101;
            }
            // The last check folds in the fallback: a name that matched none of the earlier tests
            // returns 0.
            return clsName.equals(ExceptionNames.patchRequiredExceptionName) ? 102 : 0;
        }
    }

    /**
     * Uses the runtime class of e, so a thrown subclass is coded by its own name; a plain
     * RuntimeException gives 18, but an unlisted RuntimeException subclass gives 0.
     */
    public static int codeForThrowable(Throwable e) {
        if (e == null) {
            throw new IllegalArgumentException("Invalid param");
        }
        // The message and cause play no part, so an IllegalStateException wrapping a JSONException
        // still yields 1.
        String throwableClsName = e.getClass().getName();
        if (throwableClsName.equals("java.lang.IllegalStateException")) {
            return 1;
        }
        if (throwableClsName.equals("java.lang.IllegalArgumentException")) {
            return 2;
        }
        if (throwableClsName.equals("java.security.InvalidParameterException")) {
            return 3;
        }
        if (throwableClsName.equals("java.util.InvalidPropertiesFormatException")) {
            return 4;
        }
        if (throwableClsName.equals("java.lang.UnsupportedOperationException")) {
            return 5;
        }
        if (throwableClsName.equals("java.lang.NullPointerException")) {
            return 6;
        }
        if (throwableClsName.equals("java.lang.Exception")) {
            return 7;
        }
        if (throwableClsName.equals("java.io.IOException")) {
            return 8;
        }
        if (throwableClsName.equals("java.io.FileNotFoundException")) {
            return 9;
        }
        if (throwableClsName.equals("org.json.JSONException")) {
            return 10;
        }
        if (throwableClsName.equals("java.util.NoSuchElementException")) {
            return 11;
        }
        if (throwableClsName.equals("java.security.SignatureException")) {
            return 12;
        }
        if (throwableClsName.equals("java.security.NoSuchAlgorithmException")) {
            return 13;
        }
        if (throwableClsName.equals("java.io.UnsupportedEncodingException")) {
            return 14;
        }
        if (throwableClsName.equals("java.lang.InstantiationException")) {
            return 15;
        }
        if (throwableClsName.equals("java.lang.ExceptionInInitializerError")) {
            return 16;
        }
        if (throwableClsName.equals("android.os.RemoteException")) {
            return 17;
        }
        if (throwableClsName.equals("java.lang.RuntimeException")) {
            return 18;
        }
        if (throwableClsName.equals("java.lang.SecurityException")) {
            return 19;
        }
        if (throwableClsName.equals(ExceptionNames.integrityExceptionName)) {
            return 100;
        }
        if (throwableClsName.equals(ExceptionNames.invalidDataExceptionName)) {
            return 101;
        }
        return throwableClsName.equals(ExceptionNames.patchRequiredExceptionName) ? 102 : 0;
    }
}
