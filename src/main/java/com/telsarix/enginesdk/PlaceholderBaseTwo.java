/*
 * Second empty abstract base, also holding only a no-argument constructor.
 */
package com.telsarix.enginesdk;

public abstract class PlaceholderBaseTwo {
    public PlaceholderBaseTwo() {
    }
}
