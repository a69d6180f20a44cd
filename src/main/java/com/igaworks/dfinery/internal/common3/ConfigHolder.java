/*
 * Empty abstract base with no members, so there is nothing to inherit or call.
 */
package com.igaworks.dfinery.internal.common3;

public abstract class ConfigHolder {
}
