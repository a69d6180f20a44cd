package com.talnobex.components.thpagent.listener;

import com.talnobex.components.thpagent.event.Outcome;

/** Called on the main thread when the operation has finished. */
public interface PersonalizeTAListener {
    void onPersonalizeTACompleted(Outcome outcome);
}
