/*
 * Read-only push notification payload: title, body, image, deeplink, campaign, click action and
 * flags for ring, vibration, test sends and foreground display. isAvailable and toJson give a
 * validity check and a JSON form of the same data. Two groups of string constants sit beside the
 * getters.
 */
package com.igaworks.dfinery.models;

import androidx.annotation.Nullable;

import com.igaworks.dfinery.internal.push2.PushClickAction;

import org.json.JSONObject;

public interface DfineryPushPayload {
    /**
     * The KEY_ constants each hold their own name as their value, so KEY_STRING_PUSH_TITLE is
     * "KEY_STRING_PUSH_TITLE". This keeps them apart from the short payload_ keys below.
     */
    public static final String KEY_INT_PUSH_NOTIFICATION_ID = "KEY_INT_PUSH_NOTIFICATION_ID";
    public static final String KEY_STRING_PUSH_BODY = "KEY_STRING_PUSH_BODY";
    public static final String KEY_STRING_PUSH_CAMPAIGN_ID = "KEY_STRING_PUSH_CAMPAIGN_ID";
    public static final String KEY_STRING_PUSH_DEEPLINK = "KEY_STRING_PUSH_DEEPLINK";
    public static final String KEY_STRING_PUSH_IMAGE_URL = "KEY_STRING_PUSH_IMAGE_URL";
    public static final String KEY_STRING_PUSH_TITLE = "KEY_STRING_PUSH_TITLE";
    /**
     * The payload_ constants map a readable name to a short key, for example payload_title to
     * "tit" and payload_body to "bd".
     */
    public static final String payload_ads = "ads";
    public static final String payload_body = "bd";
    public static final String payload_buttons = "btn";
    public static final String payload_campaignId = "c_id";
    /**
     * payload_click_action and the five payload_click_action_ keys after it share that prefix in
     * their names only. The values are unrelated short strings such as "act_type" and "uri".
     */
    public static final String payload_click_action = "click_act";
    public static final String payload_click_action_action_type = "act_type";
    public static final String payload_click_action_deeplink = "uri";
    public static final String payload_click_action_location_id = "l_id";
    public static final String payload_click_action_location_name = "l_name";
    public static final String payload_click_action_location_type = "l_type";
    public static final String payload_imageUrl = "img";
    public static final String payload_isForTest = "is_test";
    public static final String payload_isNotifyWhenInForeground = "is_f";
    public static final String payload_isRing = "is_r";
    public static final String payload_isVibe = "is_v";
    public static final String payload_notificationId = "n_id";
    public static final String payload_partnerClickTrackingUrls = "c_url";
    public static final String payload_partnerImpressionTrackingUrls = "i_url";
    public static final String payload_root = "dfn";
    public static final String payload_shouldTrackImpression = "imp";
    public static final String payload_targetedUnifiedId = "u_id";
    public static final String payload_title = "tit";

    @Nullable
    String getBody();

    @Nullable
    String getCampaignId();

    @Nullable
    String getDeeplink();

    @Nullable
    String getImageUrl();

    /**
     * Returns a primitive int, so unlike the nullable String getters it always yields a value.
     */
    int getNotificationId();

    @Nullable
    PushClickAction getPushClickAction();

    @Nullable
    String getTargetedUnifiedId();

    @Nullable
    String getTitle();

    boolean isAvailable();

    boolean isForTest();

    boolean isNotifyWhenApplicationIsForeground();

    /**
     * Returns the org.json JSONObject form of this payload.
     */
    JSONObject toJson();

    boolean useRing();

    boolean useVibrate();
}
