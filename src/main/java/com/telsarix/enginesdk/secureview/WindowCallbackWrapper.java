/*
 * Interposes on an activity's Window.Callback. attach saves the window's current callback and
 * installs this object, each callback method forwards to the saved one, and detach puts it back.
 * On top of that, it combines window focus with keyboard visibility, which a
 * KeyboardVisibilityObserver registered during attach reports. Through onFocusChanged, the
 * subclass learns that the window counts as focused only while it has focus and no keyboard is
 * shown.
 */
package com.telsarix.enginesdk.secureview;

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

public abstract class WindowCallbackWrapper implements Window.Callback {
    /**
     * Every forwarding method uses this without a null check, so they assume attach has succeeded
     * before the window dispatches anything.
     */
    public Window.Callback wrappedCallback;
    public KeyboardVisibilityObserver keyboardObserver;
    /**
     * hasWindowFocus is written by onWindowFocusChanged and keyboardVisible by the observer; each
     * handler reads the other's flag.
     */
    public boolean hasWindowFocus;
    public boolean keyboardVisible;

    public abstract void onFocusChanged(boolean z);

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        return this.wrappedCallback.dispatchGenericMotionEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return this.wrappedCallback.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        return this.wrappedCallback.dispatchKeyShortcutEvent(event);
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        return this.wrappedCallback.dispatchPopulateAccessibilityEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return this.wrappedCallback.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        return this.wrappedCallback.dispatchTrackballEvent(event);
    }

    public int attach(Activity activity) {
        Window window = activity.getWindow();
        if (window == null) {
            // -1 means nothing was wrapped: the window keeps its callback and no observer is
            // registered.
            return -1;
        }
        this.wrappedCallback = window.getCallback();
        if (this.wrappedCallback == null) {
            return -1;
        }
        // The original callback must be saved before this call, since afterwards getCallback would
        // return this wrapper.
        window.setCallback(this);
        registerKeyboardObserver(activity);
        return 0;
    }

    public final void registerKeyboardObserver(Activity activity) {
        this.keyboardObserver = new KeyboardVisibilityObserver() {
            @Override
            public void onKeyboardVisibilityChanged(boolean visible) {
                WindowCallbackWrapper.this.keyboardVisible = visible;
                // While unfocused, only the keyboard state is stored; it takes effect at the next
                // focus change.
                if (!WindowCallbackWrapper.this.hasWindowFocus) {
                    return;
                }
                // With the window focused, the keyboard opening reports false and its closing
                // reports true.
                if (WindowCallbackWrapper.this.keyboardVisible) {
                    WindowCallbackWrapper.this.onFocusChanged(false);
                } else {
                    WindowCallbackWrapper.this.onFocusChanged(true);
                }
            }
        };
        this.keyboardObserver.attach(activity);
    }

    public int detach(Activity activity) {
        if (this.keyboardObserver != null) {
            this.keyboardObserver.detach(activity);
        }
        // Checked after the observer is detached, so an activity that was never wrapped still
        // releases its observer.
        if (this.wrappedCallback == null) {
            return -1;
        }
        // Restores the saved callback on the activity's current window, undoing attach.
        activity.getWindow().setCallback(this.wrappedCallback);
        return 0;
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        this.wrappedCallback.onActionModeFinished(mode);
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        this.wrappedCallback.onActionModeStarted(mode);
    }

    @Override
    public void onAttachedToWindow() {
        this.wrappedCallback.onAttachedToWindow();
    }

    @Override
    public void onContentChanged() {
        this.wrappedCallback.onContentChanged();
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        return this.wrappedCallback.onCreatePanelMenu(featureId, menu);
    }

    @Override
    public View onCreatePanelView(int featureId) {
        return this.wrappedCallback.onCreatePanelView(featureId);
    }

    @Override
    public void onDetachedFromWindow() {
        this.wrappedCallback.onDetachedFromWindow();
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        return this.wrappedCallback.onMenuItemSelected(featureId, item);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return this.wrappedCallback.onMenuOpened(featureId, menu);
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        this.wrappedCallback.onPanelClosed(featureId, menu);
    }

    @Override
    public boolean onPreparePanel(int featureId, View view, Menu menu) {
        return this.wrappedCallback.onPreparePanel(featureId, view, menu);
    }

    @Override
    public boolean onSearchRequested() {
        return this.wrappedCallback.onSearchRequested();
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
        this.wrappedCallback.onWindowAttributesChanged(attrs);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Forwarded first so the activity sees the change before the subclass does.
        this.wrappedCallback.onWindowFocusChanged(hasFocus);
        this.hasWindowFocus = hasFocus;
        // A visible keyboard suppresses the report: losing focus while it is shown calls nothing,
        // and gaining focus then waits for the keyboard to close.
        if (!this.keyboardVisible) {
            onFocusChanged(hasFocus);
        }
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        return this.wrappedCallback.onWindowStartingActionMode(callback);
    }

    @Override
    public boolean onSearchRequested(SearchEvent event) {
        return this.wrappedCallback.onSearchRequested(event);
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
        return this.wrappedCallback.onWindowStartingActionMode(callback, type);
    }
}
