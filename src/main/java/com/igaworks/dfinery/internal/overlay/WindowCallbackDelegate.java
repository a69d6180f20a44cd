/*
 * Replaces an activity window's Window.Callback with itself, forwarding every callback to the
 * saved original, and adds keyboard and focus tracking on top. installCallback saves the original,
 * installs this object and starts a SoftKeyboardWatcher; restoreCallback stops the watcher and
 * reinstates the original. Keyboard reports from the watcher and focus changes from
 * onWindowFocusChanged meet in the shared hasFocus and keyboardVisible fields, which decide when
 * the subclass's onKeyboardChanged fires. The forwarding methods dereference originalCallback, so
 * they rely on installCallback having succeeded first.
 */
package com.igaworks.dfinery.internal.overlay;

import android.app.Activity;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

public abstract class WindowCallbackDelegate implements Window.Callback{

    /**
     * Set by installCallback even when null; restoreCallback puts it back on the window.
     */
    public Window.Callback originalCallback;

    public SoftKeyboardWatcher keyboardWatcher;

    /**
     * hasFocus mirrors the last onWindowFocusChanged value and keyboardVisible the last watcher
     * report; each gates the notifications triggered by the other.
     */
    public boolean hasFocus;
    public boolean keyboardVisible;

    /**
     * Receives true when the keyboard hides while focused or focus arrives with the keyboard
     * hidden, and false when the keyboard shows while focused or focus is lost with it hidden; in
     * other cases no call happens.
     */
    public abstract void onKeyboardChanged(boolean isVisible);

    /**
     * Returns -1 without touching the window when there is no window or no current callback;
     * otherwise installs this object, starts keyboard watching and returns 0.
     */
    public int installCallback(final Activity activity){

        final Window window = activity.getWindow();

        if(window == null){
            return -1;
        }

        if((originalCallback = window.getCallback()) == null){
            return -1;
        }

        window.setCallback(this);

        startKeyboardWatch(activity);

        return 0;

    }

    public int restoreCallback(Activity activity){

        // Stops the watcher before the null check, so watching ends even when there is no callback
        // to restore.
        if(keyboardWatcher != null) keyboardWatcher.stopWatching(activity);

        if(originalCallback == null){
            return -1;
        }

        activity.getWindow().setCallback(originalCallback);

        return 0;

    }

    public final void startKeyboardWatch(Activity activity) {
        keyboardWatcher = new SoftKeyboardWatcher() {
            @Override
            public void onKeyboardStateChanged(boolean keyboardVisible) {
                // Stored before the focus check so a later focus change sees the current keyboard
                // state.
                WindowCallbackDelegate.this.keyboardVisible = keyboardVisible;

                if(!WindowCallbackDelegate.this.hasFocus) return;

                // Inverted: a shown keyboard yields false, a hidden one true.
                onKeyboardChanged(!keyboardVisible);
            }
        };
        keyboardWatcher.startWatching(activity);

    }

    /**
     * Each override below passes its arguments to the original callback unchanged and returns its
     * result.
     */
    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        return originalCallback.dispatchGenericMotionEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return originalCallback.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        return originalCallback.dispatchKeyShortcutEvent(event);
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        return originalCallback.dispatchPopulateAccessibilityEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return originalCallback.dispatchTouchEvent(event);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        return originalCallback.dispatchTrackballEvent(event);
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        originalCallback.onActionModeFinished(mode);
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        originalCallback.onActionModeStarted(mode);
    }

    @Override
    public void onAttachedToWindow() {
        originalCallback.onAttachedToWindow();
    }

    @Override
    public void onContentChanged() {
        originalCallback.onContentChanged();
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        return originalCallback.onCreatePanelMenu(featureId, menu);
    }

    @Override
    public View onCreatePanelView(int featureId) {
        return originalCallback.onCreatePanelView(featureId);
    }

    @Override
    public void onDetachedFromWindow() {
        originalCallback.onDetachedFromWindow();
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        return originalCallback.onMenuItemSelected(featureId, item);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return originalCallback.onMenuOpened(featureId, menu);
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        originalCallback.onPanelClosed(featureId, menu);
    }

    @Override
    public boolean onPreparePanel(int featureId, View view, Menu menu) {
        return originalCallback.onPreparePanel(featureId, view, menu);
    }

    @Override
    public boolean onSearchRequested() {
        return originalCallback.onSearchRequested();
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
        originalCallback.onWindowAttributesChanged(attrs);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Forwards first so the activity handles focus normally, then records focus; while the
        // keyboard is visible the focus change is not reported.
        originalCallback.onWindowFocusChanged(hasFocus);
        this.hasFocus = hasFocus;
        if(this.keyboardVisible) return;
        onKeyboardChanged(hasFocus);
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        return originalCallback.onWindowStartingActionMode(callback);
    }


    /**
     * Overloads taking a SearchEvent or an action-mode type forward the same way.
     */
    @Override
    public boolean onSearchRequested(SearchEvent searchEvent) {
        return originalCallback.onSearchRequested(searchEvent);
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
        return originalCallback.onWindowStartingActionMode(callback, type);
    }

}
