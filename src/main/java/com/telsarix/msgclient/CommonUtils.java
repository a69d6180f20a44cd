/*
 * Stateless helpers used by the scan client: hex-encoding of byte arrays, text formatting of the
 * current time or a given timestamp, mapping a numeric code to a CountryCode entry, and reading
 * the app's version name and code from the PackageManager. Null, unparsable or unreadable input
 * yields a fixed default (empty string, 0 or KR). The exceptions are toHexString on null and
 * formatTimestamp on a negative time, which return null. A shared Logger2 instance takes the log
 * calls made elsewhere.
 */
package com.telsarix.msgclient;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.pm.PackageInfoCompat;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.TimeZone;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;


public final class CommonUtils {

    /**
     * ScanClient sends its diagnostic messages here; because log has an empty body, those messages
     * produce no output.
     */
    public static final Logger2 logger = new Logger2(null);

    public final String toHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        // Joins each byte's two-digit lowercase form with no separator, prefix or postfix. The
        // limit of -1 turns off truncation, so the "..." marker never appears; for example {0x0a,
        // (byte) 0xff} gives "0aff".
        return ArraysKt.joinToString(bytes, "", "", "", -1, "...", value -> CommonUtils.formatHexByte(value));
    }

    public static final CharSequence formatHexByte(byte value) {
        // Formatter treats a negative Byte as unsigned by adding 256, so -1 becomes "ff" with no
        // sign, and the width of 2 pads 10 to "0a".
        String formatted = String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(value)}, 1));
        Intrinsics.checkNotNullExpressionValue(formatted, "format(...)");
        return formatted;
    }

    /**
     * Formats the current moment, not a supplied one, with the caller's pattern in GMT using
     * Korean locale symbols. An invalid pattern makes the SimpleDateFormat constructor throw
     * IllegalArgumentException.
     */
    public final String formatUtcDate(String pattern) {
        if (pattern == null) {
            return "";
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.KOREA);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        String format = simpleDateFormat.format(new Date(System.currentTimeMillis()));
        Intrinsics.checkNotNullExpressionValue(format, "run(...)");
        return format;
    }

    public final String formatTimestamp(long timeMillis) {
        if (timeMillis < 0) {
            return null;
        }
        // Gives a fourteen-digit stamp in the device's default time zone and locale; zero is
        // accepted and formats the epoch.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date(timeMillis));
    }

    public final CountryCode getCountryCode(String code) {
        if (code == null) {
            return CountryCode.KR;
        }
        Integer num = StringsKt.toIntOrNull(code);
        if (num != null) {
            // Integer division drops the last two digits, so "12345" gives 123, which must equal
            // some CountryCode.getCode(). Unknown numbers, non-numeric text and null all fall back
            // to KR.
            int countryNumber = num.intValue() / 100;
            for (CountryCode countryCode : CountryCode.values()) {
                if (countryNumber == countryCode.getCode()) {
                    return countryCode;
                }
            }
            return CountryCode.KR;
        }
        return CountryCode.KR;
    }

    public final String getVersionName(Context context) {
        if (context == null) {
            return "";
        }
        try {
            // Any failure, including a package the manager cannot find, yields an empty string
            // instead of propagating.
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionName;
            return versionName == null ? "" : versionName;
        } catch (Throwable th) {
            return "";
        }
    }

    public final long getVersionCode(Context context) {
        if (context == null) {
            return 0L;
        }
        try {
            // PackageInfoCompat reads the long version code on every API level; any failure yields
            // 0, which the caller turns into "0".
            return PackageInfoCompat.getLongVersionCode(context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA));
        } catch (Throwable th) {
            return 0L;
        }
    }

    public static final class Logger2 {
        public Logger2(DefaultConstructorMarker marker) {
            this();
        }

        public Logger2() {
        }

        // 로그를 출력하지 않는다
        public final void log(String msg) {
        }
    }

}
