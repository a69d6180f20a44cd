/*
 * Transition that never animates. transition always returns false, and the factory returns one
 * shared instance for any data source or first-resource flag.
 */
package com.igaworks.dfinery.internal.transition3;

import com.bumptech.glide.load.DataSource;

public class NoTransition implements Transition2 {

  public static final NoTransition NO_TRANSITION = new NoTransition();
  public static final TransitionFactory FACTORY = new Factory();

  @SuppressWarnings("unchecked")
  public static TransitionFactory getFactory() {
    return FACTORY;
  }

  @Override
  public boolean transition(Object current, ViewAdapter adapter) {
    return false;
  }

  public static class Factory implements TransitionFactory {

    @Override
    public Transition2 build(DataSource dataSource, boolean isFirstResource) {
      // The same stateless singleton is returned for every build call.
      return NO_TRANSITION;
    }
  }
}
