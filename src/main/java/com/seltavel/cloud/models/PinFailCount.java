package com.seltavel.cloud.models;

import lombok.Getter;
import lombok.Setter;

/** Wrong-PIN count of one certificate and the count at which it locks. */
@Getter
@Setter
public class PinFailCount {
    private String certificateId;
    private int failed;
    private int maxErrorCount;
}
