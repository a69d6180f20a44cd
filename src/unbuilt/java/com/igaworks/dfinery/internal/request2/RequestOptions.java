/*
 * Static factories that each make a new RequestOptions and set one value on it (a resource class,
 * a cache key or a load option) through a BaseOptions method. That method's result is cast back to
 * RequestOptions, so each call fails with ClassCastException unless the method returns a
 * RequestOptions.
 */
package com.igaworks.dfinery.internal.request2;

import com.igaworks.dfinery.internal.engine.CacheKey;
import com.igaworks.dfinery.internal.load.LoadOption;

public class RequestOptions extends BaseOptions {
    public static RequestOptions fromClass(Class<?> cls) {
        return (RequestOptions) new RequestOptions().withResourceClass(cls);
    }

    public static RequestOptions fromKey(CacheKey key) {
        return (RequestOptions) new RequestOptions().withKey(key);
    }

    public static RequestOptions fromOption(LoadOption option) {
        return (RequestOptions) new RequestOptions().withOption(option);
    }
}
