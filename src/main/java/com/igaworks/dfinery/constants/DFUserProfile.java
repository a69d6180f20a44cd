/*
 * Holds the reserved string keys for user profile attributes such as name, membership, gender,
 * birth and per-channel advertising opt-ins.
 */
package com.igaworks.dfinery.constants;

/**
 * 예약된 사용자 프로파일용 키 값 목록입니다.
 */
public final class DFUserProfile {

    public static final String NAME = "df_name";

    public static final String MEMBERSHIP = "df_membership";

    public static final String GENDER = "df_gender";

    public static final String BIRTH = "df_birth";

    /**
     * Marked deprecated, so any use of this key draws a compiler warning.
     */
    @Deprecated
    public static final String PUSH_OPTIN = "df_push_optin";

    public static final String PUSH_ADS_OPTIN = "df_push_ads_optin";

    public static final String PUSH_NIGHT_ADS_OPTIN = "df_push_night_ads_optin";

    public static final String SMS_ADS_OPTIN = "df_sms_ads_optin";

    public static final String KAKAO_ADS_OPTIN = "df_kakao_ads_optin";

}
