/*
 * Continuation resumed after the background root-check scan from
 * InterOperationManager.runScanAsync, whatever that scan's outcome. It picks the target for the
 * antivirus app scan and, when the client's counter has bit 8 set, handles device info. Web
 * clients (type 2) are scanned by the host part of their record's channel; other types use the key
 * itself. When the app scan completes, OperationDoneCallback continues with the engine update.
 */
package com.telsarix.v3mobileplus.interoperation;

import android.content.Context;

import com.telsarix.v3mobileplus.interfaces.AppInterfaceService;
import com.telsarix.v3mobileplus.interoperation.deviceinfo.DeviceInfo;
import com.telsarix.v3mobileplus.interoperation.deviceinfo.DeviceInfoManager;
import com.igaworks.dfinery.internal.binding.BindingManager;
import com.igaworks.dfinery.internal.binding.CacheEntry;
import com.igaworks.dfinery.internal.binding.LicenseEntry;
import com.igaworks.dfinery.internal.antivirus2.AntivirusScanManager;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.Dispatchers;

public class OperationCallback implements Continuation {
    public final InterOperationManager manager;
    public final int type;
    public final String key;
    public final Context context;

    public OperationCallback(InterOperationManager manager, int type, String key, Context context) {
        this.manager = manager;
        this.type = type;
        this.key = key;
        this.context = context;
    }

    @Override
    public CoroutineContext getContext() {
        return Dispatchers.getIO();
    }

    @Override
    public void resumeWith(Object o) {
        String scanTarget = key;
        if (type == 2) {
            CacheEntry cacheEntry = BindingManager.getInstance().getCacheEntry(key);
            if (cacheEntry != null && cacheEntry.getRecord() != null
                    && cacheEntry.getRecord().getChannel() != null) {
                String URLAddress = cacheEntry.getRecord().getChannel()
                        .split(":", -1)[0];
                scanTarget = new ClientData("web", URLAddress, "").getName();
                // Device info is sent only when bit 8 of the cache counter is set, with the
                // record's timestamp when one exists.
                if ((cacheEntry.getCounter().get() & 8) > 0) {
                    DeviceInfo info = new DeviceInfo(key, BindingManager.getInstance().getRecordValue(key));
                    info.setClientType(2);
                    if (cacheEntry.getRecord().getTimestamp() != null)
                        info.setTimeStamp(cacheEntry.getRecord().getTimestamp());

                    DeviceInfoManager.Companion.getInstance().processDeviceInfo(context, info);
                }
            } else {

                // A web client without a cached record channel stops here, so no app scan and no
                // engine update follow.
                return;
            }
        } else if (type == 1) {
            LicenseEntry licenseEntry = BindingManager.getInstance().getPrimaryEntry(key);
            if (licenseEntry == null) {
                // An app client without a primary licence entry also stops before the app scan.
                return;
            }
            if ((licenseEntry.getCounter() & 8) > 0) {
                NoOpCallback callback = new NoOpCallback(this);

                // The query string returned by the device-info start is broadcast to the client
                // under its customer key.
                String queryParam = (String) DeviceInfoManager.Companion.getInstance()
                        .startDeviceInfoForApp(context, licenseEntry.getCustomerKey(), callback);

                AppInterfaceService.broadcastNotice(licenseEntry.getCustomerKey(), queryParam);
            }
        }

        // Runs for every type that reaches this point. Types other than 1 and 2 scan the key
        // unchanged.
        AntivirusScanManager.getInstance().scanAppAsync(scanTarget, new OperationDoneCallback(this));
    }
}
