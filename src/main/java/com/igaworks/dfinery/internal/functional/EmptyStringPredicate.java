/*
 * Predicate that is true for null or zero-length strings, using Commons Lang StringUtils.isEmpty.
 */
package com.igaworks.dfinery.internal.functional;

import java.util.function.Predicate;

import org.apache.commons.lang3.StringUtils;

public final class EmptyStringPredicate implements Predicate<String> {

    @Override
    public final boolean test(String value) {
        return StringUtils.isEmpty(value);
    }

}
