package com.igaworks.dfinery.internal.storage;

import com.telsarix.database.entity.ThirdPartyConsentData;

import java.util.List;

/**
 * Data access for tbl_third_party_consent_data, keyed by customer code.
 */
public interface ThirdPartyConsentDao {
    void saveConsent(ThirdPartyConsentData consent);

    long insertConsent(ThirdPartyConsentData consent);

    void deleteConsent(String customerCode);

    int updateAgreeType(String agreeType, String customerCode);

    ThirdPartyConsentData findConsent(String customerCode);

    String findConsentValue(String customerCode);

    List<ThirdPartyConsentData> findAllConsents();

    List<ThirdPartyConsentData> findPendingConsents();

    List<ThirdPartyConsentData> findExpiredConsents();

    List<String> findConsentHistory();

    List<String> findActiveConsents();
}
