/*
 * Empty abstract class that declares no fields or methods of its own.
 */
package com.igaworks.dfinery.internal.logging;

public abstract class BaseLogger {
}
