package com.seltavel.cloud.api;


import lombok.Builder;
import lombok.Getter;

/** Body of the cloud "/update-secure-setting" call; answered by EmptyResponse. */
@Getter
@Builder(builderClassName = "Builder")
public class UpdateSecureSettingRequest extends Request<EmptyResponse> {
    private final String endTime;
    private final String startTime;
    /**
     * Both flags are primitives and so always sent; null start or end times are omitted.
     */
    private final boolean useAllDay;
    private final boolean useWeekend;
    private final String userId;

    public static class Builder {
        public Builder() {
        }
    }

    @Override
    protected String path() {
        return "/update-secure-setting";
    }

    @Override
    protected Class<EmptyResponse> responseType() {
        return EmptyResponse.class;
    }
}
