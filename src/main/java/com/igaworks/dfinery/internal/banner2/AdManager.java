/*
 * Runs an ad and campaign client for several placement types. It asks a server for profile lists
 * over HttpTransport, parses the JSON replies into AdInfo entries held in the ActionCache
 * singleton, downloads their images, and reports clicks, pageviews, installs, replaces and runs on
 * worker threads. Per-device and per-app values live in the ActionHandler singleton, which also
 * keeps failed event and av-info requests so that syncType can resend them later. Parsing is
 * nested: a group sets the urlTemplate identity, each profile sets the template's profile values
 * and appends an AdInfo, then sub-parsers rewrite that list's head entry.
 */
package com.igaworks.dfinery.internal.banner2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.igaworks.dfinery.internal.logging.AnalyticsLogger;
import com.igaworks.dfinery.internal.logging.Logger2;

import java.util.Objects;

import java.io.File;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance holds a Context and is called from many worker threads. Every network call runs on
 * a thread started here, while the parse, cache and logging helpers run on whatever thread calls
 * them.
 */
public class AdManager{
    /**
     * Log tag passed to logError for caught parse and digest errors.
     */
    public String tag = AdManager.class.getSimpleName();
    /**
     * Sends every request and image download; it is assigned in the constructor.
     */
    public HttpTransport transport = null;
    /**
     * Receives numeric result codes from loadCampaigns, downloadImages and refreshType. It may
     * stay null, and each call site checks before use; loadCampaigns first copies it to a local,
     * so the value is read once per notification.
     */
    public ResultListener listener = null;
    public Context context;

    /**
     * Status values returned by the reply parsers. 200 counts as success everywhere. 300 is also
     * accepted for profile requests and for resent av-info requests, while click, install,
     * replace, run and pageview sends accept only 200.
     */
    public final int codeOk = 200;
    public final int cachedCode = 300;
    /**
     * Shared placeholder state. applyGroupList writes the identity part and applyProfileList the
     * profile part before links are filled, so links filled during a parse use the group and
     * profile being parsed. applyGroupList is synchronized on this instance, so only one parse
     * writes it at a time.
     */
    public UrlTemplate urlTemplate = null;
    /**
     * Set true when a failed contents refresh finds no stored payload, and cleared only by a later
     * failed contents refresh that does find one. While it is true, loadCampaigns adds a self
     * entry to an empty contents list.
     */
    public boolean fallbackEnabled = false;
    /**
     * Lock held by the body of each resend thread started by syncType, so the resend threads of
     * this instance run one after another and do not send saved entries concurrently.
     */
    private final Object syncLock = new Object();

    /**
     * Screen size is recorded once here from the given Context, and only when that Context reports
     * portrait orientation.
     */
    public AdManager(Context context) {
        this.context = context;
        transport = new HttpTransport();
        urlTemplate = new UrlTemplate();
        initScreenSize(context);
    }

    /**
     * Encodes with NO_WRAP, so the text has no line breaks and can sit in one JSON field; null
     * input gives null.
     */
    public static String encodeBase64(byte[] bytes) {
        if (bytes == null) {
            return null;
        }

        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * Hashes the text's bytes in the platform default charset and returns 64 lowercase hex digits.
     * Null input gives null, and so does a missing SHA-256 implementation, after it is logged.
     */
    public String sha256Hex(String plainText) {
        if (plainText == null) {
            return null;
        } else {
            try {
                MessageDigest md = MessageDigest.getInstance("SHA-256");
                md.update(plainText.getBytes(Charset.defaultCharset()));
                byte byteData[] = md.digest();
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < byteData.length; i++) {
                    // Adding 0x100 forces a three-digit hex string whose first digit is dropped,
                    // which keeps leading zeros. Byte 0x0A gives 10 + 256 = 266, hex "10a", kept
                    // as "0a"; byte 0xF3 gives 243 + 256 = 499, hex "1f3", kept as "f3".
                    sb.append(Integer.toString(
                            (byteData[i] & 0xff) + 0x100, 16)
                            .substring(1));
                }
                StringBuffer hexString = new StringBuffer();
                for (int i = 0; i < byteData.length; i++) {
                    String hex = Integer.toHexString(0xff & byteData[i]);
                    if (hex.length() == 1)
                        hexString.append('0');
                    hexString.append(hex);
                }
                return sb.toString();
            } catch (NoSuchAlgorithmException e) {
                logError(tag, e);
                return null;
            }
        }

    }

    /**
     * Accepts one object or an array of objects with "bi" and "ai" strings, and writes them,
     * trimmed, onto the head entry of the list chosen by actionFlag and sendMessage, as its
     * not-installed and installed actions. The head is never edited in place: it is copied with
     * the AdInfo copy constructor, changed, and set back. Returns true for null or empty input.
     * Returns false on a JSON error or when any entry finds no head entry, which also happens for
     * a flag outside the five handled types.
     */
    public final boolean applyImageLinks(String s, int actionFlag, boolean sendMessage) {
        if (s == null || s.equals("")) {
            return true;
        }
        boolean isOk = true;
        try {
            // Decides whether the text is one object or an array. It is used as an array only when
            // it has both a quote and a '[' and the '[' comes first. Example: {"bi":"x"} has no
            // '[' and becomes {"List":[{"bi":"x"}]}; [{"bi":"x"}] has '[' at 0 and the quote at 2,
            // so it becomes {"List":[{"bi":"x"}]} with no extra brackets; {"k":[1]} has its '['
            // after the first quote and is wrapped as a single object.
            int idxOfString = s.indexOf("\"");
            int idxOfChar = s.indexOf("[");

            String _json = "";
            if ((idxOfChar == -1) || (idxOfChar > idxOfString)) {
                _json = "{\"List\":[" + s + "]}";
            } else {
                _json = "{\"List\":" + s + "}";
            }

            // Each list element must be a JSON object. getJSONObject throws for anything else and
            // the call returns false, while heads changed for earlier elements keep their changes.
            JSONObject json = new JSONObject(_json);
            JSONArray jsonArray = json.getJSONArray("List");

            ActionCache actionCache = ActionCache.getInstance();
            AdInfo adInfo = null;
            for (int i = 0; i < jsonArray.length(); i++) {
                adInfo = null;
                json = jsonArray.getJSONObject(i);

                String beforeImage = getStringOr(json, "bi");
                String afterImage = getStringOr(json, "ai");
                beforeImage = trimOrDefault(beforeImage, "");
                afterImage = trimOrDefault(afterImage, "");

                // The flag selects which list's head to edit. For TYPE_ADLAYER, sendMessage picks
                // the pending list, which loadCampaignsAlt fills, over the remote list. The same
                // selection is repeated when writing the copy back, so both chains must stay in
                // step.
                if (actionFlag == ActionHandler.TYPE_ADLAYER) {
                    if (sendMessage) {
                        adInfo = actionCache.getPendingHead();
                    } else {
                        adInfo = actionCache.getRemoteHead();
                    }
                } else if (actionFlag == ActionHandler.TYPE_BANNER) {
                    adInfo = actionCache.getLocalHead();
                } else if (actionFlag == ActionHandler.TYPE_CONTENTS) {
                    adInfo = actionCache.getStaticHead();
                } else if (actionFlag == ActionHandler.TYPE_RECOMMEND) {
                    adInfo = actionCache.getFallbackHead();
                } else if (actionFlag == ActionHandler.TYPE_AV_INFO) {
                    adInfo = actionCache.getQueuedHead();
                }

                // A missing head marks failure, but the loop goes on, so later entries are still
                // applied.
                if (adInfo == null) {
                    isOk = false;
                } else {
                    AdInfo adInfoTmp = new AdInfo(adInfo);
                    adInfoTmp.setNotInstalledAction(beforeImage);
                    adInfoTmp.setInstalledAction(afterImage);

                    if (actionFlag == ActionHandler.TYPE_ADLAYER) {
                        if (sendMessage) {
                            actionCache.setPendingHead(adInfoTmp);
                        } else {
                            actionCache.setRemoteHead(adInfoTmp);
                        }

                    } else if (actionFlag == ActionHandler.TYPE_BANNER) {
                        actionCache.setLocalHead(adInfoTmp);

                    } else if (actionFlag == ActionHandler.TYPE_CONTENTS) {
                        actionCache.setStaticHead(adInfoTmp);

                    } else if (actionFlag == ActionHandler.TYPE_RECOMMEND) {
                        actionCache.setFallbackHead(adInfoTmp);

                    } else if (actionFlag == ActionHandler.TYPE_AV_INFO) {
                        actionCache.setQueuedHead(adInfoTmp);

                    }
                }

                json.remove("bi");
                json.remove("ai");
            }

            // Empties the parsed wrapper after use; nothing later in the method reads it.
            while (jsonArray.length() > 0) {
                jsonArray.remove(0);
            }
        } catch (JSONException e) {
            logError(tag, e);
            return false;
        }
        return isOk;
    }

    /**
     * For each entry, passes its "oneStore" and then its "playStore" value to applyStoreUris with
     * the matching label. The values come through getStringOr, so a nested object or array arrives
     * as JSON text and is parsed again there; a missing key gives "" and counts as success. isOk
     * is reassigned for each entry, so the result reflects the last entry, or false on a JSON
     * error.
     */
    public final boolean applyStoreLinks(String s, int actionFlag, boolean sendMessage) {
        if (s == null || s.equals("")) {
            return true;
        }

        boolean isOk = true;
        try {
            int idxOfString = s.indexOf("\"");
            int idxOfChar = s.indexOf("[");

            String _json = "";
            if ((idxOfChar == -1) || (idxOfChar > idxOfString)) {
                _json = "{\"List\":[" + s + "]}";
            } else {
                _json = "{\"List\":" + s + "}";
            }

            JSONObject json = new JSONObject(_json);
            JSONArray jsonArray = json.getJSONArray("List");


            for (int i = 0; i < jsonArray.length(); i++) {
                json = jsonArray.getJSONObject(i);

                isOk = applyStoreUris("oneStore", getStringOr(json, "oneStore"), actionFlag, sendMessage);
                // The playStore value is tried only when the oneStore step succeeded for this
                // entry.
                if (isOk) {
                    isOk = applyStoreUris("playStore", getStringOr(json, "playStore"), actionFlag, sendMessage);
                }

                json.remove("oneStore");
                json.remove("playStore");
            }

            while (jsonArray.length() > 0) {
                jsonArray.remove(0);
            }

        } catch (JSONException e) {
            logError(tag, e);
            return false;
        }


        return isOk;
    }

    /**
     * Parses a profile reply and stores its account data. App id, uptime, disabled profile ids and
     * this app's own install store go to ActionHandler, and uptime, store and ids also go to
     * ActionCache. Returns the "status" of the last entry, 0 when it is absent, 0 for null or
     * empty text, and -1 on a JSON error. Neither 0 nor -1 equals codeOk or cachedCode, so callers
     * treat both as failure.
     */
    public final int applyAppStatus(String s, int actionFlag) {
        if (s == null || s.equals("")) {
            return 0;
        }

        try {
            ActionHandler actionHandler = ActionHandler.getInstance();
            int idxOfString = s.indexOf("\"");
            int idxOfChar = s.indexOf("[");
            int result = 0;

            String _json = "";
            if ((idxOfChar == -1) || (idxOfChar > idxOfString)) {
                _json = "{\"List\":[" + s + "]}";
            } else {
                _json = "{\"List\":" + s + "}";
            }

            JSONObject json = new JSONObject(_json);
            JSONArray jsonArray = json.getJSONArray("List");

            for (int i = 0; i < jsonArray.length(); i++) {
                json = jsonArray.getJSONObject(i);

                String appId = getStringOr(json, "appId");
                result = getIntOr(json, "status");
                long uptime = getLongOr(json, "uptime");
                // The recorded store is the label of this app's own installer (see
                // getInstallStore), not a value from the reply.
                String clientStore = getInstallStore();
                // Example: "disabledProfileId":[3,7] gives the array {3, 7}, stored as "3,7". A
                // missing or empty array gives null and is stored as "".
                int[] disabledIds = getIntArray(json, "disabledProfileId");

                String disabledIdsValue = joinIds(disabledIds, ",");

                actionHandler.setDisabledProfiles(context, actionFlag, disabledIdsValue);
                ActionCache.getInstance().setIds(actionFlag, disabledIds);
                actionHandler.setAppId(context, appId);
                actionHandler.setUptime(context, uptime);
                actionHandler.setClientStore(context, clientStore);

                ActionCache.getInstance().setTimestamp(uptime);
                ActionCache.getInstance().setReferrer(clientStore);

                // The profile group is stored only for status 200. For 300 or any other status,
                // the stored group is left as it was.
                if (result == codeOk) {
                    String profileGrp = getStringOr(json, "profileGrp");
                    actionHandler.setProfileGroup(context, actionFlag, profileGrp);
                }

                json.remove("appId");
                json.remove("status");
                json.remove("uptime");
                json.remove("disabledProfileId");
            }

            while (jsonArray.length() > 0) {
                jsonArray.remove(0);
            }
            return result;

        } catch (JSONException e) {
            logError(tag, e);
            return -1;
        }
    }

    /**
     * Writes click limits onto the head entry of the selected list with the same copy-and-set-back
     * steps as applyImageLinks. Missing fields fall back to false for clickApply and to 0 for the
     * count and both times. Returns true for null or empty text, and false on a JSON error or when
     * an entry finds no head.
     */
    public final boolean applyClickRules(String s, int actionFlag, boolean sendMessage) {
        if (s == null || s.equals("")) {
            return true;
        }

        boolean isOk = true;
        try {
            int idxOfString = s.indexOf("\"");
            int idxOfChar = s.indexOf("[");

            String _json = "";
            if ((idxOfChar == -1) || (idxOfChar > idxOfString)) {
                _json = "{\"List\":[" + s + "]}";
            } else {
                _json = "{\"List\":" + s + "}";
            }

            JSONObject json = new JSONObject(_json);
            JSONArray jsonArray = json.getJSONArray("List");
            ActionCache actionCache = ActionCache.getInstance();

            AdInfo adInfo = null;
            for (int i = 0; i < jsonArray.length(); i++) {
                adInfo = null;
                json = jsonArray.getJSONObject(i);

                boolean clickApply = getBooleanOr(json, "clickApply", false);
                int clickCount = getIntOr(json, "clickCount");
                long clickStartTm = getLongOr(json, "clickStartTm");
                long clickEndTm = getLongOr(json, "clickEndTm");

                if (actionFlag == ActionHandler.TYPE_ADLAYER) {
                    if (sendMessage) {
                        adInfo = actionCache.getPendingHead();
                    } else {
                        adInfo = actionCache.getRemoteHead();
                    }

                } else if (actionFlag == ActionHandler.TYPE_BANNER) {
                    adInfo = actionCache.getLocalHead();

                } else if (actionFlag == ActionHandler.TYPE_CONTENTS) {
                    adInfo = actionCache.getStaticHead();

                } else if (actionFlag == ActionHandler.TYPE_RECOMMEND) {
                    adInfo = actionCache.getFallbackHead();

                } else if (actionFlag == ActionHandler.TYPE_AV_INFO) {
                    adInfo = actionCache.getQueuedHead();

                }

                if (adInfo == null) {
                    isOk = false;
                } else {
                    AdInfo adInfoTmp = new AdInfo(adInfo);
                    adInfoTmp.setClickApply(clickApply);
                    adInfoTmp.setClickCount(clickCount);
                    adInfoTmp.setClickStartTime(clickStartTm);
                    adInfoTmp.setClickEndTime(clickEndTm);

                    if (actionFlag == ActionHandler.TYPE_ADLAYER) {
                        if (sendMessage) {
                            actionCache.setPendingHead(adInfoTmp);
                        } else {
                            actionCache.setRemoteHead(adInfoTmp);
                        }

                    } else if (actionFlag == ActionHandler.TYPE_BANNER) {
                        actionCache.setLocalHead(adInfoTmp);

                    } else if (actionFlag == ActionHandler.TYPE_CONTENTS) {
                        actionCache.setStaticHead(adInfoTmp);

                    } else if (actionFlag == ActionHandler.TYPE_RECOMMEND) {
                        actionCache.setFallbackHead(adInfoTmp);

                    } else if (actionFlag == ActionHandler.TYPE_AV_INFO) {
                        actionCache.setQueuedHead(adInfoTmp);

                    }
                }

                json.remove("clickApply");
                json.remove("clickCount");
                json.remove("clickStartTm");
                json.remove("clickEndTm");
            }

            while (jsonArray.length() > 0) {
                jsonArray.remove(0);
            }

        } catch (JSONException e) {
            logError(tag, e);
            return false;
        }
        return isOk;
    }

    /**
     * Parses a group list from a stored or fetched payload. It is synchronized on this instance,
     * so only one parse at a time writes urlTemplate and the cache lists through it, and every
     * nested parse it calls runs under the same lock. For each group it sets the template
     * identity, stores version, store name and auto-scroll interval, then parses the group's
     * "profiles". Returns the result of the last group's profile parse, true for empty input, and
     * false on a JSON error.
     */
    public final synchronized boolean applyGroupList(String s, int actionFlag, boolean sendMessage) {
        if (s == null || s.equals("")) {
            return true;
        }

        boolean isOk = true;
        try {
            int idxOfString = s.indexOf("\"");
            int idxOfChar = s.indexOf("[");

            String _json = "";
            if ((idxOfChar == -1) || (idxOfChar > idxOfString)) {
                _json = "{\"List\":[" + s + "]}";
            } else {
                _json = "{\"List\":" + s + "}";
            }

            JSONObject json = new JSONObject(_json);
            JSONArray jsonArray = json.getJSONArray("List");
            ActionHandler actionHandler = ActionHandler.getInstance();
            ActionCache actionCache = ActionCache.getInstance();

            for (int i = 0; i < jsonArray.length(); i++) {
                json = jsonArray.getJSONObject(i);
                String groupId = getStringOr(json, "groupId");
                int version = getIntOr(json, "version");
                String type = getStringOr(json, "type");
                int scroll = getIntOr(json, "autoscrollinterval");
                // Must come before applyProfileList so that ${adId}, ${puId}, ${telCo}, ${appId},
                // ${groupId} and ${groupType} in this group's links resolve to the current device
                // and this group.
                urlTemplate.setIdentity(getEncodedAdId(), getPuId(), getCarrierId(), getAppId(), groupId, type);
                actionHandler.setVersion(context, actionFlag, version);
                actionCache.setStoreName(type);
                actionHandler.setAutoScrollInterval(context, actionFlag, scroll);

                // Nested "profiles" arrive as JSON text through getStringOr and are parsed again;
                // a missing key gives "" and counts as success.
                String profiles = getStringOr(json, "profiles");
                isOk = applyProfileList(profiles, actionFlag, sendMessage);

                json.remove("groupId");
                json.remove("version");
                json.remove("type");
            }

            while (jsonArray.length() > 0) {
                jsonArray.remove(0);
            }

        } catch (JSONException e) {
            logError(tag, e);
            return false;
        }
        return isOk;
    }

    /**
     * Builds one AdInfo for each profile object and appends it to the list chosen by actionFlag
     * and sendMessage. The sub-parsers then fill the remaining fields on that list's head entry.
     * Missing strings become "", numbers become 0, "apply" defaults to true and "avUse" to false.
     * The returned flag comes from the last profile's store-link step, or from its click-rule step
     * when one is present; a non-object element stops the loop and returns false.
     */
    public final boolean applyProfileList(String s, int actionFlag, boolean sendMessage) {
        if (s == null || s.equals("")) {
            return true;
        }

        boolean isOk = true;
        try {
            int idxOfString = s.indexOf("\"");
            int idxOfChar = s.indexOf("[");

            String _json = "";
            if ((idxOfChar == -1) || (idxOfChar > idxOfString)) {
                _json = "{\"List\":[" + s + "]}";
            } else {
                _json = "{\"List\":" + s + "}";
            }

            JSONObject json = new JSONObject(_json);
            JSONArray jsonArray = json.getJSONArray("List");
            ActionCache actionCache = ActionCache.getInstance();

            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    json = jsonArray.getJSONObject(i);
                } catch (Exception e) {
                    // an unreadable profile disables the list for this type
                    ActionHandler.getInstance().setListFlag(context, actionFlag, false);
                    isOk = false;
                    break;
                }

                // profileId is 0 when absent or not a number; nothing here rejects that value.
                int profileId = getIntOr(json, "profileId");

                String titleKr = getStringOr(json, "titleKr");
                String descKr = getStringOr(json, "descKr");
                String titleEn = getStringOr(json, "titleEn");
                String descEn = getStringOr(json, "descEn");
                String packageName = getStringOr(json, "packageName");
                String productId = getStringOr(json, "productId");

                packageName = trimOrDefault(packageName, "");
                productId = trimOrDefault(productId, "");

                long startTm = getLongOr(json, "startTm");
                long endTm = getLongOr(json, "endTm");
                String iconUrl = getStringOr(json, "icon");
                int priority = getIntOr(json, "priority");
                String tCodes = getStringOr(json, "telCo");
                boolean isOn = getBooleanOr(json, "apply", true);
                boolean isDismiss = getBooleanOr(json, "avUse", false);
                String imageLinks = trimOrDefault(getStringOr(json, "img"), "");
                String weblinks = trimOrDefault(getStringOr(json, "link"), "");
                // Server keys map onto differently named setters below: titleKr to setName,
                // titleEn to setSubTitle, productId to setShortCode, minApi to setCategory and
                // avUse to setDismissed. Changes to either side must keep these pairs matched.
                int category = getIntOr(json, "minApi");
                // Before the AdInfo is built, this profile's id, package, product id and priority
                // are copied into urlTemplate, so the web links filled for it see its own values.
                // The telCo list is checked against this device's carrier, and image links are
                // parsed for the density ActionCache resolves for this Context.
                String avUsePkgs = trimOrDefault(getStringOr(json, "avUsePkgs"), "");

                // region Set UrlTemplate Base Info
                urlTemplate.setProfile(profileId, packageName, productId, priority);
                // endregion

                // region Creating AdInfo
                AdInfo adInfo = new AdInfo();

                // profileID
                adInfo.setProfileId(profileId);

                // TitleKr
                adInfo.setName(titleKr);

                // DescKr
                adInfo.setDescription(descKr);

                // TitleEn
                adInfo.setSubTitle(titleEn);

                // DescEn
                adInfo.setEnDescription(descEn);

                // PkgName
                adInfo.setPackageName(packageName);

                // ProductId
                adInfo.setShortCode(productId);

                // Start
                adInfo.setStartTime(startTm);

                // End
                adInfo.setEndTime(endTm);

                // Priority
                adInfo.setPriority(priority);

                // Icon
                adInfo.setIconUrl(iconUrl);

                // Available Carrier
                adInfo.checkTargetCodes(getCarrierId(), tCodes);

                // apply
                adInfo.setVisible(isOn);

                // avUse
                adInfo.setDismissed(isDismiss);

                // ImageLinks
                adInfo.parseImageLinks(actionCache.resolveScreenDensity(context), imageLinks);

                // WebLinks
                adInfo.parseWebLinks(urlTemplate.fillTemplate(weblinks));

                // minApi
                adInfo.setCategory(category);

                // AvUsePkgs
                adInfo.setAvUsePackages(avUsePkgs);
                // endregion

                if (actionFlag == ActionHandler.TYPE_ADLAYER) {
                    // TYPE_ADLAYER entries go to the pending list when sendMessage is true, which
                    // is the loadCampaignsAlt path, and to the remote list otherwise. Each other
                    // type has one list, and an unknown flag adds the entry nowhere.
                    if (sendMessage) {
                        actionCache.addPendingItem(adInfo);
                    } else {
                        actionCache.addRemoteItem(adInfo);
                    }

                } else if (actionFlag == ActionHandler.TYPE_BANNER) {
                    actionCache.addLocalItem(adInfo);

                } else if (actionFlag == ActionHandler.TYPE_CONTENTS) {
                    actionCache.addStaticItem(adInfo);

                } else if (actionFlag == ActionHandler.TYPE_RECOMMEND) {
                    actionCache.addFallbackItem(adInfo);

                } else if (actionFlag == ActionHandler.TYPE_AV_INFO) {
                    actionCache.addQueuedItem(adInfo);

                }

                // These calls run after the entry was added, because each of them rewrites the
                // list's head rather than the local adInfo. Nested values arrive as JSON text and
                // are parsed again.
                applyAlimList(getStringOr(json, "showCondition"), actionFlag, sendMessage);
                applyImageLinks(getStringOr(json, "actionType"), actionFlag, sendMessage);
                isOk = applyStoreLinks(getStringOr(json, "apps"), actionFlag, sendMessage);

                String clickCondition = getStringOr(json, "clickFrequency");
                // A JSON null reads as the string "null" through getString, so this check skips
                // profiles whose clickFrequency is null. An absent key gives "", which
                // applyClickRules would also accept as success.
                if (clickCondition != null && !clickCondition.contentEquals("null")) {
                    isOk = applyClickRules(clickCondition, actionFlag, sendMessage);
                }

                json.remove("profileId");
                json.remove("titleKr");
                json.remove("descKr");
                json.remove("titleEn");
                json.remove("descEn");
                json.remove("packageName");
                json.remove("productId");
                json.remove("startTm");
                json.remove("endTm");
                json.remove("icon");
                json.remove("priority");
                json.remove("telCo");
                json.remove("apply");
                json.remove("avUse");
                json.remove("img");
                json.remove("link");
                json.remove("minApi");
                json.remove("avUsePkgs");
            }

            while (jsonArray.length() > 0) {
                jsonArray.remove(0);
            }

        } catch (JSONException e) {
            logError(tag, e);
            return false;
        }
        return isOk;
    }

    /**
     * Parses the short status reply of an event send. It stores each entry's app id and uptime and
     * returns the last entry's "status", 0 when absent. Null or empty text gives 0 and a JSON
     * error gives -1; callers count both as failure and keep the request for a later resend.
     */
    public final int applyStatusList(String s) {
        if (s == null || s.equals("")) {
            return 0;
        }

        try {
            ActionHandler actionHandler = ActionHandler.getInstance();
            int idxOfString = s.indexOf("\"");
            int idxOfChar = s.indexOf("[");
            int result = 0;

            String _json = "";
            if ((idxOfChar == -1) || (idxOfChar > idxOfString)) {
                _json = "{\"List\":[" + s + "]}";
            } else {
                _json = "{\"List\":" + s + "}";
            }

            JSONObject json = new JSONObject(_json);
            JSONArray jsonArray = json.getJSONArray("List");

            for (int i = 0; i < jsonArray.length(); i++) {
                json = jsonArray.getJSONObject(i);

                String appId = getStringOr(json, "appId");
                result = getIntOr(json, "status");
                getStringOr(json, "msg");
                long uptime = getLongOr(json, "uptime");

                actionHandler.setAppId(context, appId);
                actionHandler.setUptime(context, uptime);

                json.remove("appId");
                json.remove("status");
                json.remove("msg");
                json.remove("uptime");
            }

            while (jsonArray.length() > 0) {
                jsonArray.remove(0);
            }
            return result;

        } catch (JSONException e) {
            logError(tag, e);
            return -1;
        }
    }

    /**
     * Copies "alimAgree" and "alimDisagree", trimmed, onto the head entry as its image path and
     * thumbnail path. Head selection, copy-and-set-back and return values follow applyImageLinks.
     */
    public final boolean applyAlimList(String s, int actionFlag, boolean sendMessage) {
        if (s == null || s.equals("")) {
            return true;
        }

        boolean isOk = true;
        try {
            int idxOfString = s.indexOf("\"");
            int idxOfChar = s.indexOf("[");

            String _json = "";
            if ((idxOfChar == -1) || (idxOfChar > idxOfString)) {
                _json = "{\"List\":[" + s + "]}";
            } else {
                _json = "{\"List\":" + s + "}";
            }

            JSONObject json = new JSONObject(_json);
            JSONArray jsonArray = json.getJSONArray("List");
            ActionCache actionCache = ActionCache.getInstance();
            AdInfo adInfo = null;

            for (int i = 0; i < jsonArray.length(); i++) {
                adInfo = null;
                json = jsonArray.getJSONObject(i);

                String alimAgree = getStringOr(json, "alimAgree");
                String alimDisagree = getStringOr(json, "alimDisagree");

                alimAgree = trimOrDefault(alimAgree, "");
                alimDisagree = trimOrDefault(alimDisagree, "");

                if (actionFlag == ActionHandler.TYPE_ADLAYER) {
                    if (sendMessage) {
                        adInfo = actionCache.getPendingHead();
                    } else {
                        adInfo = actionCache.getRemoteHead();
                    }

                } else if (actionFlag == ActionHandler.TYPE_BANNER) {
                    adInfo = actionCache.getLocalHead();
                } else if (actionFlag == ActionHandler.TYPE_CONTENTS) {
                    adInfo = actionCache.getStaticHead();

                } else if (actionFlag == ActionHandler.TYPE_RECOMMEND) {
                    adInfo = actionCache.getFallbackHead();

                } else if (actionFlag == ActionHandler.TYPE_AV_INFO) {
                    adInfo = actionCache.getQueuedHead();

                }

                if (adInfo == null) {
                    isOk = false;
                } else {
                    AdInfo adInfoTmp = new AdInfo(adInfo);
                    adInfoTmp.setImagePath(alimAgree);
                    adInfoTmp.setThumbnailPath(alimDisagree);

                    if (actionFlag == ActionHandler.TYPE_ADLAYER) {
                        if (sendMessage) {
                            actionCache.setPendingHead(adInfoTmp);
                        } else {
                            actionCache.setRemoteHead(adInfoTmp);
                        }

                    } else if (actionFlag == ActionHandler.TYPE_BANNER) {
                        actionCache.setLocalHead(adInfoTmp);
                    } else if (actionFlag == ActionHandler.TYPE_CONTENTS) {
                        actionCache.setStaticHead(adInfoTmp);

                    } else if (actionFlag == ActionHandler.TYPE_RECOMMEND) {
                        actionCache.setFallbackHead(adInfoTmp);

                    } else if (actionFlag == ActionHandler.TYPE_AV_INFO) {
                        actionCache.setQueuedHead(adInfoTmp);

                    }
                }

                json.remove("alimAgree");
                json.remove("alimDisagree");
            }

            while (jsonArray.length() > 0) {
                jsonArray.remove(0);
            }

        } catch (JSONException e) {
            logError(tag, e);
            return false;
        }
        return isOk;
    }

    /**
     * Fills each entry's "uri" through urlTemplate, then stores it on a copy of the head entry: as
     * the oneStore URI when os is exactly "oneStore", and as the playStore URI for any other
     * label. It returns true whenever parsing succeeds and false on a JSON error.
     */
    public final boolean applyStoreUris(String os, String s, int actionFlag, boolean sendMessage) {
        if (s == null || s.equals("")) {
            return true;
        }

        try {
            int idxOfString = s.indexOf("\"");
            int idxOfChar = s.indexOf("[");

            String _json = "";
            if ((idxOfChar == -1) || (idxOfChar > idxOfString)) {
                _json = "{\"List\":[" + s + "]}";
            } else {
                _json = "{\"List\":" + s + "}";
            }

            JSONObject json = new JSONObject(_json);
            JSONArray jsonArray = json.getJSONArray("List");
            ActionCache actionCache = ActionCache.getInstance();
            AdInfo adInfo = null;

            for (int i = 0; i < jsonArray.length(); i++) {
                adInfo = null;
                json = jsonArray.getJSONObject(i);
                String uri = trimOrDefault(getStringOr(json, "uri"), "");

                // Placeholders take the identity and profile last written into urlTemplate, which
                // during applyProfileList are the group and profile being parsed. Example:
                // "id=${profileId}&t=${telCo}" for profile 12 on carrier 450 becomes
                // "id=12&t=450".
                uri = urlTemplate.fillTemplate(uri);

                if (actionFlag == ActionHandler.TYPE_ADLAYER) {
                    if (sendMessage) {
                        adInfo = actionCache.getPendingHead();
                    } else {
                        adInfo = actionCache.getRemoteHead();
                    }

                } else if (actionFlag == ActionHandler.TYPE_BANNER) {
                    adInfo = actionCache.getLocalHead();
                } else if (actionFlag == ActionHandler.TYPE_CONTENTS) {
                    adInfo = actionCache.getStaticHead();

                } else if (actionFlag == ActionHandler.TYPE_RECOMMEND) {
                    adInfo = actionCache.getFallbackHead();

                } else if (actionFlag == ActionHandler.TYPE_AV_INFO) {
                    adInfo = actionCache.getQueuedHead();

                }

                AdInfo adInfoTmp = new AdInfo(adInfo);
                if (os.equals("oneStore")) {
                    adInfoTmp.setOneStoreUri(uri);
                } else {
                    adInfoTmp.setPlayStoreUri(uri);
                }

                if (actionFlag == ActionHandler.TYPE_ADLAYER) {
                    if (sendMessage) {
                        actionCache.setPendingHead(adInfoTmp);
                    } else {
                        actionCache.setRemoteHead(adInfoTmp);
                    }

                } else if (actionFlag == ActionHandler.TYPE_BANNER) {
                    actionCache.setLocalHead(adInfoTmp);
                } else if (actionFlag == ActionHandler.TYPE_CONTENTS) {
                    actionCache.setStaticHead(adInfoTmp);

                } else if (actionFlag == ActionHandler.TYPE_RECOMMEND) {
                    actionCache.setFallbackHead(adInfoTmp);

                } else if (actionFlag == ActionHandler.TYPE_AV_INFO) {
                    actionCache.setQueuedHead(adInfoTmp);

                }

                json.remove("uri");
            }

            while (jsonArray.length() > 0) {
                jsonArray.remove(0);
            }

        } catch (JSONException e) {
            logError(tag, e);
            return false;
        }
        return true;
    }

    /**
     * Clears ActionHandler's stored app info for the package; sendInstallOrReplace calls it before
     * sending a replace.
     */
    public final void clearPackage(String packageName) {
        ActionHandler actionHandler = ActionHandler.getInstance();
        actionHandler.clearAppInfo(context, packageName);
    }


    /**
     * Av-info refresh with sendMessage and notify both on; see refreshType.
     */
    public void refreshAvInfo() {
        refreshType(ActionHandler.TYPE_AV_INFO, true, true);
    }

    /**
     * On a new thread, sends the "avInfoView" profile request with version 1 and pageview true. A
     * reply without status 200 or 300 saves the request text; syncType for TYPE_AV_INFO_VIEW
     * resends it, and that sync is started at the end in every case. applyAppStatus stores the
     * reply's account data, and no campaigns are loaded here.
     */
    public void fetchAvInfoView() {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                // region data list
                String appId = getAppId();
                int telCo = getCarrierId();
                long clientTm = now();
                int actionFlag = ActionHandler.TYPE_AV_INFO_VIEW;
                // endregion

                String json = buildProfilePayload("avInfoView", 1, appId, clientTm, telCo, true, getEncodedAdId(), getPuId());

                // region call webservice methods
                String response = transport.sendProfile(actionFlag, json);
                int rc = applyAppStatus(response, actionFlag);
                if ((rc != codeOk) && (rc != cachedCode)) {
                    ActionHandler.getInstance().saveFailedAvInfo(context, json);
                }
                // endregion

                // region called apply mode
                syncType(actionFlag);
                // endregion
            }
        });

        worker.start();
    }

    /**
     * Click entry points per placement. Each one records the click synchronously, then sends it on
     * a worker thread through sendClickEvent.
     */
    public void sendAdClick(int profileId, String productId, String ipStoreCode) {
        sendClickEvent(ActionHandler.TYPE_ADLAYER, profileId, productId, ipStoreCode);
    }

    /**
     * Pageview entry points per placement; see logPageview.
     */
    public void logAdPageview(int profileId, String ipStoreCode) {
        logPageview(ActionHandler.TYPE_ADLAYER, profileId, ipStoreCode);
    }

    public void logAvInfoPageview(int profileId, String ipStoreCode) {
        logPageview(ActionHandler.TYPE_AV_INFO, profileId, ipStoreCode);
    }

    /**
     * The click is recorded through ActionHandler on the caller's thread before the worker starts,
     * so the record exists even when the send fails. The worker builds the payload with
     * installFlag "after" or "before" from getAfterOrBefore. On status 200 it logs analytics
     * through logInstall; any other result saves the payload, and syncType later logs the same
     * fields through applyInstallList once a resend succeeds. It ends with syncAll, which starts
     * six more threads.
     */
    public final void sendClickEvent(final int actionFlag, final int profileId, final String productId, final String ipStoreCode) {
        recordEvent(ipStoreCode, actionFlag);
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                // region data list
                String appId = getAppId();
                String clientStore = getClientStore();
                int telCo = getCarrierId();
                long clientTm = now();
                String installFlag = getAfterOrBefore(ipStoreCode);
                String appVer = getVersionName(ipStoreCode);
                // endregion

                String json = buildClickPayload(appId, profileId, clientTm, clientStore, telCo, productId, ipStoreCode, installFlag, getEncodedAdId(), getPuId(), appVer);

                // region call webservice methods
                String response = transport.sendClick(actionFlag, json);
                if (applyStatusList(response) == codeOk) {
                    logInstall(actionFlag, ipStoreCode, clientStore, telCo, installFlag, appVer);
                } else {
                    ActionHandler.getInstance().saveFailedClick(context, actionFlag, json);
                }
                // endregion

                // region called apply mode
                syncAll();
                // endregion
            }
        });

        worker.start();
    }

    public final void recordEvent(String ipStoreCode, int actionFlag) {
        ActionHandler actionHandler = ActionHandler.getInstance();
        actionHandler.recordAction(context, actionFlag, ipStoreCode);
    }

    public void sendBannerClick(int profileId, String productId, String ipStoreCode) {
        sendClickEvent(ActionHandler.TYPE_BANNER, profileId, productId, ipStoreCode);
    }

    public final void markPending(String appName, int actionFlag) {
        ActionHandler actionHandler = ActionHandler.getInstance();
        actionHandler.markPending(context, actionFlag, appName);
    }

    public void sendAvInfoClick(int profileId, String productId, String ipStoreCode) {
        sendClickEvent(ActionHandler.TYPE_AV_INFO, profileId, productId, ipStoreCode);
    }

    public final void clearCachedAd(String pkg) {
        ActionHandler actionHandler = ActionHandler.getInstance();
        actionHandler.clearCached(context, pkg);
    }

    public void sendContentsClick(int profileId, String productId, String ipStoreCode) {
        sendClickEvent(ActionHandler.TYPE_CONTENTS, profileId, productId, ipStoreCode);
    }

    /**
     * Caught parse and digest errors are passed to Logger2 with the tag given.
     */
    public final void logError(String a, Throwable e) {
        Logger2.error(a, e);
    }

    public void logContentsPageview(int profileId, String ipStoreCode) {
        logPageview(ActionHandler.TYPE_CONTENTS, profileId, ipStoreCode);
    }

    /**
     * On a new thread, downloads entry images for TYPE_ADLAYER (pending list when deletePending is
     * true, remote list otherwise) or TYPE_CONTENTS (static list) into
     * files/<type>/images/<profileId>. Each entry is reported to the listener with code 36 for
     * adlayer or 38 for contents. The report carries status 0 and the file path(s), or -1 and an
     * empty string, with the list index as text.
     */
    public final void downloadImages(final int actionFlag, final boolean sendMessage, final boolean deletePending) {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                String tmp = "";
                // Only these two types get an image directory, and the calls in this class pass
                // only these two flags.
                if (actionFlag == ActionHandler.TYPE_ADLAYER) {
                    tmp = "/adlayer/images/";
                } else if (actionFlag == ActionHandler.TYPE_CONTENTS) {
                    tmp = "/contents/images/";
                }
                String targetDir = context.getFilesDir().getAbsolutePath() + tmp;
                // Language of the app's current configuration. Only the Korean language code
                // selects the _kr files and the Korean URLs; every other language uses _en.
                String localeCode = context.getResources().getConfiguration().locale.getLanguage();

                ArrayList<AdInfo> items = null;
                ActionCache actionCache = ActionCache.getInstance();

                if (actionFlag == ActionHandler.TYPE_ADLAYER) {
                    if (deletePending) {
                        items = actionCache.getPendingItems();
                    } else {
                        items = actionCache.getRemoteItems();
                    }
                } else if (actionFlag == ActionHandler.TYPE_CONTENTS) {
                    items = actionCache.getStaticItems();
                }

                for (int i = 0; i < items.size(); i++) {
                    AdInfo adInfoTmp = null;
                    try {
                        adInfoTmp = items.get(i);
                    } catch (Exception e) {
                    }
                    // An entry with no file name is reported as failed (-1) whether or not
                    // sendMessage is set, and then skipped.
                    if (adInfoTmp == null || adInfoTmp.getFileName() == null || adInfoTmp.getFileName().equals("")) {
                        if (listener != null) {
                            if (actionFlag == ActionHandler.TYPE_ADLAYER) {
                                listener.onResult(36, -1, String.valueOf(i), "");
                            } else if (actionFlag == ActionHandler.TYPE_CONTENTS) {
                                listener.onResult(38, -1, String.valueOf(i), "");
                            }
                        }
                        continue;
                    }

                    // Example: profile 12 in contents gives <files dir>/contents/images/12, with
                    // the id appended directly after the trailing slash.
                    String dirName = targetDir + adInfoTmp.getProfileId();
                    File file = new File(dirName);
                    boolean downloaded = true;
                    // images are fetched when the folder is new or the current image is missing
                    boolean needsDownload = false;
                    String file1, file2;

                    if (!file.exists()) {
                        file.mkdirs();
                        needsDownload = true;
                    }

                    // file1 is named after getFileName and file2 after getImageName; when the two
                    // names are equal, they are the same file. Example with names a and b on a
                    // Korean device: 12/a_kr.png and 12/b_kr.png.
                    if (localeCode.equals(Locale.KOREA.getLanguage())) {
                        file1 = dirName + "/" + adInfoTmp.getFileName() + "_kr.png";
                        file2 = dirName + "/" + adInfoTmp.getImageName() + "_kr.png";
                    } else {
                        file1 = dirName + "/" + adInfoTmp.getFileName() + "_en.png";
                        file2 = dirName + "/" + adInfoTmp.getImageName() + "_en.png";
                    }

                    // An existing directory without the current first image has its plain files
                    // deleted before the download, so files with other names do not stay in it;
                    // subdirectories are kept.
                    if (!needsDownload && !new File(file1).exists()) {
                        File[] files = file.listFiles();
                        for (File file_ : Objects.requireNonNull(files)) {
                            if (file_.isFile()) {
                                file_.delete();
                            }
                        }
                        needsDownload = true;
                    }

                    if (needsDownload) {
                        String url1, url2;
                        if (localeCode.equals(Locale.KOREA.getLanguage())) {
                            url1 = adInfoTmp.getKrImage();
                            url2 = adInfoTmp.getKrImageFull();
                        } else {
                            url1 = adInfoTmp.getEnImage();
                            url2 = adInfoTmp.getEnImageFull();
                        }

                        // A URL starting with "ihttp" is not used as it is: both URLs are taken
                        // from getImageBase and getUrlBase with their first character removed.
                        if (url1.startsWith("ihttp")) {
                            url1 = adInfoTmp.getImageBase().substring(1);
                            url2 = adInfoTmp.getUrlBase().substring(1);
                        }


                        // Only URLs starting with "http" are fetched; anything else marks the
                        // entry failed. The second image is fetched only after the first one
                        // succeeded, and only when its URL is non-empty and different; its result
                        // then replaces the first one's.
                        if (url1.startsWith("http")) {
                            downloaded = transport.downloadToFile(url1, file1);
                        } else {
                            downloaded = false;
                        }

                        if (downloaded && !url2.equals("") && !url2.equals(url1)) {
                            downloaded = transport.downloadToFile(url2, file2);
                        }

                    }

                    // When no download was needed, downloaded is still true and the existing files
                    // are reported. Valid entries are reported only when sendMessage is set. The
                    // path text joins both files with a comma only when the two names differ.
                    if (sendMessage) {
                        if (downloaded) {
                            if (listener != null) {
                                String imageName = file1;
                                if (!adInfoTmp.getFileName().equals(adInfoTmp.getImageName())) {
                                    imageName = file1 + "," + file2;
                                }

                                if (actionFlag == ActionHandler.TYPE_ADLAYER) {
                                    listener.onResult(36, 0, String.valueOf(i), imageName);
                                } else if (actionFlag == ActionHandler.TYPE_CONTENTS) {
                                    listener.onResult(38, 0, String.valueOf(i), imageName);
                                }
                            }
                        } else {
                            if (listener != null) {
                                if (actionFlag == ActionHandler.TYPE_ADLAYER) {
                                    listener.onResult(36, -1, String.valueOf(i), "");
                                } else if (actionFlag == ActionHandler.TYPE_CONTENTS) {
                                    listener.onResult(38, -1, String.valueOf(i), "");
                                }
                            }
                        }
                    }
                }

                // Contents ends with code 39 after all entries were handled, whether or not
                // sendMessage is set.
                if (actionFlag == ActionHandler.TYPE_CONTENTS && listener != null) {
                    listener.onResult(39, 0, "", "");
                }

            }

        });
        worker.start();
    }

    /**
     * Reads the stored ad id. When none is stored, the literal "adid" is stored and used, so later
     * calls return the same value. Example: "adid" encodes to "YWRpZA==".
     */
    public final String getEncodedAdId() {
        String adId = ActionHandler.getInstance().getAdId(context);
        if (adId == null || adId.equals("")) {
            ActionHandler.getInstance().setAdId(context, "adid");
            adId = "adid";
        }

        byte[] adIdByteArray = adId.getBytes(Charset.defaultCharset());
        return encodeBase64(adIdByteArray);
    }

    /**
     * Reports that a package was installed. A package that already has an install record is
     * treated as a replace, and its cached entry is cleared first. With deletePending, the method
     * stops right after that and sends nothing. Otherwise a first install is marked pending, and
     * store and version data are read on the caller's thread. A worker then finds the package's
     * AdInfo and sends an install or replace payload, saving it for syncType on any status other
     * than 200.
     */
    public final void sendInstallOrReplace(final int actionFlag, final String ipStoreCode, boolean deletePending) {
        final boolean isReplace = isCached(ipStoreCode, actionFlag);

        if (isReplace) {
            clearCachedAd(ipStoreCode);
        }

        if (deletePending) {
            return;
        }

        if (!isReplace) {
            markPending(ipStoreCode, actionFlag);
        }

        final int telCo = getCarrierId();
        final String installStore = getStoreName(ipStoreCode);
        final String clientStore = getInstallStore();
        final String appVer = getVersionName(ipStoreCode);


        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                String appId = getAppId();
                long clientTm = now();

                AdInfo adInfo = null;
                // region fetch ad info
                ArrayList<AdInfo> items = null;
                ActionCache actionCache = ActionCache.getInstance();

                boolean isCacheReady = actionCache.isReady();

                // When the cache is not ready, this type's list is loaded from the stored payload
                // only for this lookup, without listener notification. The cache is reset at the
                // end, so the temporary load does not remain.
                if (!isCacheReady) {
                    loadCampaigns(actionFlag, false);
                }

                if (actionFlag == ActionHandler.TYPE_ADLAYER) {
                    items = actionCache.getRemoteItems();
                } else if (actionFlag == ActionHandler.TYPE_BANNER) {
                    items = actionCache.getLocalItems();
                } else if (actionFlag == ActionHandler.TYPE_CONTENTS) {
                    items = actionCache.getStaticItems();
                } else if (actionFlag == ActionHandler.TYPE_RECOMMEND) {
                    items = actionCache.getFallbackItems();
                } else if (actionFlag == ActionHandler.TYPE_AV_INFO) {
                    items = actionCache.getQueuedItems();
                }

                ActionHandler actionHandler = ActionHandler.getInstance();

                if (items != null) {
                    for (AdInfo adInfoTmp : items) {
                        // Only the first entry with this package name is examined. The send goes
                        // ahead only when isFilteredOut returns true for it. Before that check,
                        // the cache timestamp is filled from the last sync time if it is still 0.
                        if (adInfoTmp.getPackageName().equals(ipStoreCode)) {
                            if (actionCache.getTimestamp() == 0) {
                                long timeStamp = actionHandler.getLastSyncTime(context, 0);
                                actionCache.setTimestamp(timeStamp);
                            }

                            if (actionCache.isFilteredOut(context, actionFlag, adInfoTmp)) {
                                adInfo = new AdInfo(adInfoTmp);
                            }
                            break;
                        }
                    }
                }
                // endregion

                if (adInfo != null) {
                    String json = buildInstallPayload(appId, adInfo.getProfileId(), clientTm, clientStore, installStore, telCo, adInfo.getShortCode(), ipStoreCode, getEncodedAdId(), getPuId(), appVer);

                    if (!isReplace) {
                        // region call webservice methods
                        String response = transport.sendInstall(actionFlag, json);
                        if (applyStatusList(response) == codeOk) {
                            logInstallWithStore(actionFlag, ipStoreCode, clientStore, installStore, telCo, appVer);
                        } else {
                            ActionHandler.getInstance().saveFailedInstall(context, actionFlag, json);
                        }
                        // endregion
                    } else {
                        // For a replace, the package's stored app info is cleared before sending.
                        clearPackage(ipStoreCode);

                        // region call webservice methods
                        String response = transport.sendReplace(actionFlag, json);
                        if (applyStatusList(response) == codeOk) {
                            logReplace(actionFlag, ipStoreCode, clientStore, installStore, telCo, appVer);
                        } else {
                            ActionHandler.getInstance().saveFailedReplace(context, actionFlag, json);
                        }
                        // endregion
                    }

                    // region called apply mode
                    syncAll();
                    // endregion
                }

                if (!isCacheReady) {
                    actionCache.reset();
                }
            }
        });

        worker.start();
    }

    public final String getAppId() {
        ActionHandler actionHandler = ActionHandler.getInstance();
        return actionHandler.getAppId(context);
    }

    /**
     * Picks the first type, in the order adlayer, banner, contents, recommend, av info, that has a
     * click record for the package, and reports the install for that type. With no click record,
     * nothing is sent. deletePlz is passed on as deletePending.
     */
    public void sendForPackage(String ipStoreCode, boolean deletePlz) {
        int actionFlag = ActionHandler.TYPE_NONE;
        if (matchesType(ipStoreCode, ActionHandler.TYPE_ADLAYER)) {
            actionFlag = ActionHandler.TYPE_ADLAYER;
        } else if (matchesType(ipStoreCode, ActionHandler.TYPE_BANNER)) {
            actionFlag = ActionHandler.TYPE_BANNER;
        } else if (matchesType(ipStoreCode, ActionHandler.TYPE_CONTENTS)) {
            actionFlag = ActionHandler.TYPE_CONTENTS;
        } else if (matchesType(ipStoreCode, ActionHandler.TYPE_RECOMMEND)) {
            actionFlag = ActionHandler.TYPE_RECOMMEND;
        } else if (matchesType(ipStoreCode, ActionHandler.TYPE_AV_INFO)) {
            actionFlag = ActionHandler.TYPE_AV_INFO;
        }

        if (actionFlag != ActionHandler.TYPE_NONE) {
            sendInstallOrReplace(actionFlag, ipStoreCode, deletePlz);
        }
    }

    public final String getVersionName(String ipStoreCode) {
        ActionCache actionCache = ActionCache.getInstance();
        return actionCache.getVersionName(context, ipStoreCode);
    }

    /**
     * Sends a pageview on a new thread. On status 200, a display analytics event is logged, which
     * logDisplayFlag skips when installFlag is null. Any other result saves the payload, and
     * syncType resends it later.
     */
    public final void logPageview(final int actionFlag, final int profileId, final String ipStoreCode) {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                // region data list
                String appId = getAppId();
                String adId = getEncodedAdId();
                int telCo = getCarrierId();
                long clientTm = now();
                String appVer = getVersionName(ipStoreCode);
                // installFlag is computed only for a real package name; null or "" leaves it null,
                // as in the general pageview refreshType sends with profile 0.
                String installFlag = ipStoreCode != null && !ipStoreCode.equals("") ? getAfterOrBefore(ipStoreCode) : null;
                String puId = getPuId();
                // endregion

                String json = buildPageviewPayload(appId, profileId, clientTm, telCo, ipStoreCode, installFlag, adId, puId, appVer);

                // region call webservice methods
                String response = transport.sendPageview(actionFlag, json);
                if (applyStatusList(response) == codeOk) {
                    logDisplayFlag(actionFlag, ipStoreCode, installFlag, telCo, appVer);
                } else {
                    ActionHandler.getInstance().saveFailedPageview(context, actionFlag, json);
                }
                // endregion

                // region called apply mode
                syncType(actionFlag);
                // endregion

            }
        });

        worker.start();
    }

    /**
     * Returns the fallback for a missing key or for a value getBoolean cannot read as a boolean,
     * such as a number.
     */
    public final boolean getBooleanOr(JSONObject json, String key, boolean or) {
        try {
            return json.getBoolean(key);
        } catch (Exception e) {
            return or;
        }
    }

    public void logBannerPageview(int profileId, String ipStoreCode) {
        logPageview(ActionHandler.TYPE_BANNER, profileId, ipStoreCode);
    }

    public final String getClientStore() {
        ActionHandler actionHandler = ActionHandler.getInstance();
        return actionHandler.getClientStore(context);
    }


    /**
     * With isPush, runs a full refresh that loads campaigns and chains banner and contents
     * refreshes. Without it, only the profile request is sent and nothing is loaded (see
     * refreshSilently).
     */
    public void refreshAdLayer(boolean isPush) {
        if (isPush) {
            refreshType(ActionHandler.TYPE_ADLAYER, isPush, false);
            return;
        }
        refreshSilently(ActionHandler.TYPE_ADLAYER);
    }

    public final long now() {
        return System.currentTimeMillis();
    }

    /**
     * Fetches one type's profile list on a new thread, then loads the stored campaigns into the
     * cache. The request carries the stored count as version. pageview is true only when
     * sendMessage is set and the type is contents or a flag without its own branch. A reply other
     * than 200 or 300 does not stop loading, except for contents with nothing stored. The run ends
     * with syncType unless it returned early.
     */
    public final void refreshType(final int actionFlag, final boolean sendMessage, final boolean notify) {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                // region data list
                int version = getStoredCount(actionFlag);
                String appId = getAppId();
                int telCo = getCarrierId();
                boolean pageView = sendMessage;
                long clientTm = now();
                String groupId = "";
                // endregion

                if (actionFlag == ActionHandler.TYPE_ADLAYER) {
                    groupId = "adlayer";
                    if (sendMessage) {
                        pageView = false;
                    }

                } else if (actionFlag == ActionHandler.TYPE_BANNER) {
                    groupId = "default";

                    if (sendMessage) {
                        pageView = false;
                    }

                } else if (actionFlag == ActionHandler.TYPE_CONTENTS) {
                    groupId = "contents";

                } else if (actionFlag == ActionHandler.TYPE_RECOMMEND) {
                    groupId = "recommend";
                    if (sendMessage) {
                        pageView = false;
                    }

                } else if (actionFlag == ActionHandler.TYPE_AV_INFO) {
                    groupId = "avInfoDefault";
                    if (sendMessage) {
                        pageView = false;
                    }

                }

                String json = buildProfilePayload(groupId, version, appId, clientTm, telCo, pageView, getEncodedAdId(), getPuId());

                // region call webservice methods
                json = transport.sendProfile(actionFlag, json);
                int rc = applyAppStatus(json, actionFlag);
                if ((rc != codeOk) && (rc != cachedCode)) {
                    ActionHandler actionHandler = ActionHandler.getInstance();
                    ActionCache actionCache = ActionCache.getInstance();

                    // Without a usable reply, the cache takes its timestamp from the last stored
                    // sync time, with 0 passed as the default, and its referrer from this app's
                    // install store.
                    long timeStamp = actionHandler.getLastSyncTime(context, 0);
                    String clientStore = getInstallStore();

                    actionHandler.setClientStore(context, clientStore);
                    actionCache.setTimestamp(timeStamp);
                    actionCache.setReferrer(clientStore);

                    if (actionFlag == ActionHandler.TYPE_CONTENTS) {
                        // no stored contents at all: report the empty profile and stop
                        if (ActionHandler.getInstance().getStoredPayload(context, actionFlag).equals("")) {
                            fallbackEnabled = true;
                            if (listener != null) {
                                String code = String.valueOf(7804);
                                listener.onResult(37, -2, code, code);
                            }
                            return;
                        }
                        fallbackEnabled = false;
                    }
                }
                // Campaigns come from ActionHandler's stored payload; notify decides whether the
                // listener hears about the load.
                loadCampaigns(actionFlag, notify);
                // endregion

                // region called apply mode
                if (actionFlag == ActionHandler.TYPE_ADLAYER) {
                    // TYPE_ADLAYER chains a banner refresh, its own image download and a contents
                    // refresh. Each starts its own thread, so they run concurrently with each
                    // other and with the syncType below.
                    refreshType(ActionHandler.TYPE_BANNER, sendMessage, sendMessage);
                    downloadImages(actionFlag, notify, false);
                    refreshType(ActionHandler.TYPE_CONTENTS, sendMessage, sendMessage);
                } else if (actionFlag == ActionHandler.TYPE_CONTENTS) {
                    downloadImages(actionFlag, notify, false);
                } else if (actionFlag == ActionHandler.TYPE_RECOMMEND) {
                    refreshType(ActionHandler.TYPE_CONTENTS, sendMessage, sendMessage);
                } else if (actionFlag != ActionHandler.TYPE_AV_INFO) {
                    logPageview(actionFlag, 0, null);
                }
                syncType(actionFlag);
                // endregion

            }
        });

        worker.start();
    }

    /**
     * Returns "after" when ActionCache.isAppEnabled is true for the package and "before"
     * otherwise. Clicks, pageviews and analytics labels use only these two values.
     */
    public final String getAfterOrBefore(String ipStoreCodeIn) {
        ActionCache actionCache = ActionCache.getInstance();
        if (actionCache.isAppEnabled(context, ipStoreCodeIn, null)) {
            return "after";
        }
        return "before";
    }

    /**
     * When ActionHandler reports the adlayer as active, loads stored campaigns with notification
     * first and refreshes afterwards. Otherwise it runs a full refresh that notifies the listener.
     */
    public void refreshAdLayerCached(boolean isPush) {
        ActionHandler actionHandler = ActionHandler.getInstance();
        if (actionHandler.isActive(context, ActionHandler.TYPE_ADLAYER, false)) {
            refreshAdLayerFromCache(ActionHandler.TYPE_ADLAYER, isPush);
            return;
        }
        refreshType(ActionHandler.TYPE_ADLAYER, isPush, true);
    }

    /**
     * Maps the installer of the given package to a store label. No installer gives "local". The
     * platform store's installer package gives "playStore", three other known installer packages
     * give "oneStore", and any other installer is returned as its raw package name. Any exception,
     * such as a package that is not installed, gives "unknown".
     */
    public final String getStoreName(String ipStoreCodeIn) {
        String ipStoreCode = "";
        PackageManager pm = context.getPackageManager();
        try {
            ipStoreCode = pm.getInstallerPackageName(ipStoreCodeIn);
            if (ipStoreCode == null || ipStoreCode.equals("")) {
                ipStoreCode = "local";
            } else {
                if (ipStoreCode.equals("com.android.vending")) {
                    ipStoreCode = "playStore";
                } else if (ipStoreCode.equals("com.skt.skaf.A000Z00040")) {
                    ipStoreCode = "oneStore";
                } else if (ipStoreCode.equals("com.kt.olleh.storefront")) {
                    ipStoreCode = "oneStore";
                } else if (ipStoreCode.equals("com.priralio.appstore")) {
                    ipStoreCode = "oneStore";
                }
            }

        } catch (Exception e) {
            ipStoreCode = "unknown";
        }
        return ipStoreCode;
    }


    /**
     * Like refreshType, but campaigns are loaded only when the reply status is exactly 200,
     * through loadCampaignsAlt into the pending list and without listener notification. pageview
     * is forced false only for TYPE_ADLAYER. For adlayer, the pending images are downloaded
     * afterwards without per-item messages, whether or not loading happened; syncType runs at the
     * end in every case.
     */
    public final void refreshTypeNoLoad(final int actionFlag, final boolean sendMessage) {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                // region data list
                int version = getStoredCount(actionFlag);
                String appId = getAppId();
                int telCo = getCarrierId();
                boolean pageView = sendMessage;
                long clientTm = now();
                String groupId = "";
                // endregion

                if (actionFlag == ActionHandler.TYPE_ADLAYER) {
                    groupId = "adlayer";
                    if (sendMessage) {
                        pageView = false;
                    }

                } else if (actionFlag == ActionHandler.TYPE_BANNER) {
                    groupId = "default";

                } else if (actionFlag == ActionHandler.TYPE_CONTENTS) {
                    groupId = "contents";

                } else if (actionFlag == ActionHandler.TYPE_RECOMMEND) {
                    groupId = "recommend";

                } else if (actionFlag == ActionHandler.TYPE_AV_INFO) {
                    groupId = "avInfoDefault";

                }

                String json = buildProfilePayload(groupId, version, appId, clientTm, telCo, pageView, getEncodedAdId(), getPuId());

                // region call webservice methods
                json = transport.sendProfile(actionFlag, json);
                if (applyAppStatus(json, actionFlag) == codeOk) {
                    loadCampaignsAlt(actionFlag);
                }
                // endregion

                // region called apply mode
                if (actionFlag == ActionHandler.TYPE_ADLAYER) {
                    downloadImages(actionFlag, false, true);
                }
                syncType(actionFlag);
                // endregion

            }
        });

        worker.start();
    }

    /**
     * Missing keys and values getInt cannot read as a number give 0, which callers cannot tell
     * apart from a real 0.
     */
    public final int getIntOr(JSONObject json, String key) {
        try {
            return json.getInt(key);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Reports, on a new thread, that a package was started. The type is chosen from install and
     * click records in a fixed priority: adlayer and banner installs, then their clicks, then
     * contents and recommend installs, then their clicks, then the av-info install, then the
     * av-info click. With no record, nothing is sent.
     */
    public void sendRunForPackage(final String ipStoreCode) {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                int actionFlag = ActionHandler.TYPE_NONE;
                ActionHandler actionHandler = ActionHandler.getInstance();
                if (actionHandler.hasInstallRecord(context, ActionHandler.TYPE_ADLAYER, ipStoreCode)) {
                    actionFlag = ActionHandler.TYPE_ADLAYER;
                } else if (actionHandler.hasInstallRecord(context, ActionHandler.TYPE_BANNER, ipStoreCode)) {
                    actionFlag = ActionHandler.TYPE_BANNER;
                } else if (actionHandler.hasClickRecord(context, ActionHandler.TYPE_ADLAYER, ipStoreCode)) {
                    actionFlag = ActionHandler.TYPE_ADLAYER;
                } else if (actionHandler.hasClickRecord(context, ActionHandler.TYPE_BANNER, ipStoreCode)) {
                    actionFlag = ActionHandler.TYPE_BANNER;
                } else if (actionHandler.hasInstallRecord(context, ActionHandler.TYPE_CONTENTS, ipStoreCode)) {
                    actionFlag = ActionHandler.TYPE_CONTENTS;
                } else if (actionHandler.hasInstallRecord(context, ActionHandler.TYPE_RECOMMEND, ipStoreCode)) {
                    actionFlag = ActionHandler.TYPE_RECOMMEND;
                } else if (actionHandler.hasClickRecord(context, ActionHandler.TYPE_CONTENTS, ipStoreCode)) {
                    actionFlag = ActionHandler.TYPE_CONTENTS;
                } else if (actionHandler.hasClickRecord(context, ActionHandler.TYPE_RECOMMEND, ipStoreCode)) {
                    actionFlag = ActionHandler.TYPE_RECOMMEND;
                } else if (actionHandler.hasInstallRecord(context, ActionHandler.TYPE_AV_INFO, ipStoreCode)) {
                    actionFlag = ActionHandler.TYPE_AV_INFO;
                } else if (actionHandler.hasClickRecord(context, ActionHandler.TYPE_AV_INFO, ipStoreCode)) {
                    actionFlag = ActionHandler.TYPE_AV_INFO;
                }

                if (actionFlag == ActionHandler.TYPE_NONE) {
                    return;
                }

                // the first run after an install is charged, later runs are normal
                String runType;
                if (!actionHandler.hasRunRecord(context, actionFlag, ipStoreCode)) {
                    // The run record is written before sending, so a failed send still makes later
                    // runs "normal", while the saved payload keeps "charge" for its resend.
                    actionHandler.recordRun(context, actionFlag, ipStoreCode);
                    runType = "charge";
                } else {
                    runType = "normal";
                }

                // As in sendInstallOrReplace, an unready cache is loaded temporarily and reset at
                // the end. Only the first entry with the package is used, and only when
                // isFilteredOut returns true for it.
                ActionCache actionCache = ActionCache.getInstance();
                boolean isCacheReady = actionCache.isReady();

                if (!isCacheReady) {
                    loadCampaigns(actionFlag, false);
                }

                AdInfo adInfo = null;
                // region fetch ad info
                ArrayList<AdInfo> items = null;


                if (actionFlag == ActionHandler.TYPE_ADLAYER) {
                    items = actionCache.getRemoteItems();
                } else if (actionFlag == ActionHandler.TYPE_BANNER) {
                    items = actionCache.getLocalItems();
                } else if (actionFlag == ActionHandler.TYPE_CONTENTS) {
                    items = actionCache.getStaticItems();
                } else if (actionFlag == ActionHandler.TYPE_RECOMMEND) {
                    items = actionCache.getFallbackItems();
                } else if (actionFlag == ActionHandler.TYPE_AV_INFO) {
                    items = actionCache.getQueuedItems();
                }

                for (AdInfo adInfoTmp : items) {
                    if (adInfoTmp.getPackageName().equals(ipStoreCode)) {

                        if (actionCache.getTimestamp() == 0) {
                            long timeStamp = actionHandler.getLastSyncTime(context, 0);
                            actionCache.setTimestamp(timeStamp);
                        }

                        if (actionCache.isFilteredOut(context, actionFlag, adInfoTmp)) {
                            adInfo = new AdInfo(adInfoTmp);
                        }
                        break;

                    }
                }
                // endregion

                // region data list
                String appId = getAppId();
                String clientStore = getClientStore();
                int telCo = getCarrierId();
                long clientTm = now();
                String installStore = getStoreName(ipStoreCode);
                String appVer = getVersionName(ipStoreCode);
                // endregion

                if (adInfo != null) {
                    int profileId = adInfo.getProfileId();
                    String productId = adInfo.getShortCode();

                    String json = buildRunPayload(appId, profileId, clientTm, clientStore, installStore, telCo, productId, ipStoreCode, runType, getEncodedAdId(), getPuId(), appVer);

                    // region call webservice methods
                    String response = transport.sendRun(actionFlag, json);
                    // Only status 200 logs the run, and logRun records only "charge" runs; any
                    // other result saves the payload for syncType.
                    if (applyStatusList(response) == codeOk) {
                        logRun(ipStoreCode, telCo, runType, appVer);
                    } else {
                        ActionHandler.getInstance().saveFailedRun(context, actionFlag, json);
                    }
                    // endregion
                    // region called apply mode
                    syncAll();
                    // endregion
                }


                if (!isCacheReady) {
                    actionCache.reset();
                }
            }
        });
        worker.start();
    }

    /**
     * Returns null for a missing or empty array and for any element that is not an integer. A
     * missing key is logged as well, since getJSONArray throws for it.
     */
    public final int[] getIntArray(JSONObject json, String key) {
        try {
            JSONArray jsonArray = json.getJSONArray(key);
            if (jsonArray == null || jsonArray.length() <= 0) {
                return null;
            }

            int[] tmp = new int[jsonArray.length()];

            for (int i = 0; i < jsonArray.length(); i++) {
                tmp[i] = jsonArray.getInt(i);
            }
            return tmp;
        } catch (JSONException e) {
            logError(tag, e);
            return null;
        }
    }

    /**
     * Sends a profile request with pageview false and loads nothing. A 200 or 300 reply only
     * starts syncType, plus a silent banner refresh for adlayer; other replies end the thread
     * after what applyAppStatus stored.
     */
    public final void refreshSilently(final int actionFlag) {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                // region data list
                int version = getStoredCount(actionFlag);
                String appId = getAppId();
                int telCo = getCarrierId();
                long clientTm = now();
                String groupId = "";
                // endregion

                if (actionFlag == ActionHandler.TYPE_ADLAYER) {
                    groupId = "adlayer";

                } else if (actionFlag == ActionHandler.TYPE_BANNER) {
                    groupId = "default";

                } else if (actionFlag == ActionHandler.TYPE_CONTENTS) {
                    groupId = "contents";

                } else if (actionFlag == ActionHandler.TYPE_RECOMMEND) {
                    groupId = "recommend";
                } else if (actionFlag == ActionHandler.TYPE_AV_INFO) {
                    groupId = "avInfoDefault";
                }

                String json = buildProfilePayload(groupId, version, appId, clientTm, telCo, false, getEncodedAdId(), getPuId());

                // region call webservice methods
                json = transport.sendProfile(actionFlag, json);
                int rc = applyAppStatus(json, actionFlag);
                if ((rc == codeOk) || (rc == cachedCode)) {
                    syncType(actionFlag);
                    if (actionFlag == ActionHandler.TYPE_ADLAYER) {
                        refreshSilently(ActionHandler.TYPE_BANNER);
                    }
                }
                // endregion
            }
        });

        worker.start();
    }

    /**
     * Example: {3, 7, 9} with "," gives "3,7,9". A null or empty array gives "".
     */
    public final String joinIds(int[] ids, String deli) {
        if (ids == null) {
            return "";
        }

        String tmp = "";
        for (int i = 0; i < ids.length; i++) {
            try {
                if (tmp.equals("")) {
                    tmp = String.valueOf(ids[i]);
                } else {
                    tmp = tmp + deli + String.valueOf(ids[i]);
                }
            } catch (Exception e) {
                logError(tag, e);
            }
        }

        return tmp;
    }

    public void logEnd(String agtId, String subId, String appId, long simOperator) {
        AnalyticsLogger.logEnd(context, agtId, subId, appId, simOperator);
    }

    public final long getLongOr(JSONObject json, String key) {
        try {
            return json.getLong(key);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Logs click analytics for resent click payloads. It reads the fields a click payload carries
     * and passes them to logInstall, so a resent click is logged as it would have been on a
     * first-time success. Missing strings become "" and telCo becomes 0.
     */
    public final void applyInstallList(int actionFlag, String s) {
        if (s == null || s.equals("")) {
            return;
        }

        try {
            int idxOfString = s.indexOf("\"");
            int idxOfChar = s.indexOf("[");

            String _json = "";
            if ((idxOfChar == -1) || (idxOfChar > idxOfString)) {
                _json = "{\"List\":[" + s + "]}";
            } else {
                _json = "{\"List\":" + s + "}";
            }

            JSONObject json = new JSONObject(_json);
            JSONArray jsonArray = json.getJSONArray("List");

            for (int i = 0; i < jsonArray.length(); i++) {
                json = jsonArray.getJSONObject(i);

                String packageName = getStringOr(json, "packageName");
                String clientStore = getStringOr(json, "clientStore");
                int telCo = getIntOr(json, "telCo");
                String installFlag = getStringOr(json, "installFlag");
                String appVer = getStringOr(json, "appVer");
                logInstall(actionFlag, packageName, clientStore, telCo, installFlag, appVer);

                json.remove("packageName");
                json.remove("clientStore");
                json.remove("installStore");
                json.remove("telCo");
                json.remove("installFlag");
                json.remove("appVer");
            }

            while (jsonArray.length() > 0) {
                jsonArray.remove(0);
            }

        } catch (JSONException e) {
            logError(tag, e);
        }
    }

    /**
     * Store label of this app's own installer, as produced by getStoreName.
     */
    public final String getInstallStore() {
        return getStoreName(context.getPackageName());
    }

    /**
     * Builds the analytics id package_store_carrier_version from SimOperatorInfo's codes; for
     * example, package p, store code S, carrier code C and version 1.0 give "p_S_C_1.0".
     * installFlag "after" selects the type's *_EXECUTE label and any other value the *_CLICK
     * label. An unknown type leaves the label empty.
     */
    public final void logInstall(int actionFlag, String ipStoreCode, String clientStore, int telCo, String installFlag, String appVer) {
        SimOperatorInfo simOperatorInfo = SimOperatorInfo.getInstance(context);

        String appId = ipStoreCode + "_" + simOperatorInfo.mapStoreCode(clientStore) + "_" + simOperatorInfo.carrierCodeOf(telCo) + "_" + appVer;

        String subld = "";
        if (installFlag.equals("after")) {
            if (actionFlag == ActionHandler.TYPE_ADLAYER) {
                subld = "ADLAYER_EXECUTE";
            } else if (actionFlag == ActionHandler.TYPE_BANNER) {
                subld = "BANNER_EXECUTE";
            } else if (actionFlag == ActionHandler.TYPE_CONTENTS) {
                subld = "CONTENTS_EXECUTE";
            } else if (actionFlag == ActionHandler.TYPE_RECOMMEND) {
                subld = "RECOMMEND_EXECUTE";
            } else if (actionFlag == ActionHandler.TYPE_AV_INFO) {
                subld = "AVINFOVIEW_EXECUTE";
            }
        } else if (actionFlag == ActionHandler.TYPE_ADLAYER) {
            subld = "ADLAYER_CLICK";
        } else if (actionFlag == ActionHandler.TYPE_BANNER) {
            subld = "BANNER_CLICK";
        } else if (actionFlag == ActionHandler.TYPE_CONTENTS) {
            subld = "CONTENTS_CLICK";
        } else if (actionFlag == ActionHandler.TYPE_RECOMMEND) {
            subld = "RECOMMEND_CLICK";
        } else if (actionFlag == ActionHandler.TYPE_AV_INFO) {
            subld = "AVINFOVIEW_CLICK";
        }

        logEnd("PARTNERSHIP", subld, appId, simOperatorInfo.getSimOperatorValue());
    }

    /**
     * Stored per-type count, 0 when absent; it is sent as the profile request's "version".
     */
    public final int getStoredCount(int actionFlagIn) {
        ActionHandler actionHandler = ActionHandler.getInstance();
        return actionHandler.getStoredInt(context, actionFlagIn, 0);
    }

    /**
     * Logs install analytics for resent install payloads, and through applyReplaceList for replace
     * payloads, which carry the same keys.
     */
    public final void applyDisplayList(int actionFlag, String s) {
        if (s == null || s.equals("")) {
            return;
        }

        try {
            int idxOfString = s.indexOf("\"");
            int idxOfChar = s.indexOf("[");

            String _json = "";
            if ((idxOfChar == -1) || (idxOfChar > idxOfString)) {
                _json = "{\"List\":[" + s + "]}";
            } else {
                _json = "{\"List\":" + s + "}";
            }

            JSONObject json = new JSONObject(_json);
            JSONArray jsonArray = json.getJSONArray("List");

            for (int i = 0; i < jsonArray.length(); i++) {
                json = jsonArray.getJSONObject(i);

                String packageName = getStringOr(json, "packageName");
                String clientStore = getStringOr(json, "clientStore");
                String installStore = getStringOr(json, "installStore");
                int telCo = getIntOr(json, "telCo");
                String appVer = getStringOr(json, "appVer");
                logInstallWithStore(actionFlag, packageName, clientStore, installStore, telCo, appVer);

                json.remove("packageName");
                json.remove("clientStore");
                json.remove("installStore");
                json.remove("telCo");
                json.remove("appVer");
            }

            while (jsonArray.length() > 0) {
                jsonArray.remove(0);
            }

        } catch (JSONException e) {
            logError(tag, e);
        }
    }

    /**
     * SHA-256 hex of the device's ANDROID_ID setting; "" when that setting is null.
     */
    public final String getPuId() {
        String encodedString = sha256Hex(Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID));
        if (encodedString == null) {
            encodedString = "";
        }

        return encodedString;
    }

    /**
     * Like logInstall, but the id carries both the client and the install store, as
     * package_client_install_carrier_version, and the label is the type's *_INSTALL one.
     */
    public final void logInstallWithStore(int actionFlag, String ipStoreCode, String clientStore, String installStore, int telCo, String appVer) {
        SimOperatorInfo simOperatorInfo = SimOperatorInfo.getInstance(context);

        String appId = ipStoreCode + "_" + simOperatorInfo.mapStoreCode(clientStore) + "_" + simOperatorInfo.mapStoreCode(installStore)
                + "_" + simOperatorInfo.carrierCodeOf(telCo) + "_" + appVer;

        String subld = "";
        if (actionFlag == ActionHandler.TYPE_ADLAYER) {
            subld = "ADLAYER_INSTALL";
        } else if (actionFlag == ActionHandler.TYPE_BANNER) {
            subld = "BANNER_INSTALL";
        } else if (actionFlag == ActionHandler.TYPE_CONTENTS) {
            subld = "CONTENTS_INSTALL";
        } else if (actionFlag == ActionHandler.TYPE_RECOMMEND) {
            subld = "RECOMMEND_INSTALL";
        } else if (actionFlag == ActionHandler.TYPE_AV_INFO) {
            subld = "AVINFOVIEW_INSTALL";
        }

        logEnd("PARTNERSHIP", subld, appId, simOperatorInfo.getSimOperatorValue());
    }

    /**
     * Turns delimited id text back into an int array. deli is a regular expression for
     * String.split. An element that is not an integer becomes -1 and is logged, so "3,x,9" gives
     * {3, -1, 9}.
     */
    public final int[] splitIds(String s, String deli) {
        if (s == null || s.equals("")) {
            return null;
        }

        String[] tmp = s.split(deli);
        if (tmp == null || tmp.length <= 0) {
            return null;
        }

        int[] result = new int[tmp.length];

        for (int i = 0; i < tmp.length; i++) {
            try {
                result[i] = Integer.parseInt(tmp[i]);
            } catch (Exception e) {
                result[i] = -1;
                logError(tag, e);
            }
        }

        return result;
    }

    /**
     * Logs display analytics for resent pageview payloads. Entries without a package name are
     * skipped, which covers general pageviews, whose payload has no packageName key.
     */
    public final void applyRunOrList(int actionFlag, String s) {
        if (s == null || s.equals("")) {
            return;
        }

        try {
            int idxOfString = s.indexOf("\"");
            int idxOfChar = s.indexOf("[");

            String _json = "";
            if ((idxOfChar == -1) || (idxOfChar > idxOfString)) {
                _json = "{\"List\":[" + s + "]}";
            } else {
                _json = "{\"List\":" + s + "}";
            }

            JSONObject json = new JSONObject(_json);
            JSONArray jsonArray = json.getJSONArray("List");

            for (int i = 0; i < jsonArray.length(); i++) {
                json = jsonArray.getJSONObject(i);

                String packageName = getStringOr(json, "packageName");
                if (packageName != null && !packageName.equals("")) {
                    String installFlag = getStringOr(json, "installFlag");
                    int telCo = getIntOr(json, "telCo");
                    String appVer = getStringOr(json, "appVer");
                    logDisplayFlag(actionFlag, packageName, installFlag, telCo, appVer);
                }

                json.remove("packageName");
                json.remove("installFlag");
                json.remove("telCo");
                json.remove("appVer");
            }

            while (jsonArray.length() > 0) {
                jsonArray.remove(0);
            }

        } catch (JSONException e) {
            logError(tag, e);
        }
    }

    /**
     * Returns "" for a missing key. getString turns other values into text, so numbers, nested
     * objects and arrays come back as their JSON text and a JSON null comes back as "null".
     */
    public final String getStringOr(JSONObject json, String key) {
        try {
            return json.getString(key);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The id is the package, then A for "after" or B otherwise, then carrier code and version; for
     * example "p_A_C_1.0" for an installed package p. A null or empty installFlag logs nothing.
     */
    public final void logDisplayFlag(int actionFlag, String ipStoreCode, String installFlag, int telCo, String appVer) {
        SimOperatorInfo simOperatorInfo = SimOperatorInfo.getInstance(context);

        if (installFlag == null || installFlag.equals("")) {
            return;
        }

        String appId = ipStoreCode + "_" + (installFlag.equals("after") ? "A" : "B") + "_" + simOperatorInfo.carrierCodeOf(telCo) + "_" + appVer;

        String subld = "";
        if (actionFlag == ActionHandler.TYPE_ADLAYER) {
            subld = "ADLAYER_DISPLAY";
        } else if (actionFlag == ActionHandler.TYPE_BANNER) {
            subld = "BANNER_DISPLAY";
        } else if (actionFlag == ActionHandler.TYPE_CONTENTS) {
            subld = "CONTENTS_DISPLAY";
        } else if (actionFlag == ActionHandler.TYPE_RECOMMEND) {
            subld = "RECOMMEND_DISPLAY";
        } else if (actionFlag == ActionHandler.TYPE_AV_INFO) {
            subld = "AVINFOVIEW_DISPLAY";
        }

        logEnd("PARTNERSHIP", subld, appId, simOperatorInfo.getSimOperatorValue());
    }

    public int getCarrierId() {
        SimOperatorInfo simOperatorInfo = SimOperatorInfo.getInstance(context);
        return simOperatorInfo.getCarrierId();
    }

    /**
     * Replace payloads carry the same keys as install payloads, so they are logged through the
     * same reader.
     */
    public final void applyReplaceList(int actionFlag, String s) {
        applyDisplayList(actionFlag, s);
    }

    public final boolean matchesType(String ipStoreCode, int type) {
        ActionHandler actionHandler = ActionHandler.getInstance();
        return actionHandler.hasClickRecord(context, type, ipStoreCode);
    }

    /**
     * Same id format as logInstallWithStore, with the type's *_REPLACED label.
     */
    public final void logReplace(int actionFlag, String ipStoreCode, String clientStore, String installStore, int telCo, String appVer) {
        SimOperatorInfo simOperatorInfo = SimOperatorInfo.getInstance(context);

        String appId = ipStoreCode + "_" + simOperatorInfo.mapStoreCode(clientStore) + "_" + simOperatorInfo.mapStoreCode(installStore)
                + "_" + simOperatorInfo.carrierCodeOf(telCo) + "_" + appVer;

        String subld = "";
        if (actionFlag == ActionHandler.TYPE_ADLAYER) {
            subld = "ADLAYER_REPLACED";
        } else if (actionFlag == ActionHandler.TYPE_BANNER) {
            subld = "BANNER_REPLACED";
        } else if (actionFlag == ActionHandler.TYPE_CONTENTS) {
            subld = "CONTENTS_REPLACED";
        } else if (actionFlag == ActionHandler.TYPE_RECOMMEND) {
            subld = "RECOMMEND_REPLACED";
        } else if (actionFlag == ActionHandler.TYPE_AV_INFO) {
            subld = "AVINFOVIEW_REPLACED";
        }

        logEnd("PARTNERSHIP", subld, appId, simOperatorInfo.getSimOperatorValue());
    }

    /**
     * True when ActionHandler holds an install record for the package and type;
     * sendInstallOrReplace uses it to tell a replace from a first install.
     */
    public final boolean isCached(String ipStoreCodeIn, int actionFlagIn) {
        ActionHandler actionHandler = ActionHandler.getInstance();
        return actionHandler.hasInstallRecord(context, actionFlagIn, ipStoreCodeIn);
    }

    /**
     * Logs run analytics for resent run payloads; only entries whose runType is "charge" produce
     * an event (see logRun).
     */
    public final void applyRunList(String s) {
        if (s == null || s.equals("")) {
            return;
        }

        try {
            int idxOfString = s.indexOf("\"");
            int idxOfChar = s.indexOf("[");

            String _json = "";
            if ((idxOfChar == -1) || (idxOfChar > idxOfString)) {
                _json = "{\"List\":[" + s + "]}";
            } else {
                _json = "{\"List\":" + s + "}";
            }

            JSONObject json = new JSONObject(_json);
            JSONArray jsonArray = json.getJSONArray("List");

            for (int i = 0; i < jsonArray.length(); i++) {
                json = jsonArray.getJSONObject(i);

                String packageName = getStringOr(json, "packageName");
                String runType = getStringOr(json, "runType");
                int telCo = getIntOr(json, "telCo");
                String appVer = getStringOr(json, "appVer");
                logRun(packageName, telCo, runType, appVer);

                json.remove("packageName");
                json.remove("runType");
                json.remove("telCo");
                json.remove("appVer");
            }

            while (jsonArray.length() > 0) {
                jsonArray.remove(0);
            }

        } catch (JSONException e) {
            logError(tag, e);
        }
    }


    public final boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Only "charge" runs are logged, with the id package_carrier_version; "normal" runs produce
     * nothing.
     */
    public final void logRun(String ipStoreCode, int telCo, String runType, String appVer) {
        if (runType.equals("charge")) {
            SimOperatorInfo simOperatorInfo = SimOperatorInfo.getInstance(context);
            String appId = ipStoreCode + "_" + simOperatorInfo.carrierCodeOf(telCo) + "_" + appVer;
            logEnd("PARTNERSHIP", "PARTNERAPP_RUN", appId, simOperatorInfo.getSimOperatorValue());
        }
    }

    /**
     * On a new thread, restores the cache's sync time, install store and disabled ids from
     * storage, then loads the stored campaigns with listener notification before any network call.
     * For adlayer it then downloads images with messages, fetches new adlayer data into the
     * pending list through refreshTypeNoLoad, and refreshes contents and banner. syncType runs
     * last.
     */
    public final void refreshAdLayerFromCache(final int actionFlag, final boolean sendMessage) {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                ActionHandler actionHandler = ActionHandler.getInstance();
                ActionCache actionCache = ActionCache.getInstance();

                long timeStamp = actionHandler.getLastSyncTime(context, 0);
                String clientStore = getInstallStore();
                String ids = actionHandler.getStoredIds(context, actionFlag);
                actionHandler.setClientStore(context, clientStore);

                actionCache.setTimestamp(timeStamp);
                actionCache.setReferrer(clientStore);
                actionCache.setIds(actionFlag, splitIds(ids, ","));
                loadCampaigns(actionFlag, true);

                if (actionFlag == ActionHandler.TYPE_ADLAYER) {
                    downloadImages(actionFlag, true, false);
                    refreshTypeNoLoad(ActionHandler.TYPE_ADLAYER, sendMessage);
                    refreshType(ActionHandler.TYPE_CONTENTS, sendMessage, true);
                    refreshType(ActionHandler.TYPE_BANNER, sendMessage, true);
                }
                syncType(actionFlag);

            }
        });
        worker.start();
    }

    /**
     * Both synchronized methods only start threads and return. The method lock covers only the
     * thread starts; the resend threads themselves run one at a time.
     */
    public final synchronized void syncAll() {
        // TYPE_AV_INFO_VIEW is included so that saved av-info profile requests are resent along
        // with the event types.
        syncType(ActionHandler.TYPE_ADLAYER);
        syncType(ActionHandler.TYPE_BANNER);
        syncType(ActionHandler.TYPE_CONTENTS);
        syncType(ActionHandler.TYPE_RECOMMEND);
        syncType(ActionHandler.TYPE_AV_INFO_VIEW);
        syncType(ActionHandler.TYPE_AV_INFO);
    }

    /**
     * Rebuilds one type's cache list from ActionHandler's stored payload; for adlayer this is the
     * remote list. The list is cleared before parsing and again if parsing fails, so a failed
     * parse leaves it empty rather than half-filled. On success the list is filtered, and the list
     * flag is set by whether the filtered list is non-empty. Used ids are marked in both cases,
     * and with isPush the listener gets its per-type code even after a failed parse.
     */
    public final void loadCampaigns(int actionFlag, boolean isPush) {
        ActionHandler actionHandler = ActionHandler.getInstance();
        String json = actionHandler.getStoredPayload(context, actionFlag);
        ActionCache actionCache = ActionCache.getInstance();
        actionCache.clearList(actionFlag);
        if (!applyGroupList(json, actionFlag, false)) {
            actionCache.clearList(actionFlag);
        } else {

            actionCache.filterItems(context, actionFlag, isPush);


            if (actionFlag == ActionHandler.TYPE_ADLAYER) {
                if (actionCache.getRemoteItems() != null && !actionCache.getRemoteItems().isEmpty()) {
                    ActionHandler.getInstance().setListFlag(context, actionFlag, true);
                } else {
                    ActionHandler.getInstance().setListFlag(context, actionFlag, false);
                }
            } else if (actionFlag == ActionHandler.TYPE_BANNER) {
                if (actionCache.getLocalItems() != null && !actionCache.getLocalItems().isEmpty()) {
                    ActionHandler.getInstance().setListFlag(context, actionFlag, true);
                } else {
                    ActionHandler.getInstance().setListFlag(context, actionFlag, false);
                }
            } else if (actionFlag == ActionHandler.TYPE_CONTENTS) {
                if (actionCache.getStaticItems() != null && !actionCache.getStaticItems().isEmpty()) {
                    ActionHandler.getInstance().setListFlag(context, actionFlag, true);
                } else {
                    ActionHandler.getInstance().setListFlag(context, actionFlag, false);

                    // An empty contents list gets the self entry only while refreshType's
                    // fallbackEnabled is set.
                    if (fallbackEnabled) {
                        actionCache.addSelfEntry(context);
                    }

                }
            } else if (actionFlag == ActionHandler.TYPE_RECOMMEND) {
                if (actionCache.getFallbackItems() != null && !actionCache.getFallbackItems().isEmpty()) {
                    ActionHandler.getInstance().setListFlag(context, actionFlag, true);
                } else {
                    ActionHandler.getInstance().setListFlag(context, actionFlag, false);
                }
            } else if (actionFlag == ActionHandler.TYPE_AV_INFO) {
                if (actionCache.getQueuedItems() != null && !actionCache.getQueuedItems().isEmpty()) {
                    ActionHandler.getInstance().setListFlag(context, actionFlag, true);
                } else {
                    ActionHandler.getInstance().setListFlag(context, actionFlag, false);
                }
            }

        }

        actionCache.markUsedIds(actionFlag, false);
        // The codes sent are 35 for adlayer, 34 for banner after ActionHandler is told the banner
        // loaded, 37 with "0" for contents, 40 for recommend and 41 for av info.
        if (isPush) {
            if (actionFlag == ActionHandler.TYPE_ADLAYER) {
                ResultListener resultListener = listener;
                if (resultListener != null) {
                    resultListener.onResult(35, 0, "", "");
                }
            } else if (actionFlag == ActionHandler.TYPE_BANNER) {
                ActionHandler.getInstance().notifyBannerLoaded(context);
                ResultListener resultListener = listener;
                if (resultListener != null) {
                    resultListener.onResult(34, 0, "", "");
                }
            } else if (actionFlag == ActionHandler.TYPE_CONTENTS) {
                ResultListener resultListener = listener;
                if (resultListener != null) {
                    resultListener.onResult(37, 0, "0", "");
                }
            } else if (actionFlag == ActionHandler.TYPE_RECOMMEND) {
                ResultListener resultListener = listener;
                if (resultListener != null) {
                    resultListener.onResult(40, 0, "", "");
                }
            } else if (actionFlag == ActionHandler.TYPE_AV_INFO) {
                ResultListener resultListener = listener;
                if (resultListener != null) {
                    resultListener.onResult(41, 0, "", "");
                }
            }
        }

    }

    /**
     * Starts one resend thread for the type and returns. The thread resends saved clicks,
     * installs, replaces, runs and pageviews in that order, each with the current app id written
     * in. A saved entry is removed only after status 200, and then the analytics a first-time
     * success would have logged are logged. Entries that still fail stay for the next sync.
     */
    public final synchronized void syncType(final int actionFlag) {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (syncLock) {
                ActionHandler actionHandler = ActionHandler.getInstance();
                String appId = getAppId();

                // resend stored requests that failed earlier
                String[] clicks = actionHandler.getFailedClicks(context, actionFlag);
                if (clicks != null) {
                    for (String stored : clicks) {
                        // injectAppId returns the stored text unchanged when no app id is known
                        // yet.
                        String json = injectAppId(appId, stored);
                        String response = transport.sendClick(actionFlag, json);
                        if (applyStatusList(response) == codeOk) {
                            // Removal uses the stored text, not the injected one, so that it
                            // matches the saved entry.
                            actionHandler.removeFailedClick(context, actionFlag, stored);
                            applyInstallList(actionFlag, json);
                        }
                    }
                }

                String[] installs = actionHandler.getFailedInstalls(context, actionFlag);
                if (installs != null) {
                    for (String stored : installs) {
                        String json = injectAppId(appId, stored);
                        String response = transport.sendInstall(actionFlag, json);
                        if (applyStatusList(response) == codeOk) {
                            actionHandler.removeFailedInstall(context, actionFlag, stored);
                            applyDisplayList(actionFlag, json);
                        }
                    }
                }

                String[] replaces = actionHandler.getFailedReplaces(context, actionFlag);
                if (replaces != null) {
                    for (String stored : replaces) {
                        String json = injectAppId(appId, stored);
                        String response = transport.sendReplace(actionFlag, json);
                        if (applyStatusList(response) == codeOk) {
                            actionHandler.removeFailedReplace(context, actionFlag, stored);
                            applyReplaceList(actionFlag, json);
                        }
                    }
                }

                String[] runs = actionHandler.getFailedRuns(context, actionFlag);
                if (runs != null) {
                    for (String stored : runs) {
                        String json = injectAppId(appId, stored);
                        String response = transport.sendRun(actionFlag, json);
                        if (applyStatusList(response) == codeOk) {
                            actionHandler.removeFailedRun(context, actionFlag, stored);
                            applyRunList(json);
                        }
                    }
                }

                String[] pageviews = actionHandler.getFailedPageviews(context, actionFlag);
                if (pageviews != null) {
                    for (String stored : pageviews) {
                        String json = injectAppId(appId, stored);
                        String response = transport.sendPageview(actionFlag, json);
                        if (applyStatusList(response) == codeOk) {
                            actionHandler.removeFailedPageview(context, actionFlag, stored);
                            applyRunOrList(actionFlag, json);
                        }
                    }
                }

                // Saved av-info profile requests are resent only for TYPE_AV_INFO_VIEW. Here 300
                // also clears an entry, matching the statuses fetchAvInfoView accepts.
                if (actionFlag == ActionHandler.TYPE_AV_INFO_VIEW) {
                    String[] avInfos = actionHandler.getFailedAvInfos(context);
                    if (avInfos != null) {
                        for (String stored : avInfos) {
                            String json = injectAppId(appId, stored);
                            String response = transport.sendProfile(actionFlag, json);
                            int rc = applyStatusList(response);
                            if (rc == codeOk || rc == cachedCode) {
                                actionHandler.removeFailedAvInfo(context, stored);
                            }
                        }
                    }
                }
                }
            }
        });
        worker.start();
    }

    /**
     * Counterpart of loadCampaigns for the pending list. It parses the stored payload with
     * sendMessage true, so adlayer entries land in the pending list, and then sorts that list. On
     * success it updates the list flag only for TYPE_ADLAYER. Used ids are marked with true, and
     * no listener is told.
     */
    public final void loadCampaignsAlt(int actionFlag) {
        ActionHandler actionHandler = ActionHandler.getInstance();
        String json = actionHandler.getStoredPayload(context, actionFlag);
        ActionCache actionCache = ActionCache.getInstance();
        actionCache.clearPending(actionFlag);
        if (!applyGroupList(json, actionFlag, true)) {
            actionCache.clearPending(actionFlag);
        } else {

            actionCache.sortPending(context, actionFlag);

            if (actionFlag == ActionHandler.TYPE_ADLAYER) {
                if (actionCache.getPendingItems() != null && !actionCache.getPendingItems().isEmpty()) {
                    ActionHandler.getInstance().setListFlag(context, actionFlag, true);
                } else {
                    ActionHandler.getInstance().setListFlag(context, actionFlag, false);
                }
            }

        }

        actionCache.markUsedIds(actionFlag, true);
    }


    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    /**
     * Sets "appId" on every parsed entry and returns the text of the last one. For a single
     * object, which each builder below produces, this is that object with its appId replaced. An
     * empty app id or payload returns the input, and so does a JSON error.
     */
    public final String injectAppId(String appId, String json) {
        if (json == null || json.equals("")) {
            return json;
        }

        if (appId == null || appId.equals("")) {
            return json;
        }

        try {
            JSONObject json1 = null;

            int idxOfString = json.indexOf("\"");
            int idxOfChar = json.indexOf("[");

            String _json = "";
            if ((idxOfChar == -1) || (idxOfChar > idxOfString)) {
                _json = "{\"List\":[" + json + "]}";
            } else {
                _json = "{\"List\":" + json + "}";
            }

            json1 = new JSONObject(_json);
            JSONArray jsonArray = json1.getJSONArray("List");

            for (int i = 0; i < jsonArray.length(); i++) {
                json1 = jsonArray.getJSONObject(i);
                json1.put("appId", appId);
            }


            return json1.toString();

        } catch (JSONException e) {
            logError(tag, e);
        }

        return json;
    }

    /**
     * Records pixel width and height only in portrait; in landscape nothing is stored, and
     * ActionHandler and ActionCache keep what they held before. The same numbers go to
     * ActionCache.setScreenDensity, and applyProfileList reads resolveScreenDensity when parsing
     * image links.
     */
    public final void initScreenSize(Context context) {
        if (isPortrait(context)) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            int screenWidth = displayMetrics.widthPixels;
            int screenHeight = displayMetrics.heightPixels;

            ActionCache actionCache = ActionCache.getInstance();

            ActionHandler actionHandler = ActionHandler.getInstance();
            actionHandler.setScreenSize(context, screenWidth, screenHeight);
            actionCache.setScreenDensity(screenWidth, screenHeight);
        }
    }

    /**
     * Returns the default for null or "", and the trimmed text otherwise, so text of only spaces
     * becomes "" rather than the default.
     */
    public final String trimOrDefault(String s, String defaultValue) {
        if (s == null || s.equals("")) {
            return defaultValue;
        }

        return s.trim();
    }

    /**
     * Holds the values substituted into link templates: identity values set per group, and an
     * AdInfo carrying the current profile's id, package, product id and priority. One instance is
     * shared through AdManager.urlTemplate, so fills use the values of the last setIdentity and
     * setProfile calls.
     */
    public static class UrlTemplate {
        public AdInfo adInfo = new AdInfo();
        public String appId = "";
        public String adId = "";
        public String puId = "";
        /**
         * Carrier value used for ${telCo} until setIdentity first runs.
         */
        public int telCo = 999;
        public String groupId = "";
        public String groupType = "";

        /**
         * Replaces ten ${name} placeholders in a fixed order. Placeholders not in the list stay as
         * text, and null or empty input is returned unchanged. Example:
         * "g=${groupId}&p=${priority}" with group "contents" and priority 3 gives
         * "g=contents&p=3".
         */
        public String fillTemplate(String urlTemplate) {
            if (urlTemplate == null || urlTemplate.equals("")) {
                return urlTemplate;
            }

            String tmp = replaceText(urlTemplate, "${adId}", adId);
            tmp = replaceText(tmp, "${puId}", puId);
            tmp = replaceInt(tmp, "${telCo}", telCo);
            tmp = replaceText(tmp, "${appId}", appId);
            tmp = replaceText(tmp, "${groupId}", groupId);
            tmp = replaceText(tmp, "${groupType}", groupType);
            tmp = replaceInt(tmp, "${profileId}", adInfo.getProfileId());
            tmp = replaceText(tmp, "${packageName}", adInfo.getPackageName());
            tmp = replaceText(tmp, "${productId}", adInfo.getShortCode());
            tmp = replaceInt(tmp, "${priority}", adInfo.getPriority());

            return tmp;
        }

        public final String replaceInt(String text, String pattern, int value) {
            return replaceText(text, pattern, String.valueOf(value));
        }

        /**
         * Once the pattern is found, String.replace swaps every occurrence; text without the
         * pattern comes back unchanged.
         */
        public final String replaceText(String src, String oldPattern, String newPattern) {
            String tmp = src;
            int pos = 0;

            while (true) {
                pos = tmp.indexOf(oldPattern, pos);
                if (pos < 0) {
                    break;
                }
                pos += oldPattern.length();
                tmp = tmp.replace(oldPattern, newPattern);
            }

            return tmp;
        }

        public void setIdentity(String adId, String puId, int telCo, String appId, String groupId, String groupType) {
            this.adId = adId;
            this.puId = puId;
            this.telCo = telCo;
            this.appId = appId;
            this.groupId = groupId;
            this.groupType = groupType;
        }

        /**
         * Writes into the template's own AdInfo, not into any cached entry.
         */
        public void setProfile(int profileId, String packageName, String productId, int priority) {
            adInfo.setProfileId(profileId);
            adInfo.setPackageName(packageName);
            adInfo.setShortCode(productId);
            adInfo.setPriority(priority);
        }

    }

    //#region Payload builders

    public final String buildClickPayload(String appId, int profileId, long clientTm, String clientStore,
                                     int telCo, String productId, String packageName, String installFlag,
                                     String adId, String puId, String versionName) {
        // Each builder puts its fields into a fresh JSONObject and returns the text. A
        // JSONException is only logged, so the text keeps the fields put before it. The key
        // removals after toString do not change the returned text. The click payload's keys are
        // the ones applyInstallList reads back on resend.
        JSONObject obj = new JSONObject();
        try {
            obj.put("appId", appId);
            obj.put("profileId", profileId);
            obj.put("clientTm", clientTm);
            obj.put("clientStore", clientStore);
            obj.put("telCo", telCo);
            obj.put("productId", productId);
            obj.put("packageName", packageName);
            obj.put("installFlag", installFlag);
            obj.put("adId", adId);
            obj.put("puId", puId);
            obj.put("appVer", versionName);
        } catch (JSONException e) {
            logError(tag, e);
        }
        String json = obj.toString();
        obj.remove("appId"); obj.remove("profileId"); obj.remove("clientTm"); obj.remove("clientStore");
        obj.remove("telCo"); obj.remove("productId"); obj.remove("packageName"); obj.remove("installFlag");
        obj.remove("adId"); obj.remove("puId"); obj.remove("appVer");
        return json;
    }

    public final String buildInstallPayload(String appId, int profileId, long clientTm, String clientStore,
                                       String installStore, int telCo, String productId, String packageName,
                                       String adId, String puId, String versionName) {
        // applyDisplayList reads packageName, clientStore, installStore, telCo and appVer back
        // from this payload after a resend, for both installs and replaces.
        JSONObject obj = new JSONObject();
        try {
            obj.put("appId", appId);
            obj.put("profileId", profileId);
            obj.put("clientTm", clientTm);
            obj.put("clientStore", clientStore);
            obj.put("installStore", installStore);
            obj.put("telCo", telCo);
            obj.put("productId", productId);
            obj.put("packageName", packageName);
            obj.put("adId", adId);
            obj.put("puId", puId);
            obj.put("appVer", versionName);
        } catch (JSONException e) {
            logError(tag, e);
        }
        String json = obj.toString();
        obj.remove("appId"); obj.remove("profileId"); obj.remove("clientTm"); obj.remove("clientStore");
        obj.remove("installStore"); obj.remove("telCo"); obj.remove("productId"); obj.remove("packageName");
        obj.remove("adId"); obj.remove("puId"); obj.remove("appVer");
        return json;
    }

    public final String buildPageviewPayload(String appId, int profileId, long clientTm, int telCo,
                                        String packageName, String installFlag, String adId,
                                        String puId, String versionName) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("appId", appId);
            obj.put("clientTm", clientTm);
            obj.put("telCo", telCo);
            if (packageName == null) {
                // JSONObject.put with a null value removes the key, so a pageview without a
                // package has no profileId, installFlag or packageName keys. An empty package name
                // still takes the else branch.
                obj.put("profileId", null);
                obj.put("installFlag", null);
                obj.put("packageName", null);
            } else {
                obj.put("profileId", profileId);
                obj.put("installFlag", installFlag);
                obj.put("packageName", packageName);
            }
            obj.put("adId", adId);
            obj.put("puId", puId);
            obj.put("appVer", versionName);
        } catch (JSONException e) {
            logError(tag, e);
        }
        String json = obj.toString();
        obj.remove("appId"); obj.remove("clientTm"); obj.remove("telCo"); obj.remove("profileId");
        obj.remove("installFlag"); obj.remove("packageName"); obj.remove("adId"); obj.remove("puId");
        obj.remove("appVer");
        return json;
    }

    /**
     * Body of the profile request sent by the refresh methods and fetchAvInfoView. version is the
     * stored count, or 1 for avInfoView.
     */
    public final String buildProfilePayload(String groupId, int version, String appId, long clientTm,
                                       int telCo, boolean pageview, String adId, String puId) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("groupId", groupId);
            obj.put("version", version);
            obj.put("appId", appId);
            obj.put("clientTm", clientTm);
            obj.put("telCo", telCo);
            obj.put("pageview", pageview);
            obj.put("adId", adId);
            obj.put("puId", puId);
        } catch (JSONException e) {
            logError(tag, e);
        }
        String json = obj.toString();
        obj.remove("groupId"); obj.remove("version"); obj.remove("appId"); obj.remove("clientTm");
        obj.remove("telCo"); obj.remove("pageview"); obj.remove("adId"); obj.remove("puId");
        return json;
    }

    public final String buildRunPayload(String appId, int profileId, long clientTm, String clientStore,
                                   String installStore, int telCo, String productId, String packageName,
                                   String runType, String adId, String puId, String versionName) {
        // runType is "charge" or "normal", as chosen in sendRunForPackage. applyRunList reads
        // packageName, runType, telCo and appVer back from this payload after a resend.
        JSONObject obj = new JSONObject();
        try {
            obj.put("appId", appId);
            obj.put("profileId", profileId);
            obj.put("clientTm", clientTm);
            obj.put("clientStore", clientStore);
            obj.put("installStore", installStore);
            obj.put("telCo", telCo);
            obj.put("productId", productId);
            obj.put("packageName", packageName);
            obj.put("runType", runType);
            obj.put("adId", adId);
            obj.put("puId", puId);
            obj.put("appVer", versionName);
        } catch (JSONException e) {
            logError(tag, e);
        }
        String json = obj.toString();
        obj.remove("appId"); obj.remove("profileId"); obj.remove("clientTm"); obj.remove("clientStore");
        obj.remove("installStore"); obj.remove("telCo"); obj.remove("productId"); obj.remove("packageName");
        obj.remove("runType"); obj.remove("adId"); obj.remove("puId"); obj.remove("appVer");
        return json;
    }

    //#endregion
}
