/*
 * Connects JavaScript in the message web view to native code. invoke decodes a message from the
 * page and, based on its method name, shows the host, closes it, or handles a click. A click can
 * send an explicit broadcast to a receiver in this app, mark a campaign as hidden, open a web or
 * deep link, send a click event, and close the message. When the event is sent,
 * InAppMessageClickCallback applies the close decision later through handleMessageClose; otherwise
 * the decision is applied at once.
 */
package com.igaworks.dfinery.internal.inappmessage;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import com.igaworks.dfinery.Dfinery;
import com.igaworks.dfinery.internal.common.ObjectUtils;
import com.igaworks.dfinery.internal.property2.ContextBuilder;
import com.igaworks.dfinery.internal.provider2.DeviceInfo2;
import com.igaworks.dfinery.internal.provider2.IdentityManager;
import com.igaworks.dfinery.internal.inappmessage2.InAppMessageDao;
import com.igaworks.dfinery.internal.inappmessage3.DefaultDfineryInAppMessage;
import com.igaworks.dfinery.internal.inappmessage4.InAppMessageHost;
import com.igaworks.dfinery.internal.job.JobScheduler;
import com.igaworks.dfinery.internal.json.SafeJsonObject;
import com.igaworks.dfinery.internal.preference.Preferences;
import com.igaworks.dfinery.internal.campaign.CampaignRepository;
import com.igaworks.dfinery.internal.request.CrmEventRequest;
import com.igaworks.dfinery.internal.support.logger.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public final class InAppMessageWebViewInterface {

    private final InAppMessageDao campaignRepository;
    private final JobScheduler clientContext;
    private final DeviceInfo2 deviceInfo;
    private final Preferences localStore;
    private final Logger logger;
    private final Context context;
    private final CampaignRepository requestFactory;
    private final InAppMessageHost viewWrapper;
    /**
     * Message shown by the host, captured once in the constructor. Every click event and broadcast
     * uses its campaign id.
     */
    private final DefaultDfineryInAppMessage campaignInfo;
    private final IdentityManager sessionInfo;

    public InAppMessageWebViewInterface(
            Context context,
            JobScheduler clientContext,
            CampaignRepository requestFactory,
            IdentityManager sessionInfo,
            DeviceInfo2 deviceInfo,
            Preferences localStore,
            InAppMessageDao campaignRepository,
            InAppMessageHost viewWrapper
    ) {
        this.context = context;
        this.clientContext = clientContext;
        this.requestFactory = requestFactory;
        this.sessionInfo = sessionInfo;
        this.deviceInfo = deviceInfo;
        this.localStore = localStore;
        this.campaignRepository = campaignRepository;
        this.viewWrapper = viewWrapper;
        this.campaignInfo = viewWrapper.getMessage();
        this.logger = Dfinery.getInstance().getLogger();
    }

    final Logger getLogger() {
        return this.logger;
    }

    /**
     * Closing takes precedence over leaving the screen. If both flags are false, the message stays
     * shown. Both calls pass a reason string, with false for a closed message and true for leaving
     * the screen.
     */
    final void handleMessageClose(boolean messageClosed, boolean userLeftScreen) {
        if (messageClosed) {
            this.viewWrapper.closeWithReason("message_closed is true.", false);
        } else if (userLeftScreen) {
            this.viewWrapper.closeWithReason("User leaves the screen.", true);
        }
    }

    /**
     * Reads the click payload, runs the action for its action_type, sends a click event unless it
     * is suppressed, and starts any link intent last. Worked example: a DeepLink to an activity in
     * this app with message_closed absent keeps userLeftScreen true and messageClosed true, so the
     * message closes with "message_closed is true." before the activity starts.
     */
    private void handleClick(SafeJsonObject payload) {
        String locationId = payload.optString("location_id");
        String deepLink = payload.optString("android_deep_link");
        String locationType = payload.optString("location_type");
        String weblink = payload.optString("web_link");
        String buttonType = payload.optString("action_type");
        // If the payload omits message_closed, it defaults to true, so a click closes the message
        // unless the page says otherwise.
        boolean messageClosed = payload.optBoolean("message_closed", true);
        boolean userLeftScreen = false;
        Intent intent = null;


        // Any non-empty action type first assumes the user leaves the screen. Every case except
        // WebLink, and DeepLink when an activity in this app matches, resets this to false.
        if (ObjectUtils.isNotEmpty(buttonType)) {
            userLeftScreen = true;

            switch (buttonType) {
                case "WebLink":
                    // The broadcast goes out before the link is checked, so receivers are told
                    // about the click even when the link is empty and the method returns early.
                    sendClickBroadcast(locationId, locationType, buttonType, weblink, messageClosed);

                    if (ObjectUtils.isEmpty(weblink)) {
                        this.logger.w("InAppMessageWebViewInterface", "weblink is null or empty", false);
                        return;
                    }

                    // A web link is opened through whichever app handles ACTION_VIEW; it is not
                    // limited to this app's package.
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(weblink));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    break;
                // A deep link is only opened by an activity in this app's own package. If no such
                // activity exists, the intent is dropped and the message stays on screen.
                case "DeepLink":

                    sendClickBroadcast(locationId, locationType, buttonType, deepLink, messageClosed);

                    if (ObjectUtils.isEmpty(deepLink)) {
                        this.logger.w("InAppMessageWebViewInterface", "deeplink is null or empty", false);
                        return;
                    }

                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse(deepLink));

                    List<ResolveInfo> list;
                    boolean declaredActivity = false;

                    // API 33 adds the ResolveInfoFlags overload; older versions use the int flags
                    // form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        list = context.getPackageManager().queryIntentActivities(intent, PackageManager.ResolveInfoFlags.of(0));
                    } else {
                        list = context.getPackageManager().queryIntentActivities(intent, 0);
                    }

                    if (list.isEmpty() == false) {
                        for (ResolveInfo info : list) {
                            if (info.activityInfo.packageName.equals(this.context.getPackageName())) {
                                Dfinery.getInstance().getLogger().d("InAppMessageWebViewInterface", "Setting deep link intent package to " + info.activityInfo.packageName, false);
                                intent.setPackage(info.activityInfo.packageName);
                                intent.setComponent(new ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name));
                                declaredActivity = true;
                                break;
                            }
                        }
                    }

                    if (declaredActivity == false) {
                        this.logger.d("InAppMessageWebViewInterface", "can't find activity. deeplink: " + deepLink, false);
                        intent = null;
                        userLeftScreen = false;
                    }
                    break;
                case "HideToday":
                    sendClickBroadcast(locationId, locationType, buttonType, weblink, messageClosed);
                    // Each hide option records an unavailable date for the current campaign,
                    // together with a fixed value that depends on the option, and leaves the close
                    // decision to message_closed.
                    this.campaignRepository.registerUnavailableDate(this.campaignInfo.getCampaignId(), 0);
                    userLeftScreen = false;
                    break;
                case "Hide3days":
                    sendClickBroadcast(locationId, locationType, buttonType, weblink, messageClosed);
                    this.campaignRepository.registerUnavailableDate(this.campaignInfo.getCampaignId(), 2);
                    userLeftScreen = false;
                    break;
                case "Hide7days":
                    sendClickBroadcast(locationId, locationType, buttonType, weblink, messageClosed);
                    this.campaignRepository.registerUnavailableDate(this.campaignInfo.getCampaignId(), 6);
                    userLeftScreen = false;
                    break;
                case "HideForever":
                    sendClickBroadcast(locationId, locationType, buttonType, weblink, messageClosed);
                    this.campaignRepository.registerUnavailableDate(this.campaignInfo.getCampaignId(), -1);
                    userLeftScreen = false;
                    break;
                case "Close":
                    sendClickBroadcast(locationId, locationType, buttonType, weblink, messageClosed);
                    // Close forces the message to close even if the payload set message_closed to
                    // false.
                    messageClosed = true;
                    userLeftScreen = false;
                    break;
                // An unknown action type sends no broadcast and does not leave the screen.
                default:
                    userLeftScreen = false;
                    break;
            }
        }

        // Test messages and clicks without a location id send no event. In that case the close
        // decision is applied right here rather than in the callback.
        boolean sendEvent = true;
        if (this.campaignInfo.isTestMessageFlag()) {
            this.logger.v("InAppMessageWebViewInterface", "This in-app message is for testing purposes only, so no events are sent.", false);
            sendEvent = false;
        }

        if (ObjectUtils.isEmpty(locationId)) {
            this.logger.v("InAppMessageWebViewInterface", "locationId is null or empty", false);
            sendEvent = false;
        }

        // The close is deferred until this request finishes; InAppMessageClickCallback then calls
        // handleMessageClose with the flags computed above.
        if (sendEvent) {
            this.requestFactory.createRequest(this.clientContext).send(
                    new CrmEventRequest(
                            7,
                            5,
                            this.campaignInfo.getCampaignId(),
                            locationId,
                            null,
                            locationType,
                            this.sessionInfo.buildIdentityJson(),
                            this.localStore,
                            new ContextBuilder(this.localStore, this.deviceInfo).build()
                    ),
                    new InAppMessageClickCallback(this, messageClosed, userLeftScreen)
            );
        } else {
            // This mirrors handleMessageClose for the path where no request is sent.
            if (messageClosed) {
                this.viewWrapper.closeWithReason("message_closed is true.", false);
            } else if (userLeftScreen) {
                this.viewWrapper.closeWithReason("User leaves the screen.", true);
            }
        }

        // The link activity starts after the event or close has been set in motion, whether or not
        // an event was sent. A failure to start it, such as no activity for a web link, is only
        // logged.
        if (ObjectUtils.isNotNull(intent)) {
            try {
                this.context.startActivity(intent);
            } catch (Exception e) {
                this.logger.w("InAppMessageWebViewInterface", e, false);
            }
        }
    }

    /**
     * Sends an explicit broadcast, with the click details as extras, only to the first receiver
     * for this action that belongs to this app. declarePermission turns true once that broadcast
     * has been sent. If no receiver matches, only a log line is written.
     */
    private void sendClickBroadcast(String locationId, String locationType, String buttonType, String linkUrl, boolean closed) {

        List<ResolveInfo> list;

        Intent intent = new Intent("com.igaworks.dfinery.inappmessage.CLICKED");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            list = context.getPackageManager().queryBroadcastReceivers(intent, PackageManager.ResolveInfoFlags.of(0));
        } else {
            list = context.getPackageManager().queryBroadcastReceivers(intent, 0);
        }

        boolean declarePermission = false;
        if (list.isEmpty() == false) {
            for (ResolveInfo info : list) {
                if (info.activityInfo.packageName.equals(this.context.getPackageName())) {
                    Dfinery.getInstance().getLogger().d("InAppMessageWebViewInterface", "Setting receiver intent package to " + info.activityInfo.packageName, false);
                    intent.setPackage(info.activityInfo.packageName);
                    intent.setComponent(new ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name));

                    intent.putExtra("com.igaworks.dfinery.inappmessage.extra.CAMPAIGN_ID", this.campaignInfo.getCampaignId());
                    intent.putExtra("com.igaworks.dfinery.inappmessage.extra.LOCATION_ID", locationId);
                    intent.putExtra("com.igaworks.dfinery.inappmessage.extra.LOCATION_TYPE", locationType);
                    intent.putExtra("com.igaworks.dfinery.inappmessage.extra.CLICK_ACTION_TYPE", buttonType);
                    intent.putExtra("com.igaworks.dfinery.inappmessage.extra.IS_MESSAGE_CLOSED", closed);
                    intent.putExtra("com.igaworks.dfinery.inappmessage.extra.CLICK_ACTION_URL", linkUrl);
                    context.sendBroadcast(intent);

                    declarePermission = true;
                    break;
                }
            }
        }

        if (declarePermission == false) {
            this.logger.d("InAppMessageWebViewInterface", "can't find receiver. ", true);
        }
    }

    /**
     * Called by page JavaScript on a WebView background thread. The message is Base64-decoded,
     * turned into a string with the platform's default charset, URL-decoded as UTF-8, and then
     * parsed as JSON. Either decoding failure logs the raw message and returns.
     */
    @JavascriptInterface
    public void invoke(String message) {
        byte[] decoded;
        String decodedMessage;

        try {
            decoded = Base64.decode(message, Base64.NO_PADDING);
        } catch (IllegalArgumentException e) {
            Dfinery.getInstance().getLogger().i("InAppMessageWebViewInterface", "invoke() decoding failed. message: " + message, true);
            return;
        }

        try {
            decodedMessage = URLDecoder.decode(new String(decoded), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Dfinery.getInstance().getLogger().i("InAppMessageWebViewInterface", "invoke() url decoding failed. message: " + message, true);
            return;
        }

        message = new String(decodedMessage);

        this.logger.i("InAppMessageWebViewInterface", "invoke() message: " + message, true);

        // This check runs after decoding, so a null host still gets the decoded message logged
        // before the method returns.
        if (ObjectUtils.isNull(this.viewWrapper)) {
            this.logger.w("InAppMessageWebViewInterface", "inAppMessageViewWrapper is null", true);
            return;
        }

        try {
            SafeJsonObject jsonObject = new SafeJsonObject(message);
            // A message without method_name, or with an unknown method name, is ignored.
            if (jsonObject.has("method_name")) {
                String methodName = jsonObject.optString("method_name", "");
                switch (methodName) {
                    case "loadComplete":
                        this.viewWrapper.show();
                        break;
                    case "loadFail":
                        this.viewWrapper.closeWithReason("loadFail", false);
                        break;
                    case "onClick":
                        // handleClick receives the whole decoded object, so click fields such as
                        // action_type and location_id sit beside method_name at the top level.
                        this.handleClick(jsonObject);
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            this.logger.w("InAppMessageWebViewInterface", e, false);
        }
    }

}
