package com.talnobex.teec4java;

/** A parameter of TEEC_InvokeCommand. */
public abstract class Parameter {
    public final Direction direction;

    protected Parameter(Direction direction) {
        this.direction = direction;
    }
}
