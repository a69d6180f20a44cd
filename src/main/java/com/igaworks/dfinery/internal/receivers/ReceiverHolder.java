/*
 * Declares an abstract class with no members, so it cannot be instantiated itself.
 */
package com.igaworks.dfinery.internal.receivers;

public abstract class ReceiverHolder {
}
