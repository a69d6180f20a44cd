package com.dalronia.openpasscore.certificate;

/**
 * Issue of a 5-year certificate (CertManager, request 788): the same CA issue and billing as
 * ActivityCertIssueBilling, answered with result 789. The issued pair is kept in the device store
 * under the given PIN-derived password; moving it into the secure element is the PIN-registration
 * step (CertTZ, import to PIN) the page runs afterwards.
 */
public class ActivityCertIssueBillingTZ extends ActivityCertIssueBilling {

    @Override
    protected int getResultCode() {
        return 789;
    }
}
