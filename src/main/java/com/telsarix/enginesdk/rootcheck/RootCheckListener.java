/*
 * Callbacks that receive an indexed request with its RootCheckInfo, plus a stop notification.
 */
package com.telsarix.enginesdk.rootcheck;

public interface RootCheckListener {
    void onCheck(int index, RootCheckRequest request, RootCheckInfo result);
    void onStop();
}
