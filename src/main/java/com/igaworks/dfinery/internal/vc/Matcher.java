package com.igaworks.dfinery.internal.vc;

/**
 * Represents a predicate (boolean-valued function) of one argument.
 */
public interface Matcher {

  /**
   * Evaluates this predicate on the given argument.
   *
   * @param arg the input argument
   * @return {@code true} if the input argument matches the predicate, otherwise {@code false}
   */
  boolean test(Object arg);

}
