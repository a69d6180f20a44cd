package com.igaworks.dfinery.internal.collect;

import java.util.Comparator;
import java.util.PriorityQueue;

/**
 * Static utility methods pertaining to {@link PriorityQueue} instances.
 */
public abstract class PriorityQueues {

  /**
   * Creates an empty {@code PriorityQueue} with ordering for its elements
   * according to the specified comparator.
   *
   * @param comparator of elements to be put into this queue
   * @return empty {@code PriorityQueue}
   */
  public static PriorityQueue newPriorityQueue(Comparator comparator) {
    // Uses the JDK default initial capacity. A null comparator falls back to the elements' natural
    // ordering.
    return new PriorityQueue(comparator);
  }

}
