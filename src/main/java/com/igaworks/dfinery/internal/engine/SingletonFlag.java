/*
 * Holds one process-wide atomic boolean, reached through a holder-class singleton, that starts
 * false and is read with isFlagSet.
 */
package com.igaworks.dfinery.internal.engine;

import java.util.concurrent.atomic.AtomicBoolean;

public class SingletonFlag {

    /**
     * Public, so other code may set it directly; the atomic type makes writes visible across
     * threads.
     */
    public AtomicBoolean flag;

    public SingletonFlag() {
        this.flag = new AtomicBoolean(false);
    }


    public static SingletonFlag getInstance() {
        return InstanceHolder.getInstance();
    }

    public abstract static class InstanceHolder {
        public static final SingletonFlag INSTANCE = new SingletonFlag();

        public static SingletonFlag getInstance() {
            return INSTANCE;
        }
    }

    public boolean isFlagSet() {
        return this.flag.get();
    }

}
