/*
 * Contract for applying a transition to a view through an adapter that has no members.
 */
package com.igaworks.dfinery.internal.transition3;

public interface Transition2 {

  boolean transition(Object current, ViewAdapter adapter);

  interface ViewAdapter {

  }
}
