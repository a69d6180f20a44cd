package com.igaworks.dfinery.internal.imagedecode;

import android.content.Context;

import com.igaworks.dfinery.internal.loading.Transformation;
import com.igaworks.dfinery.internal.resource.Resource;

import java.security.MessageDigest;

/**
 * A {@link Transformation} that returns the given resource, not modifying it.
 *
 * @param <T> The type of the resource being transformed.
 */
public final class UnitTransformation<T> implements Transformation<T> {
    /**
     * One shared instance serves every type, since the class holds no state.
     */
    public static final Transformation<?> instance = new UnitTransformation<>();

    @Override
    public Resource<T> transform(Context context, Resource<T> resource, int outWidth, int outHeight) {
        return resource;
    }

    @Override
    public void updateDigest(MessageDigest messageDigest) {
        // Do nothing.
    }

    @SuppressWarnings("unchecked")
    public static <T> UnitTransformation<T> getInstance() {
        // Unchecked cast; no method here depends on T, so one instance works for any type.
        return (UnitTransformation<T>) instance;
    }
}
