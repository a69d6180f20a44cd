/*
 * Provides a static init method whose body does nothing when called.
 */
package com.igaworks.dfinery.internal.fileops;

public abstract class StubUtil
{
    public static void init()
    {
        // No-op.
    }
}
