/*
 * Wraps a Class as a Predicate that accepts instances of that type or any subtype; a null argument
 * always tests false.
 */
package com.igaworks.dfinery.internal.collectors;

import java.util.function.Predicate;

public final class InstancePredicate implements Predicate {
    public final Class type;

    public InstancePredicate(Class type) {
        this.type = type;
    }

    @Override
    public final boolean test(Object object) {
        return type.isInstance(object);
    }

}
