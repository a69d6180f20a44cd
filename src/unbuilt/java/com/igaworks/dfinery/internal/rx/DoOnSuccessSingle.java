/*
 * Wraps a SingleSource so a consumer runs on each success value before the downstream observer
 * receives it. Subscribing hands the source a DoOnSuccessObserver that forwards onSubscribe and
 * onError unchanged. If the consumer throws a non-fatal error, downstream gets that error through
 * onError and never sees the value.
 */
package com.igaworks.dfinery.internal.rx;

import com.igaworks.dfinery.internal.disposables.Disposable;
import com.igaworks.dfinery.internal.exceptions.Exceptions;
import com.igaworks.dfinery.internal.functions.Consumer;
import com.igaworks.dfinery.internal.reactive.Single;
import com.igaworks.dfinery.internal.reactive.SingleObserver;
import com.igaworks.dfinery.internal.reactive.SingleSource;

public final class DoOnSuccessSingle extends Single {
    public final SingleSource source;
    public final Consumer onSuccessConsumer;

    public DoOnSuccessSingle(SingleSource source, Consumer onSuccessConsumer) {
        this.source = source;
        this.onSuccessConsumer = onSuccessConsumer;
    }

    @Override
    public void subscribeActual(SingleObserver observer) {
        this.source.subscribe(new DoOnSuccessObserver(observer));
    }

    public final class DoOnSuccessObserver implements SingleObserver {
        public final SingleObserver downstream;

        public DoOnSuccessObserver(SingleObserver downstream) {
            this.downstream = downstream;
        }

        @Override
        public void onSubscribe(Disposable disposable) {
            this.downstream.onSubscribe(disposable);
        }

        @Override
        public void onError(Throwable throwable) {
            this.downstream.onError(throwable);
        }

        @Override
        public void onSuccess(Object value) {
            try {
                // The consumer gets the same object that downstream will receive, so changes it
                // makes to that object are visible downstream.
                DoOnSuccessSingle.this.onSuccessConsumer.accept(value);
            } catch (Throwable throwable) {
                Exceptions.throwIfFatal(throwable);
                this.downstream.onError(throwable);
                // Returning here keeps downstream from getting both onError and onSuccess for one
                // subscription.
                return;
            }
            this.downstream.onSuccess(value);
        }
    }
}
