package com.igaworks.dfinery.internal.provider2;

import android.content.Context;

import com.igaworks.dfinery.Dfinery;
import com.igaworks.dfinery.internal.common.DeviceUtils;
import com.igaworks.dfinery.internal.common.NetworkUtils;
import com.igaworks.dfinery.internal.common.ObjectUtils;
import com.igaworks.dfinery.internal.common.StringUtils;
import com.igaworks.dfinery.internal.install.InstallIdResolver;
import com.igaworks.dfinery.internal.support.logger.Logger;

import java.util.Locale;

/**
 * Snapshot of device and app values taken once at construction; only installId changes later.
 */
public final class DeviceInfo2 {
    public final Context context;
    public final Logger logger;

    public final String anonymousId;
    public final String deviceId;
    public final String language;
    public final String localeTag;
    public final int platformCode;
    public final boolean hasFlag;
    public final String osVersion;
    public final String appVersion;
    public final String sessionId;
    public final String appName;
    public String installId;

    public DeviceInfo2(Context context) {
        this.context = context;
        this.logger = Dfinery.getInstance().getLogger();

        // Field names do not match their sources: anonymousId holds the model and deviceId the
        // operator name.
        this.anonymousId = DeviceUtils.getModel();
        this.deviceId = NetworkUtils.getOperatorName(context);

        Locale loc = DeviceUtils.getLocale(context);
        this.language = extractLanguage(loc);
        this.localeTag = buildLocaleTag(loc);

        // platformCode holds the time zone offset in minutes, and the other mismatched fields take
        // values as assigned here.
        this.platformCode = DeviceUtils.getTimeZoneOffsetMinutes();
        this.hasFlag = NetworkUtils.hasTelephony(context);
        this.installId = InstallIdResolver.resolve(NetworkUtils.getNetworkType(context));
        this.osVersion = DeviceUtils.getManufacturer();
        this.appVersion = DeviceUtils.getAppVersionName(context);
        this.sessionId = DeviceUtils.getReleaseVersion();
        this.appName = DeviceUtils.getPackageName(context);

        // Called again in refreshInstallId, so both paths run the same notification check.
        DeviceUtils.checkNotifications(context);
    }

    /**
     * 언어 코드만 반환 (없으면 null)
     */
    public static String extractLanguage(Locale locale) {
        // Maps an empty language to null so callers test only for null.
        String lang = locale.getLanguage();
        return ObjectUtils.isEmpty(lang) ? null : lang;
    }

    /**
     * 국가코드 포함 지역코드 반환 (언어_국가) 예: ko_KR
     */
    public static String buildLocaleTag(Locale locale) {
        String language = locale.getLanguage();
        String country = locale.getCountry();

        // With one part missing, the other is returned alone, and it may itself be empty.
        if (ObjectUtils.isEmpty(language)) {
            return country;
        }
        if (ObjectUtils.isEmpty(country)) {
            return language;
        }

        // For example, ko and KR become "ko_KR".
        return StringUtils.concat(language, "_", country);
    }

    /**
     * installId 갱신
     */
    public final void refreshInstallId() {
        // Uses refresh instead of resolve and replaces the value read at construction.
        installId = InstallIdResolver.refresh(NetworkUtils.getNetworkType(context));
        DeviceUtils.checkNotifications(context);
    }

    /**
     * getter 목록
     */
    public final String getAppVersion() {
        return appVersion;
    }

    public final String getDeviceId() {
        return deviceId;
    }

    public final String getInstallId() {
        return installId;
    }

    public final String getLanguage() {
        return language;
    }

    public final String getLocaleTag() {
        return localeTag;
    }

    public final String getAnonymousId() {
        return anonymousId;
    }

    public final String getSessionId() {
        return sessionId;
    }

    public final String getAppName() {
        return appName;
    }

    public final int getPlatformCode() {
        return platformCode;
    }

    public final String getOsVersion() {
        return osVersion;
    }

    public final boolean hasFlag() {
        return hasFlag;
    }
}
