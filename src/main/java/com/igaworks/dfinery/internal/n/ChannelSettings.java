/*
 * Declares an abstract base type that holds no members.
 */
package com.igaworks.dfinery.internal.n;

public abstract class ChannelSettings {
}
