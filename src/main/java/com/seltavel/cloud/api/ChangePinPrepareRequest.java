package com.seltavel.cloud.api;


import lombok.Builder;
import lombok.Getter;

/** Body of the cloud "/change-pin-prepare" call; answered by ChangePinPrepareResponse. */
@Getter
@Builder(builderClassName = "Builder")
public class ChangePinPrepareRequest extends Request<ChangePinPrepareResponse> {
    /**
     * An array left unset in the builder builds as null, not empty.
     */
    private final String[] certificateIds;
    private final String deviceId;
    private final String userId;

    /**
     * Lombok completes this builder. The explicit constructor allows new Builder() too.
     */
    public static class Builder {
        public Builder() {
        }
    }

    @Override
    protected String path() {
        return "/change-pin-prepare";
    }

    @Override
    protected Class<ChangePinPrepareResponse> responseType() {
        return ChangePinPrepareResponse.class;
    }
}
