/*
 * Passes each batch of file descriptors it receives as a storage-scan consumer to an
 * EngineManagerWrapper to be detached. setEngineManager must be called before consume, which
 * accepts only the detach state and runs only on API level Q or later.
 */
package com.telsarix.enginesdk.av;

import android.os.Build;

import com.telsarix.enginesdk.scoped_storage.FdBatchConsumer;
import com.telsarix.enginesdk.scoped_storage.StorageAccessManager;

public class FdDetacher implements FdBatchConsumer {
    public EngineManagerWrapper engineManager;

    public void setEngineManager(EngineManagerWrapper engineManager) {
        this.engineManager = engineManager;
    }

    @Override
    public int consume(int state, Object data) {
        if(state != StorageAccessManager.STATE_DETACH_FDS) {
            throw new IllegalStateException("Unknown state (" + state + ").");
        }
        // Reading the field once into a local means the null check and the later call use the same
        // reference.
        EngineManagerWrapper engineManager = this.engineManager;
        if(engineManager == null) {
            throw new IllegalStateException("Set EngineManagerWrapper first.");
        } else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            throw new UnsupportedOperationException("Cannot support detachFd() for native library.");
        }

        return engineManager.detachFds((int[]) data);
    }
}
