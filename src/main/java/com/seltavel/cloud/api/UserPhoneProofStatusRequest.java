package com.seltavel.cloud.api;

import com.seltavel.cloud.serialization.DateAdapter;
import com.seltavel.cloud.serialization.ValueAdapter;
import java.util.Date;

import lombok.Builder;
import lombok.Getter;

/** Body of the cloud "/user-phone-proof-status" call; answered by EmptyResponse. */
@Getter
@Builder(builderClassName = "Builder")
public class UserPhoneProofStatusRequest extends Request<EmptyResponse> {
    /**
     * Posted under these exact names; renaming a field changes the JSON key the server receives.
     */
    private final String authCode;
    private final String authKey;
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
        return "/user-phone-proof-status";
    }

    @Override
    protected Class<EmptyResponse> responseType() {
        return EmptyResponse.class;
    }
}
