/*
 * Builds a push notification model from either a message data map or a Bundle. Each constructor
 * finds the JSON text under "dfn", keeps the source as a Bundle, and hands the parsed object to
 * parsePayload, which fills the display flags, ids, ad URL arrays, main click action and button
 * actions. Afterwards loadImage caches the decoded image per URL in the bitmaps map, and
 * recycleBitmaps releases those images. createClickBundle rebuilds a Bundle for one chosen action
 * from the stored bundle. A sentinel notification id marks payloads that never received a usable
 * id, and isAvailable reports it.
 */
package com.igaworks.dfinery.internal.push2;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.igaworks.dfinery.Dfinery;
import com.igaworks.dfinery.internal.common.JsonUtils;
import com.igaworks.dfinery.internal.common.ObjectUtils;
import com.igaworks.dfinery.internal.common.StringUtils;
import com.igaworks.dfinery.internal.json.SafeJsonArray;
import com.igaworks.dfinery.internal.json.SafeJsonObject;
import com.igaworks.dfinery.internal.support.logger.Logger;
import com.igaworks.dfinery.internal.image.ImageLoader;
import com.igaworks.dfinery.models.DfineryPushPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push payload parsed from the "dfn" entry of a message. Button info is held as
 * {@link DefaultPushClickAction}s and parsed too if it is in the payload data.
 */
public final class DefaultDfineryPushPayload implements DfineryPushPayload {
    public final Logger logger;
    /**
     * Decoded images keyed by their URL; loadImage fills it and recycleBitmaps empties it, so a
     * Bitmap taken from here must not be drawn after recycling.
     */
    public final HashMap bitmaps;
    public String title;
    public String body;
    public String imageUrl;
    /**
     * These three flags are true unless their key holds a value other than 1, because the parser
     * defaults each of them to 1.
     */
    public boolean ringEnabled;
    public boolean vibrateEnabled;
    public boolean notifyInForeground;
    /**
     * Together with trackImpression, false unless the key is exactly 1, because a missing key is
     * read as 0.
     */
    public boolean forTest;
    /**
     * Main action from click_act; stays null when it is missing, unparseable or an empty object,
     * and getDeeplink then returns null.
     */
    public DefaultPushClickAction clickAction;
    /**
     * Null when the payload has no usable btn array; otherwise it holds one action per array
     * element, in array order.
     */
    public ArrayList<DefaultPushClickAction> buttons;
    /**
     * Both constructors set this to the sentinel 2147483645, and it is overwritten only when n_id
     * parses as an int.
     */
    public int notificationId;
    public String campaignId;
    public String targetedUnifiedId;
    public boolean trackImpression;
    /**
     * Set to true only when the ads object is present and non-empty.
     */
    public boolean hasAds;
    /**
     * Source data kept for createClickBundle; stays null when the input is empty or has no dfn
     * text, although the object is still built.
     */
    public Bundle bundle;
    /**
     * Both arrays come from the ads object and stay null when ads is absent or lacks the key.
     */
    public JSONArray imageUrls;
    public JSONArray clickUrls;

    /**
     * Gets an instance of this class by parsing the {@code remoteMessage.getData()} map object.
     */
    public DefaultDfineryPushPayload(final Map remoteMessage) {
        // Stays at this value unless a notification id is parsed; see isAvailable().
        this.notificationId = 2147483647 - 2;
        // The logger is looked up on the Dfinery singleton before any input check.
        this.logger = Dfinery.getInstance().getLogger();
        this.bitmaps = new HashMap();
        // Empty input leaves every field at its default, so isAvailable reports false.
        if (ObjectUtils.isMapEmpty(remoteMessage)) {
            this.logger.v("DefaultDfineryPushPayload", "remoteMessage data is null or empty", false);
        } else {
            String payloadRoot = (String)remoteMessage.get("dfn");
            if (ObjectUtils.isEmpty(payloadRoot)) {
                this.logger.v("DefaultDfineryPushPayload", "payload_root is null or empty", false);
            } else {
                // The whole map, not only dfn, is converted and kept, and this happens before
                // parsing, so bundle is set even when the JSON is malformed.
                this.bundle = ObjectUtils.toBundle(remoteMessage);
                SafeJsonObject payload = null;

                // A malformed dfn string is only logged; payload stays null, parsing is skipped,
                // and notificationId keeps its sentinel.
                try {
                    payload = new SafeJsonObject(payloadRoot);
                } catch (JSONException e) {
                    this.logger.w("DefaultDfineryPushPayload", e, true);
                }

                if (ObjectUtils.isNotNull(payload)) {
                    this.parsePayload(payload);
                }

            }
        }
    }

    /**
     * Gets an instance of this object by parsing the {@code bundle} object.
     */
    public DefaultDfineryPushPayload(final Bundle bundle) {
        // Follows the same sentinel and parse flow as the map constructor, except the Bundle is
        // stored as given.
        this.notificationId = 2147483647 - 2;
        this.logger = Dfinery.getInstance().getLogger();
        this.bitmaps = new HashMap();
        if (ObjectUtils.isBundleEmpty(bundle)) {
            this.logger.v("DefaultDfineryPushPayload", "bundle data is null or empty", false);
        } else {
            String payloadRoot = bundle.getString("dfn");
            if (ObjectUtils.isEmpty(payloadRoot)) {
                this.logger.v("DefaultDfineryPushPayload", "payload_root is null or empty", false);
            } else {
                this.bundle = bundle;
                SafeJsonObject payload = null;

                try {
                    payload = new SafeJsonObject(payloadRoot);
                } catch (JSONException e) {
                    this.logger.w("DefaultDfineryPushPayload", e, true);
                }

                if (ObjectUtils.isNotNull(payload)) {
                    this.parsePayload(payload);
                }

            }
        }
    }

    /**
     * Builds a Bundle whose only entry is dfn, holding the stored payload with btn removed and
     * click_act replaced by the fields of clickedAction. Returns an empty Bundle when no payload
     * text is stored or when that text fails to parse.
     */
    public final Bundle createClickBundle(DefaultPushClickAction clickedAction) {
        Bundle newBundle = new Bundle();
        if (!ObjectUtils.isBundleEmpty(this.bundle)) {
            String payloadRoot = this.bundle.getString("dfn");
            if (!ObjectUtils.isEmpty(payloadRoot)) {
                SafeJsonObject newPayloadRoot = new SafeJsonObject();

                try {
                    SafeJsonObject payload = new SafeJsonObject(payloadRoot);
                    // Old actions are dropped first, so the rebuilt payload carries exactly one
                    // click action and no buttons.
                    payload.remove("click_act");
                    payload.remove("btn");
                    if (ObjectUtils.isNotNull(clickedAction)) {
                        // Uses the same five keys that parsePayload reads for an action.
                        newPayloadRoot.put("l_id", clickedAction.getLinkId());
                        newPayloadRoot.put("l_name", clickedAction.getLinkName());
                        newPayloadRoot.put("l_type", clickedAction.getLinkType());
                        newPayloadRoot.put("uri", clickedAction.getUri());
                        newPayloadRoot.put("act_type", clickedAction.getActType());
                    } else {
                        // A null action is only logged, and click_act becomes an empty object
                        // instead of being left out.
                        Dfinery.getInstance().getLogger().w("DefaultDfineryPushPayload", "clickedAction is null", false);
                    }

                    payload.put("click_act", newPayloadRoot);
                    newBundle.putString("dfn", payload.toString());
                } catch (JSONException e) {
                    this.logger.w("DefaultDfineryPushPayload", e, true);
                }

                return newBundle;
            }
        }

        return newBundle;
    }

    /**
     * Recycles every non-null cached Bitmap and then clears the map, so a later loadImage call for
     * the same URL loads the image again.
     */
    public final void recycleBitmaps() {
        Iterator i = this.bitmaps.keySet().iterator();

        while(i.hasNext()) {
            String key = (String)i.next();
            final Bitmap bitmap = (Bitmap) this.bitmaps.get(key);
            if (ObjectUtils.isNotNull(bitmap)) {
                bitmap.recycle();
            }
        }

        this.bitmaps.clear();
    }

    /**
     * Reads the top-level keys into fields one after another. The nested click_act and btn parts
     * are parsed separately, and a parse failure there is logged and leaves clickAction or buttons
     * null.
     */
    public final void parsePayload(SafeJsonObject payload) {
        this.title = payload.optString("tit");
        this.body = payload.optString("bd");
        this.imageUrl = payload.optString("img");
        // 1 stands for true, 2 for false.
        int isRing = payload.optInt("is_r", 1);
        this.ringEnabled = (isRing == 1);
        int isVibrate = payload.optInt("is_v", 1);
        this.vibrateEnabled = (isVibrate == 1);
        int isForeground = payload.optInt("is_f", 1);
        this.notifyInForeground = (isForeground == 1);
        this.campaignId = payload.optString("c_id");

        try {
            // An empty or non-numeric n_id makes Integer.valueOf throw; the exception is logged
            // and the sentinel stays. For example, "42" gives 42, while "abc" leaves 2147483645.
            this.notificationId = Integer.valueOf(payload.optString("n_id"));
        } catch (NumberFormatException e) {
            Dfinery.getInstance().getLogger().w("DefaultDfineryPushPayload", e, true);
        }

        // Unlike the flags above, is_test and imp default to 0, so they are off unless the value
        // is exactly 1.
        int isTest = payload.optInt("is_test", 0);
        this.forTest = (isTest == 1);
        this.targetedUnifiedId = payload.optString("u_id");
        int isTrackingImpression = payload.optInt("imp", 0);
        this.trackImpression = (isTrackingImpression == 1);
        JSONObject adsObject = payload.optJSONObject("ads");
        // An absent or empty ads object leaves hasAds false and both URL arrays null.
        if (ObjectUtils.isJsonObjectEmpty(adsObject)) {
            this.logger.v("DefaultDfineryPushPayload", "ads are empty", true);
        } else {
            this.hasAds = true;
            this.imageUrls = adsObject.optJSONArray("i_url");
            this.clickUrls = adsObject.optJSONArray("c_url");
        }

        String mainClickAction = payload.optString("click_act");
        SafeJsonObject mainClickActionObj;
        if (ObjectUtils.isEmpty(mainClickAction)) {
            this.logger.v("DefaultDfineryPushPayload", "click actions are empty", true);
        } else {
            mainClickActionObj = null;

            try {
                mainClickActionObj = new SafeJsonObject(mainClickAction);
            } catch (JSONException e) {
                this.logger.w("DefaultDfineryPushPayload", e, true);
            }

            if (!ObjectUtils.isJsonObjectEmpty(mainClickActionObj)) {
                // DefaultPushClickAction takes its values in the order l_id, l_name, uri,
                // act_type, l_type, which differs from the key order that createClickBundle
                // writes.
                this.clickAction = new DefaultPushClickAction(mainClickActionObj.optString("l_id"), mainClickActionObj.optString("l_name"), mainClickActionObj.optString("uri"), mainClickActionObj.optString("act_type"), mainClickActionObj.optString("l_type"));
            }
        }

        String buttons = payload.optString("btn");
        if (ObjectUtils.isEmpty(buttons)) {
            this.logger.v("DefaultDfineryPushPayload", "buttons are empty", true);
        } else {
            JSONArray buttonsArray = null;
            try {
                buttonsArray = new SafeJsonArray(buttons);
            } catch (JSONException e) {
                this.logger.w("DefaultDfineryPushPayload", e, true);
            }

            // An empty or unparseable btn array leaves buttons null rather than an empty list.
            if (!ObjectUtils.isJsonArrayEmpty(buttonsArray)) {
                this.buttons = new ArrayList<>();

                int i;
                SafeJsonObject buttonObj;
                // Adds one action per element in array order, wrapping each element before its
                // keys are read.
                for(i = 0; i < buttonsArray.length(); ++i) {
                    buttonObj = JsonUtils.wrap(buttonsArray.optJSONObject(i));
                    DefaultPushClickAction clickedAction = new DefaultPushClickAction(buttonObj.optString("l_id"), buttonObj.optString("l_name"), buttonObj.optString("uri"), buttonObj.optString("act_type"), buttonObj.optString("l_type"));
                    this.buttons.add(clickedAction);
                }
            }
        }

    }

    /**
     * Loads imageUrl at most once per URL and does nothing when the URL is empty or already a key
     * in bitmaps. The result is stored as returned, so even a null result blocks a retry until
     * recycleBitmaps clears the map. The requested size is ImageLoader's maximum width and height.
     */
    public final void loadImage(ImageLoader imageLoader) {
        String url = this.imageUrl;
        int width = ImageLoader.MAX_WIDTH;
        int height = ImageLoader.MAX_HEIGHT;
        long startTime = System.currentTimeMillis();
        if (ObjectUtils.isNotEmpty(url) && ObjectUtils.not(this.bitmaps.containsKey(url))) {
            this.bitmaps.put(url, imageLoader.load(url, width, height));
            long elapsed = System.currentTimeMillis() - startTime;
            this.logger.i("DefaultDfineryPushPayload", StringUtils.concat(url, " loading is completed. elapsed: ", elapsed, "ms"), true);
        }

    }

    public final ArrayList<DefaultPushClickAction> getButtons() {
        return this.buttons;
    }

    public final Map getBitmaps() {
        return this.bitmaps;
    }

    public final JSONArray getClickUrls() {
        return this.clickUrls;
    }

    @Override
    public final String getBody() {
        return this.body;
    }

    @Override
    public final String getCampaignId() {
        return this.campaignId;
    }

    /**
     * Null when no main click action was parsed; otherwise the uri of that action.
     */
    @Override
    public final String getDeeplink() {
        return this.clickAction == null ? null : this.clickAction.getUri();
    }

    @Override
    public final String getImageUrl() {
        return this.imageUrl;
    }

    @Override
    public final int getNotificationId() {
        return this.notificationId;
    }

    @Override
    public final PushClickAction getPushClickAction() {
        return this.clickAction;
    }

    @Override
    public final String getTargetedUnifiedId() {
        return this.targetedUnifiedId;
    }

    @Override
    public final String getTitle() {
        return this.title;
    }

    public final JSONArray getImageUrls() {
        return this.imageUrls;
    }

    public final DefaultPushClickAction getClickAction() {
        return this.clickAction;
    }

    /**
     * 2147483645 is the constructors' starting value (2147483647 - 2), so this is false whenever
     * no n_id was parsed, and also when n_id itself is 2147483645.
     */
    @Override
    public final boolean isAvailable() {
        return this.notificationId != 2147483645;
    }

    @Override
    public final boolean isForTest() {
        return this.forTest;
    }

    @Override
    public final boolean isNotifyWhenApplicationIsForeground() {
        return this.notifyInForeground;
    }

    public final boolean hasAds() {
        return this.hasAds;
    }

    public final boolean shouldTrackImpression() {
        return this.trackImpression;
    }

    /**
     * Exports a subset of fields under fixed key names; the deeplink comes from getDeeplink and
     * may be null. A JSONException is logged, and the partly filled object is returned.
     */
    @Override
    public final JSONObject toJson() {
        SafeJsonObject payload = new SafeJsonObject();

        try {
            payload.put("KEY_STRING_PUSH_TITLE", this.title);
            payload.put("KEY_STRING_PUSH_BODY", this.body);
            payload.put("KEY_STRING_PUSH_CAMPAIGN_ID", this.campaignId);
            payload.put("KEY_STRING_PUSH_IMAGE_URL", this.imageUrl);
            payload.put("KEY_STRING_PUSH_DEEPLINK", this.getDeeplink());
            payload.put("KEY_INT_PUSH_NOTIFICATION_ID", this.notificationId);
        } catch (JSONException e) {
            Dfinery.getInstance().getLogger().w("DefaultDfineryPushPayload", e, true);
        }

        return payload;
    }

    @Override
    public final String toString() {
        return "{title='" + this.title + "', body='" + this.body + "', imageUrl='" + this.imageUrl + "', isNotifyWhenInForeground=" + this.notifyInForeground + ", isForTest=" + this.forTest + ", clickAction=" + this.clickAction + ", buttons=" + this.buttons + ", notificationId=" + this.notificationId + ", campaignId='" + this.campaignId + "', shouldTrackImpression='" + this.trackImpression + "'}";
    }

    @Override
    public final boolean useRing() {
        return this.ringEnabled;
    }

    @Override
    public final boolean useVibrate() {
        return this.vibrateEnabled;
    }
}
