package com.igaworks.dfinery.internal.trace;

public abstract class StackTraces {

    public static final String COROUTINE_TAG = "_COROUTINE";

    /**
     * Returns a custom [StackTraceElement] built from the top frame of the given throwable,
     * with the class name set to "_COROUTINE." followed by the caller name.
     */
    public static final StackTraceElement findStackElement(Throwable cause,
                                                           String callerName) {
        return buildStackElement(cause, callerName);
    }

    public static final StackTraceElement buildStackElement(Throwable cause,
                                                            String callerName) {
        // Only the top frame is used; an empty stack trace throws ArrayIndexOutOfBoundsException.
        StackTraceElement e = cause.getStackTrace()[0];

        StringBuilder sb = new StringBuilder();
        sb.append(COROUTINE_TAG);
        sb.append(".");
        sb.append(callerName);

        // Example: callerName "CoroutineOwner" gives class "_COROUTINE.CoroutineOwner" and method
        // "_", with the top frame's file and line.
        return new StackTraceElement(sb.toString(),
            "_",
            e.getFileName(),
            e.getLineNumber());
    }

}
