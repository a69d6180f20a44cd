package com.igaworks.dfinery.internal.overlay;

import android.app.Activity;
import android.graphics.Rect;
import android.view.ViewTreeObserver;

/**
 * Infers keyboard visibility from changes in the window's visible frame height between layout
 * passes.
 */
public abstract class SoftKeyboardWatcher {
    /**
     * Height change in pixels a frame must shrink or grow by before it counts as the keyboard;
     * smaller jitter is ignored.
     */
    private static final int SOFT_KEY_BOARD_MIN_HEIGHT = 150;

    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;


    public abstract void onKeyboardStateChanged(boolean keyboardVisible);

    public void startWatching(Activity activity){

        this.layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            public final Rect visibleFrame = new Rect();
            public int lastHeight;

            {
                // Seeded from the visible frame height once the decor view is laid out; it stays zero
                // until then, so the first callback then only records a baseline.
                if (activity.getWindow().getDecorView().getHeight() != 0) {
                    activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
                    lastHeight = visibleFrame.height();
                }
            }

            @Override
            public void onGlobalLayout() {
                activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
                int height = visibleFrame.height();

                // If current height is default initial height. Then we don't calc
                if(lastHeight == 0) {
                    lastHeight = height;
                    return;

                    // Visible area shrank: keyboard shown
                } else if(lastHeight > height + SOFT_KEY_BOARD_MIN_HEIGHT){
                    onKeyboardStateChanged(true);

                } else if(height > lastHeight + SOFT_KEY_BOARD_MIN_HEIGHT) {
                    onKeyboardStateChanged(false);
                }
                // Updated after every report so the next comparison is against the latest frame,
                // not the original one.
                lastHeight = height;
            }
        };
        activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Must get the same activity passed to startWatching; the stored listener is not cleared, so a
     * later start replaces it.
     */
    public void stopWatching(Activity activity){
        activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }
}
