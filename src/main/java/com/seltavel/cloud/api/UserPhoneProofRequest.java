package com.seltavel.cloud.api;

import com.seltavel.cloud.serialization.DateAdapter;
import com.seltavel.cloud.serialization.ValueAdapter;
import java.util.Date;

import lombok.Builder;
import lombok.Getter;

/** Body of the cloud "/user-phone-proof" call; answered by PhoneProofResponse. */
@Getter
@Builder(builderClassName = "Builder")
public class UserPhoneProofRequest extends Request<PhoneProofResponse> {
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
        return "/user-phone-proof";
    }

    @Override
    protected Class<PhoneProofResponse> responseType() {
        return PhoneProofResponse.class;
    }
}
