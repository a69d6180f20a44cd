/*
 * Gathers device, locale, network and app values into fields when constructed and serves them
 * through getters. Only connectionType is mutable. refreshConnectionType recomputes it from the
 * current network type and repeats the notification check that the constructor runs. The language
 * and locale values come from two static helpers that fall back on whichever part of the locale is
 * present.
 */
package com.igaworks.dfinery.internal.provider2;

import android.content.Context;

import com.igaworks.dfinery.Dfinery;
import com.igaworks.dfinery.internal.common.DeviceUtils;
import com.igaworks.dfinery.internal.common.NetworkUtils;
import com.igaworks.dfinery.internal.common.ObjectUtils;
import com.igaworks.dfinery.internal.common.StringUtils;
import com.igaworks.dfinery.internal.install.ConnectionTypeResolver;
import com.igaworks.dfinery.internal.support.logger.Logger;

import java.util.Locale;

/**
 * Snapshot of device and app values taken once at construction; only connectionType changes later.
 */
public final class DeviceInfo2 {
    public final Context context;
    public final Logger logger;

    public final String model;
    public final String carrier;
    public final String language;
    public final String localeTag;
    public final int timeZoneOffset;
    public final boolean hasTelephony;
    public final String manufacturer;
    public final String appVersion;
    public final String osVersion;
    public final String packageName;
    public String connectionType;

    /**
     * The logger is read from Dfinery.getInstance(), so that instance must be obtainable whenever
     * a DeviceInfo2 is built.
     */
    public DeviceInfo2(Context context) {
        this.context = context;
        this.logger = Dfinery.getInstance().getLogger();

        // The carrier is the network operator's name.
        this.model = DeviceUtils.getModel();
        this.carrier = NetworkUtils.getOperatorName(context);

        // One Locale feeds both language and localeTag, so the two fields always describe the same
        // locale.
        Locale loc = DeviceUtils.getLocale(context);
        this.language = extractLanguage(loc);
        this.localeTag = buildLocaleTag(loc);

        // The time zone offset is in minutes.
        this.timeZoneOffset = DeviceUtils.getTimeZoneOffsetMinutes();
        this.hasTelephony = NetworkUtils.hasTelephony(context);
        // The constructor uses ConnectionTypeResolver.resolve, while refreshConnectionType uses
        // ConnectionTypeResolver.refresh on the same kind of network type input.
        this.connectionType = ConnectionTypeResolver.resolve(NetworkUtils.getNetworkType(context));
        this.manufacturer = DeviceUtils.getManufacturer();
        this.appVersion = DeviceUtils.getAppVersionName(context);
        this.osVersion = DeviceUtils.getReleaseVersion();
        this.packageName = DeviceUtils.getPackageName(context);

        // Called again in refreshConnectionType, so both paths run the same notification check.
        DeviceUtils.checkNotifications(context);
    }

    /**
     * 언어 코드만 반환 (없으면 null)
     */
    public static String extractLanguage(Locale locale) {
        String lang = locale.getLanguage();
        // An empty language code becomes null, so callers test only for null. For example, a
        // locale with language en yields en.
        return ObjectUtils.isEmpty(lang) ? null : lang;
    }

    /**
     * 국가코드 포함 지역코드 반환 (언어_국가) 예: ko_KR
     */
    public static String buildLocaleTag(Locale locale) {
        String language = locale.getLanguage();
        String country = locale.getCountry();

        // Falls back to one part when the other is empty. Language en with no country gives en,
        // and country KR with no language gives KR. When both are empty, the empty country value
        // is returned.
        if (ObjectUtils.isEmpty(language)) {
            return country;
        }
        if (ObjectUtils.isEmpty(country)) {
            return language;
        }

        return StringUtils.concat(language, "_", country);
    }

    /**
     * connectionType 갱신
     */
    public final void refreshConnectionType() {
        // Overwrites only connectionType; every other field keeps its construction-time value.
        connectionType = ConnectionTypeResolver.refresh(NetworkUtils.getNetworkType(context));
        DeviceUtils.checkNotifications(context);
    }

    /**
     * getter 목록
     */
    public final String getAppVersion() {
        return appVersion;
    }

    public final String getCarrier() {
        return carrier;
    }

    /**
     * Returns the value set at construction or by the most recent refreshConnectionType call.
     */
    public final String getConnectionType() {
        return connectionType;
    }

    public final String getLanguage() {
        return language;
    }

    public final String getLocaleTag() {
        return localeTag;
    }

    public final String getModel() {
        return model;
    }

    public final String getOsVersion() {
        return osVersion;
    }

    public final String getPackageName() {
        return packageName;
    }

    public final int getTimeZoneOffset() {
        return timeZoneOffset;
    }

    public final String getManufacturer() {
        return manufacturer;
    }

    public final boolean hasTelephony() {
        return hasTelephony;
    }
}
