package com.seltavel.cloud.api;

import com.seltavel.cloud.models.CertificateInfo;

import lombok.Getter;

/** Answer of a cloud call (the server's JSON fields besides "code"). */
@Getter
public class CertificateListResponse {
    /**
     * Same element type CertificateInfoCache reads back from its file.
     */
    private CertificateInfo[] certificates;
}
