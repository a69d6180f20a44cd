/*
 * Receives the string result of the fetch started by PostponedEvents.sendPostponedEvents. A
 * non-empty result is written to that instance's preferences under encoded key 10, where
 * sendPostponedEvents checks it so later sends skip the fetch.
 */
package com.igaworks.dfinery.internal.postponed;

import com.igaworks.dfinery.internal.job.FinishCallback;
import com.igaworks.dfinery.internal.job.StringCallback;
import com.igaworks.dfinery.internal.common.ObjectUtils;
import com.igaworks.dfinery.internal.preference.PreferenceKeys;
import com.igaworks.dfinery.internal.preference.PreferenceStore;
import com.igaworks.dfinery.internal.preference.Preferences;

/**
 * 적재된 이벤트 전송 전 최신 값 확보를 위한 콜백
 */
public final class EventSendCallback implements StringCallback {

    public final FinishCallback completion;

    public final PostponedEvents eventHandler;

    public EventSendCallback(PostponedEvents eventHandler, FinishCallback completion) {
        this.completion = completion;
        this.eventHandler = eventHandler;
    }

    @Override
    public final void onResult(String deviceId) {
        if (ObjectUtils.isNotEmpty(deviceId)) {
            Preferences storage = PostponedEvents.getStorage(this.eventHandler);
            ((PreferenceStore) storage).writeString(PreferenceKeys.getEncodedKey(10), deviceId, false);
        }
        // Runs whether or not a value arrived, so an empty result still lets the pending send go
        // ahead and later clear sendingFlag.
        this.completion.onFinished();
    }
}
