/*
 * Declares an empty abstract base type with no fields or methods.
 */
package com.igaworks.dfinery.internal.metrics;

public abstract class EventType {
}
