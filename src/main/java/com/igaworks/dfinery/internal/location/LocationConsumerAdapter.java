/*
 * Bridges an androidx Consumer to java.util.function.Consumer: each accepted object is cast to
 * Location and passed to the wrapped consumer.
 */
package com.igaworks.dfinery.internal.location;

import android.location.Location;


public final class LocationConsumerAdapter implements java.util.function.Consumer {

    public final androidx.core.util.Consumer locationConsumer;

    public LocationConsumerAdapter(androidx.core.util.Consumer locationConsumer) {
        this.locationConsumer = locationConsumer;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        // A non-Location argument throws ClassCastException before the wrapped consumer sees it.
        this.locationConsumer.accept((Location) obj);
    }

    public java.util.function.Consumer andThen(java.util.function.Consumer consumer) {
        return java.util.function.Consumer.super.andThen(consumer);
    }

}
