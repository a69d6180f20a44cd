package com.seltavel.cloud.api;


import lombok.Builder;
import lombok.Getter;

/** Body of the cloud "/acknowledge-conditions" call; answered by EmptyResponse. */
@Getter
@Builder(builderClassName = "Builder")
public class AcknowledgeConditionsRequest extends Request<EmptyResponse> {
    private final String consent;
    private final String terms;
    private final String userId;

    /**
     * Lombok fills in this builder. The public constructor allows new Builder() besides builder().
     */
    public static class Builder {
        public Builder() {
        }
    }

    @Override
    protected String path() {
        // Relative path of the call; the answer maps to EmptyResponse.
        return "/acknowledge-conditions";
    }

    @Override
    protected Class<EmptyResponse> responseType() {
        return EmptyResponse.class;
    }
}
