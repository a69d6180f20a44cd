/*
 * Declares an empty abstract class without any fields or methods.
 */
package com.igaworks.dfinery.internal.location;

public abstract class LocationSinkBase {
}
