/*
 * Enumerates the identity kinds a user can be keyed by, each paired with a lowercase string value,
 * and keeps a static map from each value back to its constant for reverse lookup.
 */
package com.igaworks.dfinery.constants;

import java.util.HashMap;
import java.util.Map;

public enum DFIdentity {

    /**
     * 고유 ID
     */
    EXTERNAL_ID("external_id"),

    /**
     * 이메일 주소
     */
    EMAIL("email"),

    /**
     * 전화번호
     */
    PHONE_NO("phone_no"),

    /**
     * 카카오톡 고객 아이디
     */
    KAKAO_USER_ID("kakao_user_id"),

    /**
     * 라인 고객 아이디
     */
    LINE_USER_ID("line_user_id");

    private String value;

    DFIdentity(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    private static final Map<String, DFIdentity> map = new HashMap<>();

    static {
        for (DFIdentity e : DFIdentity.values()) {
            map.put(e.getValue(), e);
        }
    }

    /**
     * Returns null for any string that is not one of the registered values, including null.
     */
    public static DFIdentity get(String key) {
        return map.get(key);
    }
}
