package core;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts of the AZ message box.
 */
public class ToastUtil {

    /**
     * Always LENGTH_SHORT. Call this from a thread with a Looper, normally the main thread.
     */
    public static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
