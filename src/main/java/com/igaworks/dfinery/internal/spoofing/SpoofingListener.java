/*
 * Empty abstract class with no members, usable only as a base type.
 */
package com.igaworks.dfinery.internal.spoofing;

public abstract class SpoofingListener {
}
