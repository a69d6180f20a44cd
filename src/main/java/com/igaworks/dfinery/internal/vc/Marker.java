/*
 * Empty interface with no methods, usable only as a type.
 */
package com.igaworks.dfinery.internal.vc;

public interface Marker {

}
