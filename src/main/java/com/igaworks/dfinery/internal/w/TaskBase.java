/*
 * Empty abstract class declaring no fields or methods; subclass to use.
 */
package com.igaworks.dfinery.internal.w;

public abstract class TaskBase {
}
