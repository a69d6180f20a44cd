/*
 * Builds diagnostic and fault reports about the host app and hands them to the engine SDK. Rule
 * reports and spoofing reports go through SDKManager.submitDiagnostic with extra codes 1025 and
 * 1026. Each carries a semicolon-joined string of package name, version code, device model and a
 * payload. Spoofing reports turn stored app ids into threat names through getThreatNames and
 * DataAccessFacade. Engine fault reports go through AHLOHAClient.sendStatistics, whose callback
 * logs the returned code with logAppCode. sendReport is a fixed-client shortcut into
 * sendEngineReport.
 */
package com.igaworks.dfinery.internal.logging;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.telsarix.database.entity.SpoofingData;
import com.telsarix.database.entity.ThreatAppData;
import com.telsarix.enginesdk.AHLOHAClient;
import com.telsarix.enginesdk.DiagnosticOptions;
import com.telsarix.enginesdk.FaultReport;
import com.telsarix.enginesdk.SDKManager;
import com.telsarix.v3mobileplus.interoperation.ClientData;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import kotlin.collections.CollectionsKt;
import com.igaworks.dfinery.internal.config.MplConfig;
import com.igaworks.dfinery.internal.storage.DataAccessFacade;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.List;

public final class TelsarixEngineReporter {
    /**
     * Callback target for sendStatistics. It logs the code under the AVMPL tag with an APP1053
     * prefix.
     */
    public static final void logAppCode(int appCode) {
        Logger2.info("AVMPL", "APP1053 - " + appCode);
    }

    /**
     * Turns a slash-separated id list into names, each followed by a semicolon. For example,
     * "12/40" with only id 12 known gives that app's name plus ";". Unknown ids are skipped, and a
     * null or empty input returns "".
     */
    public final String getThreatNames(String appIds) {
        List appIdList;
        StringBuilder strThreatNames = new StringBuilder();
        if (appIds == null || appIds.length() == 0) {
            return "";
        }
        // A Kotlin split with limit 0 keeps empty pieces, so "12//40" yields an empty segment and
        // Long.parseLong throws NumberFormatException. Any non-numeric piece fails the same way.
        appIdList = StringsKt.split(appIds, new String[]{"/"}, false, 0);
        DataAccessFacade dataAccessFacade = new DataAccessFacade();

        for (Object item : appIdList) {
            long appId = Long.parseLong((String) item);
            ThreatAppData vo = dataAccessFacade.getThreatAppById(appId);
            if (vo != null) {
                strThreatNames.append(vo.getName());
                strThreatNames.append(";");
            }
        }

        return strThreatNames.toString();
    }

    /**
     * Rule ids become the log tag as a comma list with a trailing comma, so [3, 7] gives "3,7,".
     * The extra type is 1 only when the action is exactly "risk". Any other action, including
     * null, gives 2.
     */
    public final void sendRuleReport(Context ctx, ArrayList ruleId, String action, ClientData clientData) {
        int extraType = 1;
        StringBuilder builder = new StringBuilder();

        for (Object item : ruleId) {
            builder.append(((Number) item).intValue()).append(",");
        }

        String builderString = builder.toString();
        // serializeNulls writes null ClientData fields as explicit JSON nulls instead of leaving
        // them out, so every field appears in the payload.
        Gson gson = new GsonBuilder().serializeNulls().create();
        String clientDataJson = gson.toJson(clientData);
        PackageInfo packageInfo;
        String extraInfo = "";

        // If the lookup of the app's own package fails, extraInfo stays empty and the report is
        // still submitted.
        try {
            packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            String versionCode = String.valueOf(packageInfo.versionCode);
            extraInfo = ctx.getPackageName() + ";" + versionCode + ";" + Build.MODEL + ";" + clientDataJson;
        } catch (PackageManager.NameNotFoundException e) {

        }

        if (!"risk".equals(action)) {
            extraType = 2;
        }

        DiagnosticOptions options = new DiagnosticOptions.Builder()
                .setExtraCode(1025)
                .setExtraType(extraType)
                .setExtraInfo(extraInfo)
                .setLogTag(builderString)
                .build();

        SDKManager.getInstance().submitDiagnostic(options);
    }

    /**
     * Submits one 1026 diagnostic per stored record, each stamped with that record's detection
     * type and time. Any exception silently stops the remaining submissions, while records already
     * submitted stay sent.
     */
    public final void sendSpoofingReports(Context context, String req) {
        try {
            DataAccessFacade dataAccessFacade = new DataAccessFacade();
            List threatList = dataAccessFacade.getAllThreatAppRecords();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String versionCode = String.valueOf(packageInfo.versionCode);
            String model = Build.MODEL;
            String builder = context.getPackageName() + ";" + versionCode + ";" + model + ";" + req;

            for (Object threatItem : threatList) {
                SpoofingData threatData = (SpoofingData) threatItem;

                DiagnosticOptions options = (new DiagnosticOptions.Builder())
                        .setExtraCode(1026)
                        .setExtraType(threatData.getDetectType())
                        .setExtraInfo(builder)
                        .setLogTag(threatData.getAppId() != null ? getThreatNames(String.valueOf(threatData.getAppId())) : "")
                        .setTimestamp(threatData.getDetectTime())
                        .build();
                SDKManager.getInstance().submitDiagnostic(options);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Delegates to sendEngineReport with the host product's package name as the client field.
     */
    public final void sendReport(Context ctx, int result, int appCode, String param) {
        sendEngineReport(
                ctx,
                result,
                appCode,
                param,
                "com.telsarix.v3mobileplus"
        );
    }

    public final void sendEngineReport(Context ctx, int result, int appCode, String param, String client) {
        try {
            PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            String model = Build.MODEL;

            String r;
            // Quotes and slashes are removed from param, and the result is cut to 150 characters.
            // For example, a 200-character param keeps its first 150. The description then reads
            // model;param;client.
            if (param.length() > 0) {
                r = StringsKt.replace(param, "\"", "", false);
                r = StringsKt.replace(r, "/", "", false);
                if (r.length() >= 150) {
                    String substring = r.substring(0, 150);
                    r = substring;
                }
            } else {
                r = param;
            }

            String msg = model + ";" + r + ";" + client;
            String versionName = packageInfo.versionName;
            List component;

            // versionName is split on dots and its first four parts are parsed as platform info.
            // It therefore needs at least four numeric parts: "1.2.3" throws
            // IndexOutOfBoundsException, and a part such as "3-beta" throws NumberFormatException.
            // A null or empty versionName becomes 0.0.0.0.
            if (versionName != null && versionName.length() != 0) {
                component = StringsKt.split(versionName, new String[]{"."}, false, 0);
            } else {
                component = CollectionsKt.listOf(new String[]{"0", "0", "0", "0"});
            }

            int storedAuthMode = MplConfig.getInstance().getAuthMode(ctx);
            String authKey;
            // Stored auth mode 1 uses the license key with its dashes removed. Any other mode uses
            // the auth key unchanged.
            if (storedAuthMode == 1) {
                authKey = "LICENSE-KEY-PLACEHOLDER";
                authKey = StringsKt.replace(authKey, "-", "", false);
            } else {
                authKey = "AUTH-KEY-PLACEHOLDER";
            }

            FaultReport faultReport = new FaultReport.FaultReportBuilder()
                    .setErrorCode(result)
                    .setDescription(msg)
                    .setErrorCodeExtension(appCode)
                    .setExtraInfo(authKey)
                    .setProductCode(50331788)
                    .setPlatformInfo(
                            Integer.parseInt((String) component.get(0)),
                            Integer.parseInt((String) component.get(1)),
                            Integer.parseInt((String) component.get(2)),
                            Integer.parseInt((String) component.get(3)))
                    .build();

            // Errors from sendStatistics are swallowed, so a delivery failure never reaches the
            // caller. Errors raised earlier, while building the report, go to the outer catch.
            try {
                AHLOHAClient.sendStatistics(faultReport, code -> logAppCode(code));
            } catch (Exception e) {

            }
        } catch (Throwable thrown) {
            // The throw keyword here only satisfies the compiler. rethrowUnchecked throws first,
            // so callers see the original exception type, such as NameNotFoundException or
            // NumberFormatException.
            throw rethrowUnchecked(thrown);
        }
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown unchanged
        // whatever its type.
        throw (T) thrown;
    }
}
