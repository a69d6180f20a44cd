package com.igaworks.dfinery.internal.provider2;

import com.igaworks.dfinery.internal.common.ObjectUtils;
import com.igaworks.dfinery.internal.preference.PreferenceKeys;
import com.igaworks.dfinery.internal.preference.PreferenceStore;
import com.igaworks.dfinery.internal.preference.Preferences;
import com.igaworks.dfinery.internal.response.SdkConfigResponse;

/**
 * 동의 상태 저장 컴포넌트
 */
public final class ConsentState {
    /**
     * Server-derived flags kept in memory and written to preferences.
     */
    public final Preferences store;

    public boolean consentGranted;
    public boolean trackingEnabled;
    public int resultCode;

    public ConsentState(Preferences preferences) {
        this.store = preferences;
        // 생성 시점에 기존 동의 상태를 불러옴
        this.consentGranted = ((PreferenceStore) preferences).readBoolean(PreferenceKeys.getEncodedKey(5), false);
        this.trackingEnabled = ((PreferenceStore) preferences).readBoolean(PreferenceKeys.getEncodedKey(6), true);
    }

    /**
     * 서버로부터 받은 설정값 적용
     */
    public final void applyResult(SdkConfigResponse response) {
        // Unsuccessful responses leave both the fields and the stored values unchanged.
        if (ObjectUtils.not(response.isSuccess())) return;

        // 동의 여부 저장
        this.consentGranted = response.isSdkPaused();
        ((PreferenceStore) store).writeBoolean(PreferenceKeys.getEncodedKey(5), this.consentGranted);

        // 트래킹 활성화 여부 저장
        this.trackingEnabled = response.isInAppMessageEnabled();
        ((PreferenceStore) store).writeBoolean(PreferenceKeys.getEncodedKey(6), this.trackingEnabled);

        // 결과 코드 저장
        this.resultCode = response.getTimeZoneOffset();
        ((PreferenceStore) store).writeInt(PreferenceKeys.getEncodedKey(7), this.resultCode);
    }

    /**
     * 인앱 메시지 등 추적 기능 사용 가능 여부
     */
    public final boolean isTrackingEnabled() {
        return this.trackingEnabled;
    }
}
