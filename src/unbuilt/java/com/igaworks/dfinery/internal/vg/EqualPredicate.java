/*
 * Predicate holding one Comparable bound; test casts the argument to Comparable and returns
 * ComparableUtils.e applied to bound then argument.
 */
package com.igaworks.dfinery.internal.vg;

import java.util.function.Predicate;

import org.apache.commons.lang3.compare.ComparableUtils;

public final class EqualPredicate implements Predicate {

  public final Comparable bound;

  public EqualPredicate(Comparable bound) {
    this.bound = bound;
  }

  @Override
  public boolean test(Object arg) {
    return ComparableUtils.e(bound, (Comparable) arg);
  }
}
