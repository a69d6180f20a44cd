package com.seltavel.cloud.api;

import com.seltavel.cloud.serialization.ByteArrayAdapter;
import com.seltavel.cloud.serialization.ValueAdapter;

import lombok.Builder;
import lombok.Getter;

/** Body of the cloud "/register-device" call; answered by RegisterDeviceResponse. */
@Getter
@Builder(builderClassName = "Builder")
public class RegisterDeviceRequest extends Request<RegisterDeviceResponse> {
    private final boolean autoConnect;
    /**
     * The public key goes through ByteArrayAdapter; autoConnect is always sent, because a
     * primitive boolean is never skipped as null.
     */
    @ValueAdapter(ByteArrayAdapter.class)
    private final byte[] publicKey;
    private final String userId;

    public static class Builder {
        public Builder() {
        }
    }

    @Override
    protected String path() {
        return "/register-device";
    }

    @Override
    protected Class<RegisterDeviceResponse> responseType() {
        return RegisterDeviceResponse.class;
    }
}
