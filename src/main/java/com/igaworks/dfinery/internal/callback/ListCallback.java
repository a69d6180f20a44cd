/*
 * Callback handed a raw, untyped List; the element type is left to the implementer.
 */
package com.igaworks.dfinery.internal.callback;

import java.util.List;

public interface ListCallback {

    void deliverList(List list);
}
