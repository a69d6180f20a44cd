package com.igaworks.dfinery.internal.controller;

import java.util.Arrays;

/**
 * One job for DefaultController: its type (1 drain queue, 2 init, 3 resume, 4 pause, 5 event,
 * 6 item event, 8 identity, 9 identities, 10 profile value, 11 profiles, 12 flush, 16 disable,
 * 17 enable, 18 advertising id, 19 push token, 20 push click) and its arguments.
 */
public final class ControllerEvent {
    private final int type;
    private final Object[] args;

    public ControllerEvent(int type) {
        // Given an empty array, so getArgs never returns null for a job built without arguments.
        this(type, new Object[0]);
    }

    public ControllerEvent(int type, Object[] args) {
        this.type = type;
        // The array is stored as given, not copied, so later changes by the caller show in
        // getArgs.
        this.args = args;
    }

    public int getType() {
        return type;
    }

    public Object[] getArgs() {
        return args;
    }

    @Override
    public String toString() {
        return "{type=" + type + ", args=" + Arrays.toString(args) + "}";
    }
}
