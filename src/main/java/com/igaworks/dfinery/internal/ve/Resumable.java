/*
 * Interface declaring a Kotlin CoroutineContext getter, resume(Object) and a two-argument matches.
 */
package com.igaworks.dfinery.internal.ve;

public interface Resumable {

    kotlin.coroutines.CoroutineContext getContext();

    void resume(Object value);

    boolean matches(Object check, Object predicate);
}
