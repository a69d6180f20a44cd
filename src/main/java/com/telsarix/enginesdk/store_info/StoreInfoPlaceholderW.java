/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.telsarix.enginesdk.store_info;

public abstract class StoreInfoPlaceholderW {
}
