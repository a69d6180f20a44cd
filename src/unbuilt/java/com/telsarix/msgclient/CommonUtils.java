package com.telsarix.msgclient;

import android.content.Context;

import androidx.core.content.pm.PackageInfoCompat;

import com.telsarix.msgclient.data.CountryCode;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import com.igaworks.dfinery.internal.ke.x;
import com.igaworks.dfinery.internal.nd.m;

import java.util.DesugarTimeZone;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import kotlin.Result;

public final class CommonUtils {

    public static final Logger2 logger = new Logger2(null);

    public final String toHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        // Each byte becomes two lowercase hex digits with no separator, so 20 bytes give 40
        // characters.
        return m.S(bytes, "", null, null, 0, null, value -> CommonUtils.formatHexByte((Byte) value), 30, null);
    }

    public static final CharSequence formatHexByte(byte value) {
        // The byte is sign-extended, but %02x on a Byte prints only its low 8 bits, so -1 gives
        // "ff".
        String formatted = String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(value)}, 1));
        Intrinsics.checkNotNullExpressionValue(formatted, "format(...)");
        return formatted;
    }

    public final String formatUtcDate(String pattern) {
        if (pattern == null) {
            return "";
        }
        // The Korean locale affects only localized names in the pattern; the time is always
        // formatted in GMT.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.KOREA);
        simpleDateFormat.setTimeZone(DesugarTimeZone.getTimeZone("GMT"));
        String format = simpleDateFormat.format(new Date(System.currentTimeMillis()));
        Intrinsics.checkNotNullExpressionValue(format, "run(...)");
        return format;
    }

    public final String formatTimestamp(long timeMillis) {
        // Negative times return null; the local default time zone is used, unlike formatUtcDate.
        if (timeMillis < 0) {
            return null;
        }
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date(timeMillis));
    }

    public final CountryCode getCountryCode(String code) {
        if (code == null) {
            return CountryCode.KR;
        }
        Integer num = x.s(code);
        if (num != null) {
            // The country is the parsed number divided by 100, e.g. "8201" gives 82; null,
            // non-numeric and unmatched codes fall back to KR.
            int countryNumber = num.intValue() / 100;
            for (CountryCode countryCode : (Iterable<CountryCode>) CountryCode.getEntries()) {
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
        Object result;
        try {
            result = Result.b(context.getPackageManager().getPackageInfo(context.getPackageName(), 128).versionName);
        } catch (Throwable th) {
            result = Result.b(kotlin.b.a(th));
        }
        // Any failure, including a missing package, returns an empty string.
        if (Result.f(result)) {
            result = null;
        }
        String versionName = (String) result;
        return versionName == null ? "" : versionName;
    }

    public final long getVersionCode(Context context) {
        if (context == null) {
            return 0L;
        }
        Object result;
        try {
            result = Result.b(PackageInfoCompat.getLongVersionCode(context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 128)));
        } catch (Throwable th) {
            result = Result.b(kotlin.b.a(th));
        }
        // On failure the version code is 0.
        if (Result.d(result) != null) {
            result = 0L;
        }
        return ((Number) result).longValue();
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
