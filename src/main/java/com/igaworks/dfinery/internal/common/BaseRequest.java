/*
 * Empty abstract base type with no members or behaviour of its own.
 */
package com.igaworks.dfinery.internal.common;

public abstract class BaseRequest {}
