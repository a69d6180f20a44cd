package com.igaworks.dfinery.internal.imagedecode;

import com.igaworks.dfinery.internal.resource.Resource;
import com.igaworks.dfinery.internal.util.Preconditions;

/**
 * An simple abstract implementation class for a {@link Resource} that wraps a particular resource
 * type and does nothing when recycled.
 *
 * @param <T> The type of the wrapped resource that will be returned by {@link #get()}.
 */
public abstract class SimpleResource<T> implements Resource<T> {
    public final T data;

    public SimpleResource(T data) {
        // The wrapped data is checked once at construction and never replaced afterwards.
        this.data = Preconditions.checkNotNull(data);
    }

    @Override
    public final T get() {
        return data;
    }

    @Override
    public final int getSize() {
        // Reports a fixed size of 1, whatever the wrapped data holds.
        return 1;
    }

    @Override
    public void recycle() {
        // Nothing to do by default.
    }

    @Override
    public Class<T> getResourceClass() {
        // Unchecked cast of the runtime class, which may be a subclass of T.
        return (Class<T>) data.getClass();
    }
}
