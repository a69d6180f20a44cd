package com.seltavel.cloud;

/** A mutable slot that lets a lambda hand a result back to the frame that made it. */
public class Holder<T> {
    /**
     * Public and mutable, so an effectively final local can still carry a result out.
     */
    public T value;

    public Holder(T value) {
        this.value = value;
    }
}
