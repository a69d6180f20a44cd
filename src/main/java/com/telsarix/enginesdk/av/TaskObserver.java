/*
 * Lets ListScanTask notify an observer before a scan starts and after it ends.
 */
package com.telsarix.enginesdk.av;

import com.telsarix.enginesdk.ResultCallback;

public interface TaskObserver extends ResultCallback {
    void prepare();

    void onFinish(ListScanResult listScanResult);
}
