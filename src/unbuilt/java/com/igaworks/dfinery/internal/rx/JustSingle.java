/*
 * Emits one stored value, possibly null, to every subscriber: each subscription calls onSubscribe
 * and then onSuccess synchronously on the subscribing thread.
 */
package com.igaworks.dfinery.internal.rx;

import com.igaworks.dfinery.internal.reactive.Single;
import com.igaworks.dfinery.internal.reactive.SingleObserver;

public final class JustSingle extends Single {
    public final Object value;

    public JustSingle(Object value) {
        this.value = value;
    }

    @Override
    public void subscribeActual(SingleObserver observer) {
        observer.onSubscribe(io.reactivex.disposables.a_2.a());
        observer.onSuccess(this.value);
    }
}
