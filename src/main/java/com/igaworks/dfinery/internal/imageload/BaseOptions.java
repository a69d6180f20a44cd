/*
 * Base for options objects that carry a TransitionFactory, which defaults to NoTransition's
 * factory. Its final clone returns a field-by-field copy from Object.clone, so a clone shares the
 * same factory reference.
 */
package com.igaworks.dfinery.internal.imageload;

import com.igaworks.dfinery.internal.transition3.NoTransition;
import com.igaworks.dfinery.internal.transition3.TransitionFactory;

public abstract class BaseOptions implements Cloneable {
  public TransitionFactory transitionFactory = NoTransition.getFactory();

  @Override
  public final BaseOptions clone() {
    try {
      // This cannot fail because the class implements Cloneable, and wrapping the checked
      // exception keeps the signature unchecked.
      return (BaseOptions) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new RuntimeException(e);
    }
  }

  public final TransitionFactory getTransitionFactory() {
    return transitionFactory;
  }
}
