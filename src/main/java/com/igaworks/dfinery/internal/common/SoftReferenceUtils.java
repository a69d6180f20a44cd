/*
 * Reports whether a soft reference exists and its referent has not been cleared. A null reference
 * gives false.
 */
package com.igaworks.dfinery.internal.common;

import java.lang.ref.SoftReference;

public abstract class SoftReferenceUtils {
  public static boolean isAlive(SoftReference sr) {
    if (sr == null) return false;

    Object strongRef = sr.get();
    if (strongRef == null)
      return false;
    return true;
  }
}
