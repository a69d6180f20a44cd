package com.seltavel.cloud.api;


import lombok.Builder;
import lombok.Getter;

/** Body of the cloud "/bill-trail" call; answered by EmptyResponse. */
@Getter
@Builder(builderClassName = "Builder")
public class BillTrailRequest extends Request<EmptyResponse> {
    private final String deviceId;
    /**
     * A plain int, so an industry left unset in the builder builds as 0, not as absent.
     */
    private final int industry;
    private final String recipientId;
    private final String type;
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
        return "/bill-trail";
    }

    @Override
    protected Class<EmptyResponse> responseType() {
        return EmptyResponse.class;
    }
}
