/*
 * Read-only view of an in-app message: its campaign and location ids, click action, and whether it
 * was closed.
 */
package com.igaworks.dfinery.models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface DfineryInAppMessage {
    /**
     * Each EXTRA_KEY constant shares the prefix "com.igaworks.dfinery.inappmessage.extra." and
     * ends in a name matching one getter.
     */
    String EXTRA_KEY_CAMPAIGN_ID = "com.igaworks.dfinery.inappmessage.extra.CAMPAIGN_ID";
    String EXTRA_KEY_CLICK_ACTION_TYPE = "com.igaworks.dfinery.inappmessage.extra.CLICK_ACTION_TYPE";
    String EXTRA_KEY_CLICK_ACTION_URL = "com.igaworks.dfinery.inappmessage.extra.CLICK_ACTION_URL";
    String EXTRA_KEY_IS_MESSAGE_CLOSED = "com.igaworks.dfinery.inappmessage.extra.IS_MESSAGE_CLOSED";
    String EXTRA_KEY_LOCATION_ID = "com.igaworks.dfinery.inappmessage.extra.LOCATION_ID";
    String EXTRA_KEY_LOCATION_TYPE = "com.igaworks.dfinery.inappmessage.extra.LOCATION_TYPE";

    /**
     * Only the campaign id is declared non-null; every other String getter may return null.
     */
    @NonNull
    String getCampaignId();

    @Nullable
    String getClickActionType();

    @Nullable
    String getClickActionUrl();

    @Nullable
    String getLocationId();

    @Nullable
    String getLocationType();

    boolean isMessageClosed();
}
