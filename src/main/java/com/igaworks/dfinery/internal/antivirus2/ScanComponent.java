/*
 * Empty abstract base type with no members of its own.
 */
package com.igaworks.dfinery.internal.antivirus2;

public abstract class ScanComponent {
}
