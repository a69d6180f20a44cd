/*
 * Wraps a SingleSource so that a consumer sees every error before the downstream observer does.
 * Subscribing hands the source a DoOnErrorObserver that forwards onSubscribe and onSuccess
 * unchanged and, on error, runs the consumer and then forwards the error. A non-fatal throw from
 * the consumer is merged with the original error into one CompositeException.
 */
package com.igaworks.dfinery.internal.rx;

import com.igaworks.dfinery.internal.disposables.Disposable;
import com.igaworks.dfinery.internal.exceptions.Exceptions;
import com.igaworks.dfinery.internal.functions.Consumer;
import com.igaworks.dfinery.internal.reactive.Single;
import com.igaworks.dfinery.internal.reactive.SingleObserver;
import com.igaworks.dfinery.internal.reactive.SingleSource;

import io.reactivex.exceptions.CompositeException;

public final class DoOnErrorSingle extends Single {
    public final SingleSource source;
    public final Consumer onErrorConsumer;

    public DoOnErrorSingle(SingleSource source, Consumer onErrorConsumer) {
        this.source = source;
        this.onErrorConsumer = onErrorConsumer;
    }

    @Override
    public void subscribeActual(SingleObserver observer) {
        this.source.subscribe(new DoOnErrorObserver(observer));
    }

    /**
     * Non-static inner class, so each observer reads the consumer from its enclosing
     * DoOnErrorSingle.
     */
    public final class DoOnErrorObserver implements SingleObserver {
        public final SingleObserver downstream;

        public DoOnErrorObserver(SingleObserver downstream) {
            this.downstream = downstream;
        }

        @Override
        public void onSubscribe(Disposable disposable) {
            this.downstream.onSubscribe(disposable);
        }

        @Override
        public void onError(Throwable throwable) {
            Throwable t = throwable;
            try {
                DoOnErrorSingle.this.onErrorConsumer.accept(t);
            } catch (Throwable nested) {
                // If throwIfFatal throws, it leaves this method before downstream is told
                // anything; otherwise downstream receives both throwables, original first.
                Exceptions.throwIfFatal(nested);
                t = new CompositeException(new Throwable[]{throwable, nested});
            }
            this.downstream.onError(t);
        }

        @Override
        public void onSuccess(Object value) {
            this.downstream.onSuccess(value);
        }
    }
}
