/*
 * Gives Java callers an int-returning API over a native library that is loaded once, when the
 * class is initialized. Each public instance method passes its arguments straight to one native
 * method and returns that method's code unchanged; only loadRules makes two native calls.
 * getVersion is static and needs no instance, but calling it still triggers the library load.
 */
package com.telsarix.enginesdk.rootcheck;

import com.telsarix.enginesdk.DiagnosticOptions;
import com.telsarix.enginesdk.RootCheckEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

public class EngineManagerWrapper {
    private static native String o();
    private native int an(Object request, Object result);
    private native int ap(Object check, StringBuffer s);
    private native int aq(String name, StringBuffer s);
    private native int ar(String key, StringBuffer s);
    private native int as(Object options, StringBuffer s);
    private native int at(Object option, String value);
    private native int au();
    private native int av(int flag);
    private native int aw(Object options);
    private native int ax(Object context, HashMap<Integer, ArrayList<String>> rulesMap);
    private native int az();
    private native int j(int index, StringBuffer s);
    private native int q(int index);
    private native int s(int mode, TreeMap<String, String> rulesMap);
    private native int t(int index);
    private native int u(int index);
    private native int v(int index);
    private native int ah(int mode, String key, String value);

    public static String getVersion() {
        return EngineManagerWrapper.o();
    }

    public int runCheck(RootCheckRequest check, ArrayList result) {
        return this.an(check, result);
    }

    public int fillInfo(RootCheckOptions options, StringBuffer s) {
        return this.as(options, s);
    }

    /**
     * Calls s with mode 5 and then with mode 1 on the same map, in that order; the first call's
     * result is discarded and only the second is returned.
     */
    public int loadRules(TreeMap rules) {
        this.s(5, rules);

        return this.s(1, rules);
    }

    public int addProperty(String key, String value) {
        return this.ah(1, key, value);
    }

    public int runRule(DiagnosticOptions option) {
        return this.aw(option);
    }

    public int getStatus() {
        return this.az();
    }

    public int getResult() {
        return this.au();
    }

    public int getCount() {
        return this.q(1);
    }

    public int setOption(RootCheckOptions options, String name) {
        return this.at(options, name);
    }

    static {
        // If the library cannot be loaded, class initialization fails with UnsatisfiedLinkError,
        // and later uses of the class then fail as well.
        System.loadLibrary("EngineManager");
    }

    /**
     * Accepts only an object whose runtime class is exactly RootCheckEngine, so a subclass is
     * rejected; a null engine throws NullPointerException from getClass.
     */
    public EngineManagerWrapper(Object engine) {
        if (engine.getClass() != RootCheckEngine.class) {
            throw new UnsupportedOperationException("Cannot create EngineManagerWrapper instance.");
        }
    }
}
