package support;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;

import shared.V3MobilePlusListener;

/**
 * Tells the V3 MobilePlus listeners the app's current status (0 with its version name, 101 when it
 * is not installed), once, or every delayMillis until finish() (V3MobilePlusCtl.scheduleRefresh).
 */
public class SnapshotUpdater {
    /**
     * volatile because finish() is called from a thread other than the loop's.
     */
    private volatile boolean finished = false;
    private int delayMillis = 0;

    public void setDelayMillis(int delayMillis) {
        this.delayMillis = delayMillis;
    }

    public void finish() {
        this.finished = true;
    }

    public void execute(final Context context, final ArrayList<V3MobilePlusListener> listeners) {
        new Thread(() -> {
            // The do-while sends the status at least once, even when finish() came first.
            do {
                int code = 0;
                String msg;
                try {
                    msg = context.getPackageManager().getPackageInfo(PackageUtils.PACKAGE_NAME, 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    code = 101;
                    msg = "not installed";
                }
                // Iterates over a copy, so a listener that changes the list does not break the
                // loop.
                for (V3MobilePlusListener l : new ArrayList<>(listeners)) {
                    l.OnV3MobilePlusStatus(code, msg);
                }
                // A delay of 0 or less means a single report.
                if (delayMillis <= 0) {
                    return;
                }
                try {
                    // finish() takes effect only after this sleep ends. An interrupt ends the loop
                    // at once.
                    Thread.sleep(delayMillis);
                } catch (InterruptedException e) {
                    return;
                }
            } while (!finished);
        }).start();
    }
}
