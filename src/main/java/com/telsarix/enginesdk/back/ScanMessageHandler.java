/*
 * Forwards each message's what and obj to the owning BackgroundScanner's onMessage, on the Looper
 * of the thread that created the handler.
 */
package com.telsarix.enginesdk.back;

import android.os.Handler;
import android.os.Message;

public class ScanMessageHandler extends Handler {
    public BackgroundScanner owner;

    public ScanMessageHandler(BackgroundScanner owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        owner.onMessage(msg.what, msg.obj);
    }
}
