package com.telsarix.msgclient;

import com.telsarix.msgclient.data.CountryCode;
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
            // KR, unknown codes and the default case all use the same host; only STG, JP and SODA
            // differ.
            switch (code) {
                case KR:
                    return "https://scan.example";
                case STG:
                    return "https://scan-stg.example";
                case JP:
                    return "https://scan-jp.example";
                case SODA:
                    return "https://scan-alt.example";
                default:
                    return "https://scan.example";
            }
        }
    }

    public static final ServerUrlsCompanion companion = new ServerUrlsCompanion(null);
}
