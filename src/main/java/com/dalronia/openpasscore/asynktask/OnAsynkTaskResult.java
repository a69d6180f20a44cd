/*
 * Callback through which the tasks report a code, a message and an optional Bundle.
 */
package com.dalronia.openpasscore.asynktask;

import android.os.Bundle;

public interface OnAsynkTaskResult {
    void onTaskCompleted(int resultCode, String resultMessage, Bundle bundle);
}
