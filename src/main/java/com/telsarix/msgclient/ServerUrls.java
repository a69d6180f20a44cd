package com.telsarix.msgclient;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class ServerUrls {

    public static final class ServerUrlsCompanion {
        public ServerUrlsCompanion(DefaultConstructorMarker marker) {
            this();
        }

        public ServerUrlsCompanion() {
        }


        public final String getBaseUrl(String aCode) {
            Intrinsics.checkNotNullParameter(aCode, "aCode");
            // An empty code maps to the default host without a country lookup.
            if (aCode.length() == 0) {
                return "https://scan.example";
            }
            CountryCode code = (new CommonUtils()).getCountryCode(aCode);
            // KR, unknown codes and the default case all use the same host; only JP differs.
            // (The staging and partner-product hosts need country codes CountryCode does not hold.)
            switch (code) {
                case KR:
                    return "https://scan.example";
                case JP:
                    return "https://scan-jp.example";
                default:
                    return "https://scan.example";
            }
        }
    }

    public static final ServerUrlsCompanion companion = new ServerUrlsCompanion(null);
}
