/*
 * Abstract class with an empty body and no behaviour.
 */
package com.igaworks.dfinery.internal.support;

public abstract class SupportUtil {}
