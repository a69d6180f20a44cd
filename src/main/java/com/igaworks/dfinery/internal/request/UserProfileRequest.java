package com.igaworks.dfinery.internal.request;

import com.igaworks.dfinery.Dfinery;
import com.igaworks.dfinery.internal.common.ServerUrls;
import com.igaworks.dfinery.internal.http.HttpMethod;
import com.igaworks.dfinery.internal.json.SafeJsonObject;
import com.igaworks.dfinery.internal.network.RequestBody;
import com.igaworks.dfinery.internal.preference.Preferences;
import com.igaworks.dfinery.internal.provider2.IdentityManager;
import com.igaworks.dfinery.internal.support.logger.Logger;
import com.igaworks.dfinery.internal.support.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;

/**
 * Sends changed user profile values, together with the user's identity, to user-profile.
 */
public final class UserProfileRequest extends BaseRequest {
    public final IdentityManager identityManager;
    public final SafeJsonObject userProfile;
    public final Date requestTime;
    public final Logger logger;

    public UserProfileRequest(Preferences config, IdentityManager identityManager, SafeJsonObject userProfile) {
        super(config);
        this.identityManager = identityManager;
        this.userProfile = userProfile;
        this.logger = Dfinery.getInstance().getLogger();
        // Stamped at construction, so a send that runs later still carries the time the request
        // was made.
        this.requestTime = new Date();
    }

    @Override
    public final RequestBody getBody() {
        SafeJsonObject body = new SafeJsonObject();

        try {
            body.put("identity", this.identityManager.buildIdentityJson());
            body.put("user_profile", this.userProfile);
            // The 'Z' is literal text; the time zone comes from the formatter DateUtils returns.
            SimpleDateFormat sdf = DateUtils.getSimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            body.put("request_datetime", sdf.format(this.requestTime));
        } catch (JSONException e) {
            // On a JSON error the body is sent with whatever keys were put before the failure.
            this.logger.w("UserProfileRequest", e, true);
        }

        // Reuses the inherited body object, so each call replaces its JSON.
        this.body.setJson(body);
        return this.body;
    }

    @Override
    public final Map getHeaders() {
        return this.headers;
    }

    @Override
    public final HttpMethod getMethod() {
        return HttpMethod.POST;
    }

    @Override
    public final String getUrl() {
        return ServerUrls.getUserProfileUrl();
    }
}
