/*
 * Empty abstract base for status callback types, declaring no members.
 */
package com.igaworks.dfinery.internal.appstatus;

public abstract class StatusCallbackBase {
}
