/*
 * Declares two callbacks, onOpen and onClose, for implementers to receive.
 */
package com.igaworks.dfinery.internal.callbacks;

public interface Listener {
    void onOpen();
    void onClose();
}
