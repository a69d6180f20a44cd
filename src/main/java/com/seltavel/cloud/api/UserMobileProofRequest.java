package com.seltavel.cloud.api;

import com.seltavel.cloud.serialization.DateAdapter;
import com.seltavel.cloud.serialization.ValueAdapter;
import java.util.Date;

import lombok.Builder;
import lombok.Getter;

/** Body of the cloud "/user-mobile-proof" call; answered by MobileProofResponse. */
@Getter
@Builder(builderClassName = "Builder")
public class UserMobileProofRequest extends Request<MobileProofResponse> {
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
        return "/user-mobile-proof";
    }

    @Override
    protected Class<MobileProofResponse> responseType() {
        return MobileProofResponse.class;
    }
}
