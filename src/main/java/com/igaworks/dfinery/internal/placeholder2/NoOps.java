/*
 * Holds one static method whose body is empty, so calling it does nothing.
 */
package com.igaworks.dfinery.internal.placeholder2;

public abstract class NoOps {
   public static void doNothing() {
	}
}
