/*
 * Abstract type with no members, so it contributes no behaviour.
 */
package com.igaworks.dfinery.internal.predicate;

public abstract class PredicateSupport {}
