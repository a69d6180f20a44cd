/*
 * Predicate holding a lower and an upper Comparable bound; test casts each argument to Comparable
 * and passes it, after both bounds, to ComparableUtils.b, returning that result.
 */
package com.igaworks.dfinery.internal.vg;

import java.util.function.Predicate;

import org.apache.commons.lang3.compare.ComparableUtils;

public final class StrictlyBetweenPredicate implements Predicate {

  public final Comparable lowerBound;
  public final Comparable upperBound;

  public StrictlyBetweenPredicate(Comparable lowerBound, Comparable upperBound) {
    this.lowerBound = lowerBound;
    this.upperBound = upperBound;
  }

  @Override
  public boolean test(Object arg) {
    // An argument that is not Comparable makes this cast throw ClassCastException before the
    // helper is reached.
    return ComparableUtils.b(lowerBound, upperBound, (Comparable) arg);
  }
}
