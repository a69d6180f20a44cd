package com.seltavel.cloud.serialization;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The adapter that turns a model field's JSON value into the field's type and back. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ValueAdapter {
    /**
     * The adapter class converts between JSON and the field's type; its type argument should match
     * the field.
     */
    Class<? extends Adapter<?>> value();

    /** fromJson: the JSON value (String, Boolean, Number, or null) to the field value; toJson: back. */
    interface Adapter<T> {
        /**
         * May throw; DateAdapter does on unparsable text.
         */
        T fromJson(Object json) throws Exception;

        /**
         * The result goes back into JSON; null means no value.
         */
        Object toJson(T value);
    }
}
