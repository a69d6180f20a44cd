/*
 * Binds a parser, a calendar field index and a Calendar into a Function that takes a Locale. apply
 * hands its argument, together with the three stored values, to FastDateParser.c, while andThen
 * and compose only forward to the interface defaults.
 */
package com.igaworks.dfinery.internal.adapters;


import java.util.Calendar;
import java.util.Locale;
import java.util.function.Function;

import org.apache.commons.lang3.time.FastDateParser;

public final class DateParserFunction implements Function {

    public final FastDateParser FastDateParser;
    public final int field;
    public final Calendar calendar;

    public DateParserFunction(FastDateParser FastDateParser, int field, Calendar calendar) {
        this.FastDateParser = FastDateParser;
        this.field = field;
        this.calendar = calendar;
    }

    public Function andThen(Function function) {
        return Function.super.andThen(function);
    }

    @Override
    public Object apply(Object locale) {
        // The cast runs before the delegate, so an argument that is not a Locale fails with
        // ClassCastException; a null passes the cast.
        return FastDateParser.c(this.FastDateParser, this.field, this.calendar, (Locale) locale);
    }

    public Function compose(Function function) {
        return Function.super.compose(function);
    }
}
