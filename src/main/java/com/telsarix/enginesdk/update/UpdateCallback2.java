/*
 * Methods a caller implements to receive preparation, apply, progress, result, retry and
 * cancellation notifications from update and authentication commands.
 */
package com.telsarix.enginesdk.update;

import com.telsarix.enginesdk.ResultCallback;

public interface UpdateCallback2 extends ResultCallback {
     void prepare();
     int apply(int rc);
     void onProgress(int percent, int stage, int downloadCount, int totalDownloadCount, int copyCount, int totalCopyCount);
     void onResult(int rc, Object info);
     void onRetry(int rc);
     void onCancelled(int rc);
}
