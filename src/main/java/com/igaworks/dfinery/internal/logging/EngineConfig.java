/*
 * Empty abstract class with no fields or methods; being abstract, it cannot be instantiated
 * directly.
 */
package com.igaworks.dfinery.internal.logging;

public abstract class EngineConfig {
}
