package com.seltavel.cloud.api;

import com.seltavel.cloud.models.PinFailCount;

import com.seltavel.cloud.serialization.DateAdapter;
import com.seltavel.cloud.serialization.ValueAdapter;

import java.util.Date;

import lombok.Getter;

/** Answer of a cloud call (the server's JSON fields besides "code"). */
@Getter
public class ChangePinResponse {
    /**
     * Parsed by DateAdapter, the same adapter used for CachedCertificate.updatedAt.
     */
    @ValueAdapter(DateAdapter.class)
    private Date updatedAt;
    private PinFailCount[] pinFailCounts;
}
