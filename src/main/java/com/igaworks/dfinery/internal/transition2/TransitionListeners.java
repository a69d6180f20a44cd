/*
 * Static helpers that forward start and end notifications for an androidx Transition straight to
 * the given listener. The listener must be non-null, since each helper calls it directly.
 */
package com.igaworks.dfinery.internal.transition2;

import androidx.transition.Transition;

/**
 * TransitionListeners static helpers.
 */
public abstract class TransitionListeners {
    public static void notifyTransitionEnd(final Transition.TransitionListener listener,
                                           Transition transition,
                                           boolean isReverse) {
        listener.onTransitionEnd(transition);
    }

    public static void notifyTransitionStart(final Transition.TransitionListener listener,
                                             Transition transition,
                                             boolean isReverse) {
        listener.onTransitionStart(transition);
    }
}
