/*
 * Function bound to one Throwable that maps each String input to ExceptionUtils.a(throwable,
 * input).
 */
package com.igaworks.dfinery.internal.zg;


import java.util.function.Function;

import org.apache.commons.lang3.exception.ExceptionUtils;

public final class ThrowableMessageFunction implements Function {
    public final Throwable throwable;
    public ThrowableMessageFunction(Throwable throwable) {
        this.throwable = throwable;
    }

    /**
     * andThen and compose only forward to the Function defaults.
     */
    public Function andThen(Function function) {
        return Function.super.andThen(function);
    }

    @Override
    public final Object apply(Object obj) {
        // The input must be a String or null, or the cast throws ClassCastException. The same
        // stored Throwable is used on every call.
        return ExceptionUtils.a(this.throwable, (String) obj);
    }

    public Function compose(Function function) {
        return Function.super.compose(function);
    }
}
