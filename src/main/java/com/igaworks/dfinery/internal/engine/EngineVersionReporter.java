/*
 * Provides a shared instance that checks network availability and saves version strings from an
 * antivirus engine SDK into preferences. Both methods swallow exceptions: the network check
 * returns false, and the version report logs the error and stores nothing further.
 */
package com.igaworks.dfinery.internal.engine;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.telsarix.enginesdk.SDKManager;
import com.telsarix.v3mobileplus.mainwebview.V3MPApplication;
import com.igaworks.dfinery.internal.logging.Logger2;
import com.igaworks.dfinery.internal.logging.PreferenceStore;

import java.util.Objects;

/**
 * 엔진 버전과 SDK 버전 등록
 */
public class EngineVersionReporter {

    /**
     * Log tag used when reportEngineVersions catches an exception.
     */
    public static final String TAG = "b";

    public EngineVersionReporter() {

    }


    public static EngineVersionReporter getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * INSTANCE is built once, when the JVM first initializes this holder; the public constructor
     * still allows separate instances.
     */
    public abstract static class InstanceHolder {
        public static final EngineVersionReporter INSTANCE = new EngineVersionReporter();

        public static EngineVersionReporter getInstance() {
            return INSTANCE;
        }
    }

    /**
     * 네트워크 사용 가능 여부를 확인 하는 메소드
     *
     * @param context - context
     * @return boolean - 불린 타입으로 결과를 리턴함(true, false)
     */
    public boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            // A missing connectivity service throws here, and the catch below turns it into false.
            Objects.requireNonNull(cm);
            NetworkInfo nwInfo = cm.getActiveNetworkInfo();

            if (nwInfo != null && nwInfo.getState() != null && nwInfo.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                if (nwInfo.getDetailedState() != null &&
                        nwInfo.getDetailedState().equals(NetworkInfo.DetailedState.BLOCKED)) {
                    // DISCONNECTED 이면서 BLOCKED 인 경우 사용 불가로 판단
                    return false;
                }
            }

            // With no active network the result is false; otherwise it follows isConnected.
            return nwInfo != null && nwInfo.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 엔진 버전과 SDK 버전을 등록하기
     */
    public void reportEngineVersions() {
        try {
            // A null application instance throws here and lands in the catch, so nothing is
            // stored.
            Context context = V3MPApplication.getInstance().getApplicationContext();
            SDKManager sdkManager = com.telsarix.enginesdk.SDKManager.getInstance();
            // Nothing is written unless both the SDK manager and its AV engine are present.
            if (sdkManager != null) {
                com.telsarix.enginesdk.AntiVirus agent = (com.telsarix.enginesdk.AntiVirus) sdkManager.getEngine(SDKManager.ENGINE_AV);
                if (agent != null) {
                    String engineVersion = agent.getSignatureVersion();
                    //엔진 버전 저장
                    new PreferenceStore().putString(context, "engineversion", engineVersion);
                    //AV 스마트 엔진 버전 저장
                    String avSmartEngineVersion = agent.getEngineVersion();
                    new PreferenceStore().putString(context, "avsmartengineversion", avSmartEngineVersion);
                    //엔진 SDK 버전 저장
                    String mobile_engineSDK_Version = SDKManager.getInstance().getEngineVersions().get("libEngineManager.so");
                    // The map lookup gives null when that library name is absent, and that value
                    // is passed on unchanged.
                    new PreferenceStore().putString(context, "mobileengingsdkversion", mobile_engineSDK_Version);
                    Logger2.info("AVMPL", "APP1007 - " + engineVersion);
                }
            }
        } catch (Exception e) {
            // Failures are only logged, so callers get no signal that versions were not saved.
            Logger2.error(TAG, e);
        }
    }
}
