package com.seltavel.cloud.api;

import com.seltavel.cloud.serialization.DateAdapter;
import com.seltavel.cloud.serialization.ValueAdapter;
import java.util.Date;

import lombok.Builder;
import lombok.Getter;

/** Body of the cloud "/user-mobile-proof-status" call; answered by EmptyResponse. */
@Getter
@Builder(builderClassName = "Builder")
public class UserMobileProofStatusRequest extends Request<EmptyResponse> {
    /**
     * Sent through DateAdapter; name and phoneNumber go out as plain strings, omitted when null.
     */
    @ValueAdapter(DateAdapter.class)
    private final Date birthday;
    private final String name;
    private final String phoneNumber;

    public static class Builder {
        public Builder() {
        }
    }

    @Override
    protected String path() {
        return "/user-mobile-proof-status";
    }

    @Override
    protected Class<EmptyResponse> responseType() {
        return EmptyResponse.class;
    }
}
