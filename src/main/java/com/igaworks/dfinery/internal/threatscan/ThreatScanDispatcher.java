/*
 * Routes the outcome of a threat-app scan. dispatchThreatScan switches on the internal scan type
 * to refresh the threat-app list, report spoofing, or hand the result to dispatchScanResult.
 * dispatchScanResult serializes the ThreatInfoItem to JSON with Gson, stores it on the request and
 * sends it on; the send route depends on whether the request is a ThreatAppScanForWeb or a
 * ThreatScanInfoForApp. The scan state that both methods clear lives in ThreatAppScanController.
 */
package com.igaworks.dfinery.internal.threatscan;

import android.content.Context;

import androidx.annotation.NonNull;

import com.telsarix.v3mobileplus.interfaces.AppInterfaceService;
import com.telsarix.v3mobileplus.interfaces.InternalAppInterfaceService;
import com.telsarix.v3mobileplus.interoperation.rootchecker.ScanResultSendController;
import com.telsarix.v3mobileplus.interoperation.threatappscan.ThreatAppScanController;
import com.telsarix.v3mobileplus.interoperation.threatappscan.ThreatAppScanType;
import com.telsarix.v3mobileplus.interoperation.threatappscan.ThreatScanInternalType;
import com.telsarix.v3mobileplus.spoofing.SpoofingManager;
import com.telsarix.v3mobileplus.spoofing.item.ThreatInfoItem;
import com.telsarix.v3mobileplus.threatapp.ThreatAppManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.igaworks.dfinery.internal.binding.BindingManager;
import kotlin.jvm.internal.Intrinsics;

import kotlin.NoWhenBranchMatchedException;

public final class ThreatScanDispatcher {
    public final void dispatchThreatScan(@NonNull Context context,
                                         @NonNull ThreatScanInfo threatScanInfo,
                                         @NonNull ThreatInfoItem threatInfoItem,
                                         @NonNull ThreatScanInternalType type) {
        // Every branch that completes normally ends with ThreatAppScanController resetScanState(context),
        // either directly or in the finally block of dispatchScanResult.
        switch (type) {
            case THREAT_SCAN_LIST:
                // list 업데이트
                ThreatAppManager.INSTANCE.updateFromThreatInfo(context, threatInfoItem);
                ThreatAppScanController.Companion.resetScanState(context);
                break;
            case THREAT_SCAN_SPOOFING:
                // 위변조 확인
                SpoofingManager.getInstance().reportSpoofing(context, ThreatAppScanController.Companion.getThreatAppIdx());
                ThreatAppScanController.Companion.resetScanState(context);
                break;
            case NONE:
                // Intrinsics.areEqual is null-safe, so a null client type goes to
                // dispatchScanResult instead of throwing.
                if (Intrinsics.areEqual(ThreatAppScanController.Companion.getClientType(threatScanInfo), "tsc")) {
                    // "tsc" 인 경우 서버로 멀웨어 스캔 결과를 전송하지 않는다.
                    ThreatAppScanController.Companion.resetScanState(context);
                } else {
                    // 스캔 결과 전송
                    dispatchScanResult(context, threatScanInfo, threatInfoItem);
                }
                break;
            default:
                // Any ThreatScanInternalType constant other than the three above throws here. A
                // null type fails before this point, because switching on a null enum throws a
                // NullPointerException.
                throw new NoWhenBranchMatchedException();
        }

    }

    /**
     * Only web and app requests are handled; any other ThreatScanInfo type does nothing, and the scan
     * state is not reset for it.
     */
    public final void dispatchScanResult(Context context, ThreatScanInfo threatScanInfo, ThreatInfoItem threatInfoItem) {
        if (threatScanInfo instanceof ThreatAppScanForWeb) {
            try {
                BindingManager bindingManager = BindingManager.getInstance();
                // When the binding cache has no entries, nothing is serialized or sent, but the
                // finally block still resets the scan state.
                if (bindingManager.hasCachedEntries()) {
                    ThreatAppScanType threatScanType = ((ThreatAppScanForWeb) threatScanInfo).getThreatScanType();
                    Gson gson;
                    // THREAT_APP_SCAN serializes only the fields marked @Expose, while the other
                    // two listed types serialize every field. Any unlisted constant or a null type
                    // throws, and the catch below swallows that exception.
                    switch (threatScanType) {
                        case THREAT_APP_SCAN:
                            gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                            break;
                        case THREAT_APP_SCAN_WITH_INFO:
                        case THREAT_APP_SCAN_PERMISSION:
                            gson = new Gson();
                            break;
                        default:
                            throw new NoWhenBranchMatchedException();
                    }
                    String resultResponseToJson = gson.toJson(threatInfoItem);
                    ((ThreatAppScanForWeb) threatScanInfo).setThreatAppScanResult(resultResponseToJson);
                    // The JSON is stored into the request before the send call, so
                    // ScanResultSendController receives the object with the result already filled
                    // in.
                    ScanResultSendController sendController = new ScanResultSendController();
                    sendController.sendThreatAppDataToServer(context, ((ThreatAppScanForWeb) threatScanInfo));
                }
            } catch (Exception e) {
                // ignored
            } finally {
                // Runs whether the send succeeded, threw or was skipped, so a failed send still
                // leaves the scan state reset.
                ThreatAppScanController.Companion.resetScanState(context);
            }
        } else if (threatScanInfo instanceof ThreatScanInfoForApp) {
            try {
                Gson gson;
                // Unlike the web branch, any type other than THREAT_APP_SCAN, including null, uses
                // full serialization instead of throwing.
                if (((ThreatScanInfoForApp) threatScanInfo).getThreatScanType() == ThreatAppScanType.THREAT_APP_SCAN) {
                    gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                } else {
                    gson = new Gson();
                }
                String resultResponseToJson = gson.toJson(threatInfoItem);
                ((ThreatScanInfoForApp) threatScanInfo).setThreatAppScanResult(resultResponseToJson);
                // The ThreatInfoItem is serialized three times with the same Gson: once for the
                // stored result, and once each for sendResult and broadcastMessage. Both calls are
                // addressed by the request's customer key.
                AppInterfaceService.sendResult(((ThreatScanInfoForApp) threatScanInfo).getCustomerKey(), gson.toJson(threatInfoItem));
                InternalAppInterfaceService.broadcastMessage(((ThreatScanInfoForApp) threatScanInfo).getCustomerKey(), gson.toJson(threatInfoItem));
            } catch (Exception e) {
                // ignored
            } finally {
                ThreatAppScanController.Companion.resetScanState(context);
            }
        }
    }
}
