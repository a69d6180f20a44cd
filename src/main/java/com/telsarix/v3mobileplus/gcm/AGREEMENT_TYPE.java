package com.telsarix.v3mobileplus.gcm;

/**
 * The agreements reported to the push server. The web main asks for them by ordinal
 * (WebBridge.getAgreement/setAgreement); the server key of each is its name.
 */
public enum AGREEMENT_TYPE {
    /**
     * Callers use the ordinal, so the order is part of the contract. Add new types only at the
     * end.
     */
    EulaAgree("EulaAgree"),
    EulaPrivAgree("EulaPrivAgree"),
    NewsInfo("NewsInfo"),
    EventAd("EventAd"),
    AlimAgree("AlimAgree"),
    AlimAdAgree("AlimAdAgree");

    private final String key;

    AGREEMENT_TYPE(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return key;
    }
}
