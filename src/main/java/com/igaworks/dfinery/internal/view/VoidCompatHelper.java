/*
 * Offers one static method whose empty body returns at once with no effect.
 */
package com.igaworks.dfinery.internal.view;

public abstract class VoidCompatHelper {
    public static void noOp() {}
}
