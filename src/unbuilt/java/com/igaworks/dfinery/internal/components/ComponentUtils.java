/*
 * Static shortcuts over a Firebase ComponentContainer. Each one wraps a Class in
 * Qualified.unqualified, or takes a Qualified directly, before asking the container for an
 * instance, Deferred, Provider or set.
 */
package com.igaworks.dfinery.internal.components;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Qualified;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

import java.util.Set;

public abstract class ComponentUtils {
    public static Object getOptional(ComponentContainer container, Qualified qualified) {
        Provider provider = container.getProvider(qualified);
        // When the container supplies no provider, null is returned and get is never called.
        return provider == null ? null : provider.get();
    }

    public static Object getComponent(ComponentContainer container, Class cls) {
        return container.get(Qualified.unqualified(cls));
    }

    public static Deferred getDeferred(ComponentContainer container, Class cls) {
        return container.getDeferred(Qualified.unqualified(cls));
    }

    public static Provider getProvider(ComponentContainer container, Class cls) {
        return container.getProvider(Qualified.unqualified(cls));
    }

    public static Set getSet(ComponentContainer container, Qualified qualified) {
        // Resolves the set eagerly by calling get on the set provider, unlike getSetProvider,
        // which returns the provider itself.
        return (Set)container.setOfProvider(qualified).get();
    }

    public static Set getSetOf(ComponentContainer container, Class cls) {
        return container.setOf(Qualified.unqualified(cls));
    }

    public static Provider getSetProvider(ComponentContainer container, Class cls) {
        return container.setOfProvider(Qualified.unqualified(cls));
    }

}
