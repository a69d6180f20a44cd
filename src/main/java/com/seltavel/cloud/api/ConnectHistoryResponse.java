package com.seltavel.cloud.api;

import java.util.Date;

import lombok.Getter;

/** Answer of a cloud call (the server's JSON fields besides "code"). */
@Getter
public class ConnectHistoryResponse {
    /**
     * Has no DateAdapter, unlike the other Date fields in these classes.
     */
    private Date[] dates;
}
