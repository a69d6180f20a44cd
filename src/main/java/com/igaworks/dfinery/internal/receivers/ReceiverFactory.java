/*
 * Declares a memberless abstract class that carries no state or behavior.
 */
package com.igaworks.dfinery.internal.receivers;

public abstract class ReceiverFactory {
}
