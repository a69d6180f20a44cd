package common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Redraws the progress gauge it belongs to on the main thread, so the view's setters may be called
 * from any thread. It holds the view weakly.
 */
public class ProgressHandler extends Handler {
    private final WeakReference<View> viewRef;

    public ProgressHandler(View view) {
        // The main looper makes invalidate() run on the UI thread, whatever thread sends the
        // message.
        super(Looper.getMainLooper());
        viewRef = new WeakReference<>(view);
    }

    @Override
    public void handleMessage(Message msg) {
        // The weak reference lets a pending message outlive its view. The message is then dropped.
        View view = viewRef.get();
        if (view != null) {
            view.invalidate();
        }
    }
}
