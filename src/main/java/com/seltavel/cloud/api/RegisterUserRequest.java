package com.seltavel.cloud.api;

import com.seltavel.cloud.serialization.DateAdapter;
import com.seltavel.cloud.serialization.ValueAdapter;
import java.util.Date;

import lombok.Builder;
import lombok.Getter;

/** Body of the cloud "/register-user" call; answered by RegisterUserResponse. */
@Getter
@Builder(builderClassName = "Builder")
public class RegisterUserRequest extends Request<RegisterUserResponse> {
    /**
     * Sent through DateAdapter; the other fields go out as plain JSON values, with nulls omitted
     * and duplicated always present.
     */
    @ValueAdapter(DateAdapter.class)
    private final Date birthday;
    private final String consent;
    private final boolean duplicated;
    private final String name;
    private final String phoneNumber;
    private final String terms;

    public static class Builder {
        public Builder() {
        }
    }

    @Override
    protected String path() {
        return "/register-user";
    }

    @Override
    protected Class<RegisterUserResponse> responseType() {
        return RegisterUserResponse.class;
    }
}
