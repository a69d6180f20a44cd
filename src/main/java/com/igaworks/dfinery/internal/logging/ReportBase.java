/*
 * Empty abstract base with no members, so there is nothing to inherit or call.
 */
package com.igaworks.dfinery.internal.logging;

public abstract class ReportBase {
}
