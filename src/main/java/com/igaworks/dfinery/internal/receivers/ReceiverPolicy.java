/*
 * Declares an empty abstract class with no fields, constructors or methods.
 */
package com.igaworks.dfinery.internal.receivers;

public abstract class ReceiverPolicy {
}
