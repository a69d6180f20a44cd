/*
 * Callback that receives an index together with a log message string.
 */
package com.telsarix.enginesdk.rootcheck;

public interface RootCheckMessageListener {

    void onMessage(int index, String log);
}
