package com.igaworks.dfinery.internal.inappmessage;

import org.json.JSONObject;

/**
 * Receives the events that may open an in-app message.
 */
public interface InAppMessageHandler {
    void onEvent(String eventName, JSONObject payload);
}
