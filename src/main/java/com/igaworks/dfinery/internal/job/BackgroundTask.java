/*
 * Two-step task: doInBackground computes a result, possibly null, then onFinished receives it.
 */
package com.igaworks.dfinery.internal.job;

import androidx.annotation.AnyThread;
import androidx.annotation.Nullable;

public interface BackgroundTask<T> {
    @Nullable
    T doInBackground();

    @AnyThread
    void onFinished(T result);
}
