/*
 * Empty abstract base with only a no-argument constructor and no members.
 */
package com.telsarix.enginesdk;

public abstract class PlaceholderBase {
    public PlaceholderBase() {
    }
}
