package com.dalronia.openpasscore.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts by level, like LogUtil: showI shows at INFO and above, showD only at DEBUG. The Runnable
 * given runs on the main thread once the toast has had its time on screen (2 s short, 3.5 s long);
 * it runs even when the level hides the toast.
 */
public class ToastFactory {
    public static final byte NONE = 0;
    public static final byte INFO = 3;
    public static final byte DEBUG = 4;

    public static final int SHORT = Toast.LENGTH_SHORT;
    public static final int LONG = Toast.LENGTH_LONG;

    /**
     * Levels compare as numbers. NONE hides both kinds, INFO shows only showI, DEBUG shows both.
     */
    private static byte printLevel = INFO;
    private static int duration = SHORT;

    public static void setPrintLevel(byte level) {
        printLevel = level;
    }

    public static void setDuration(int d) {
        duration = d;
    }

    public static void restoreDuration() {
        duration = SHORT;
    }

    public static void showI(Context ctx, String msg, Runnable after) {
        show(ctx, msg, after, printLevel >= INFO);
    }

    public static void showD(Context ctx, String msg, Runnable after) {
        show(ctx, msg, after, printLevel >= DEBUG);
    }

    private static void show(Context ctx, String msg, Runnable after, boolean visible) {
        // The duration is read at call time, so a later setDuration or restoreDuration leaves this
        // toast unchanged.
        final int d = duration;
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> {
            if (visible && ctx != null) {
                Toast.makeText(ctx, msg, d).show();
            }
            if (after != null) {
                // A hidden toast lets the Runnable run at once; a shown one delays it 3500 ms when
                // LONG and 2000 ms otherwise. Either way it runs on the main thread.
                main.postDelayed(after, visible ? (d == LONG ? 3500 : 2000) : 0);
            }
        });
    }
}
