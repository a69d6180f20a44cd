/*
 * Empty abstract base type; subclasses inherit no state or behavior.
 */
package com.igaworks.dfinery.internal.transition2;

public abstract class AnimatorBase {
}
