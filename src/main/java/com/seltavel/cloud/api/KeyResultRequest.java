package com.seltavel.cloud.api;


import lombok.Builder;
import lombok.Getter;

/** Body of the cloud "/key-result" call; answered by KeyResultResponse. */
@Getter
@Builder(builderClassName = "Builder")
public class KeyResultRequest extends Request<KeyResultResponse> {
    private final String deviceId;
    /**
     * Each KeyResult is written as a nested JSON object by its fields, including its adapted
     * challengeResponse.
     */
    private final KeyResult[] results;
    private final String userId;

    public static class Builder {
        public Builder() {
        }
    }

    @Override
    protected String path() {
        return "/key-result";
    }

    @Override
    protected Class<KeyResultResponse> responseType() {
        return KeyResultResponse.class;
    }
}
