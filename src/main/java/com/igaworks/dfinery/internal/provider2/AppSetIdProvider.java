/*
 * Fetches the Google Play services app set ID asynchronously and hands it to a StringCallback.
 * fetchAppSetId returns at once when the component is stopped. Otherwise it registers a success
 * listener that stores scope and ID into fields, and a completion listener that logs them and
 * reports the stored ID. The two listeners communicate only through the scope and appSetId fields,
 * so the callback receives whatever those fields hold when the task completes.
 */
package com.igaworks.dfinery.internal.provider2;

import android.content.Context;

import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdClient;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.igaworks.dfinery.Dfinery;
import com.igaworks.dfinery.internal.job.StringCallback;
import com.igaworks.dfinery.internal.json.StoppableComponent;
import com.igaworks.dfinery.internal.mode.AudienceType;
import com.igaworks.dfinery.internal.preference.Preferences;
import com.igaworks.dfinery.internal.support.logger.Logger;

public final class AppSetIdProvider extends StoppableComponent implements TrackingProvider {
    public final Context context;
    /**
     * Both fields persist across calls, so a later fetch that fails leaves the values from an
     * earlier successful fetch in place.
     */
    public AudienceType scope;
    public String appSetId;

    public AppSetIdProvider(Context context, Preferences preferences) {
        super(preferences);
        this.context = context;
    }

    /**
     * appSetId를 조회하여 완료되면 callback 을 호출한다.
     * 중지된 상태이면 바로 null 로 callback 을 호출한다.
     *
     * @param callback completion callback
     */
    public final void fetchAppSetId(StringCallback callback) {
        // A stopped provider never contacts Play services, but the callback still fires,
        // synchronously, with null.
        if (isStopped()) {
            callback.onResult(null);
            return;
        }

        AppSetIdClient client = AppSet.getClient(context);
        Task<AppSetIdInfo> task = client.getAppSetIdInfo();
        OnSuccessListener onSuccessListener = new OnSuccessListener() {
            @Override
            public final void onSuccess(Object object) {
                // Scope 1 maps to AudienceType.APP, and any other scope value maps to DEVELOPER.
                AppSetIdInfo appSetInfo = (AppSetIdInfo) object;
                // scope
                scope = appSetInfo.getScope() == 1 ? AudienceType.APP : AudienceType.DEVELOPER;
                // appSetId
                appSetId = appSetInfo.getId();
            }
        };
        task.addOnSuccessListener(onSuccessListener);

        // Completion fires for failed tasks too, and the success listener does not run then. The
        // callback then gets the last stored ID, which is null if no fetch has ever succeeded.
        OnCompleteListener onCompleteListener = new OnCompleteListener() {
            @Override
            public final void onComplete(Task task) {
                Logger logger = Dfinery.getInstance().getLogger();
                logger.i("AppSetIdProvider", "scope: " + scope + " appSetId: " + appSetId, true);
                callback.onResult(appSetId);
            }
        };
        task.addOnCompleteListener(onCompleteListener);
    }
}
