package com.seltavel.cloud.api;

import com.seltavel.cloud.models.CertificateHistory;

import lombok.Getter;

/** Answer of a cloud call (the server's JSON fields besides "code"). */
@Getter
public class CertificateHistoryResponse {
    /**
     * Has no initializer, so it stays null unless the answer fills it.
     */
    private CertificateHistory[] histories;
}
