/*
 * Forwards a single byte to a Guava Hasher and returns that same hasher as a PrimitiveSink.
 */
package com.igaworks.dfinery.internal.hash;

import com.google.common.hash.Hasher;
import com.google.common.hash.PrimitiveSink;

/** Utilities for {@link Hasher}s. */
public abstract class HasherUtils {

	public static PrimitiveSink putByte(Hasher hasher, byte b) {
		return hasher.putByte(b);
	}
}
