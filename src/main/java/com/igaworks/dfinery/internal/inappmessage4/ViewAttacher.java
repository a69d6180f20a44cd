/*
 * Runnable that prepares a web view to show an in-app message. It checks its four references and
 * closes the wrapper with a reason naming the first missing one. It then installs a window-insets
 * listener on the parent that turns system-bar and display-cutout insets into margins on the view,
 * and requests a fresh inset pass and layout. Finally, it loads a minimal HTML shell,
 * Base64-encoded, into wrapper.inAppMessageWebView; the shell's one script tag takes its source
 * from a string read from the wrapper's preference store.
 */
package com.igaworks.dfinery.internal.inappmessage4;

import android.app.Activity;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.igaworks.dfinery.internal.common.ObjectUtils;
import com.igaworks.dfinery.internal.preference.PreferenceKeys;
import com.igaworks.dfinery.internal.preference.PreferenceStore;
import com.igaworks.dfinery.internal.preference.Preferences;
import com.igaworks.dfinery.internal.viewwrapper.BaseInAppMessageViewWrapper;

public final class ViewAttacher implements Runnable {
    /**
     * Typed as plain View; margins are applied to this object, while the HTML goes to
     * wrapper.inAppMessageWebView.
     */
    public final View view;
    public final ViewGroup parentView;
    public final Activity activity;
    public final BaseInAppMessageViewWrapper wrapper;

    public ViewAttacher(@NonNull BaseInAppMessageViewWrapper wrapper,
                 @NonNull InAppMessageWebView view,
                 @NonNull ViewGroup parentView,
                 @NonNull Activity activity) {

        this.view = view;
        this.parentView = parentView;
        this.activity = activity;
        this.wrapper = wrapper;
    }

    @Override
    public final void run() {
        // Checks run in order and stop at the first failure, so only one reason is reported. For
        // example, with both parentView and activity missing, the reason is "post().
        // parentViewGroup is null".
        if (ObjectUtils.isNull(this.view)) {
            wrapper.closeWithReason("post(). view is null", false);
            return;
        }

        if (ObjectUtils.isNull(parentView)) {
            wrapper.closeWithReason("post(). parentViewGroup is null", false);
            return;
        }

        if (ObjectUtils.isNull(wrapper.inAppMessageWebView)) {
            wrapper.closeWithReason("post(). inAppMessageWebView is null", false);
            return;
        }

        if (ObjectUtils.isNull(activity)) {
            wrapper.closeWithReason("post(). activity is null", false);
            return;
        }

        wrapper.logger.d(
                "BaseInAppMessageViewWrapper",
                "add view: " + view + "\n" + "from parent: "
                        + parentView + "\n" + activity, true);

        // The listener replaces parentView's own inset handling and runs on each later inset
        // dispatch as well, so margins are recomputed whenever insets change.
        ViewCompat.setOnApplyWindowInsetsListener(parentView, new OnApplyWindowInsetsListener() {
            @NonNull
            @Override
            public final WindowInsetsCompat onApplyWindowInsets(@NonNull View view, WindowInsetsCompat insets) {
                final BaseInAppMessageViewWrapper wrapper = ViewAttacher.this.wrapper;
                wrapper.logger.i(
                        "BaseInAppMessageViewWrapper",
                        "onApplyWindowInsets. " + insets, true);

                if (!ObjectUtils.isNull(insets)) {
                    activity.getApplicationContext();
                    View attachedView = ViewAttacher.this.view;

                    // Keep the view clear of system bars and display cutouts by using margins
                    ViewGroup.LayoutParams layoutParams = attachedView.getLayoutParams();
                    // Margins are set only for MarginLayoutParams. With null or plain
                    // LayoutParams, the insets are returned unchanged and only a debug line is
                    // logged.
                    if (layoutParams != null && layoutParams instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams params;
                        try {
                            params = (ViewGroup.MarginLayoutParams) layoutParams;
                        } catch (Exception e) {
                            wrapper.logger.w("HtmlFullInAppMessageViewWrapper", e, true);
                            return insets;
                        }

                        // Each side takes the larger of the cutout's safe inset and the system-bar
                        // inset, or the bar inset alone without a cutout. For example, a top
                        // cutout of 80 px under a 63 px status bar gives top 80; with no cutout,
                        // top is 63.
                        int left;
                        if (insets.getDisplayCutout() != null) {
                            left = Math.max(insets.getDisplayCutout().getSafeInsetLeft(),
                                    insets.getInsets(WindowInsetsCompat.Type.systemBars()).left);
                        } else {
                            left = Math.max(0, insets.getInsets(WindowInsetsCompat.Type.systemBars()).left);
                        }

                        int top;
                        if (insets.getDisplayCutout() != null) {
                            top = Math.max(insets.getDisplayCutout().getSafeInsetTop(),
                                    insets.getInsets(WindowInsetsCompat.Type.systemBars()).top);
                        } else {
                            top = Math.max(0, insets.getInsets(WindowInsetsCompat.Type.systemBars()).top);
                        }

                        int right;
                        if (insets.getDisplayCutout() != null) {
                            right = Math.max(insets.getDisplayCutout().getSafeInsetRight(),
                                    insets.getInsets(WindowInsetsCompat.Type.systemBars()).right);
                        } else {
                            right = Math.max(0, insets.getInsets(WindowInsetsCompat.Type.systemBars()).right);
                        }

                        int bottom;
                        if (insets.getDisplayCutout() != null) {
                            bottom = Math.max(insets.getDisplayCutout().getSafeInsetBottom(),
                                    insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom);
                        } else {
                            bottom = Math.max(0, insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom);
                        }

                        wrapper.logger.d(
                                "HtmlFullInAppMessageViewWrapper",
                                "inset. top: " + top + ", right: " + right + ", bottom: " + bottom + ", left: " + left,
                                true);
                        // setMargins edits the existing params object in place and does not itself
                        // request a layout, so no setLayoutParams call is made.
                        params.setMargins(left, top, right, bottom);
                        return insets;
                    }

                    wrapper.logger.d("HtmlFullInAppMessageViewWrapper", "Not applying window insets.", true);
                    return insets;
                }

                return insets;
            }
        });

        // Asks for insets to be dispatched again so the listener just installed runs even if the
        // parent already received its insets.
        ViewCompat.requestApplyInsets(parentView);

        // Requests a new layout pass and redraw for the view.
        view.requestLayout();
        view.invalidate();

        String constraint;
        String generatedHtml;

        // %s is the only format specifier and the shell has no other percent sign, so
        // String.format takes exactly one argument. The body holds only an empty div with id
        // dfinery-in-app-message-root.
        constraint = "<!DOCTYPE html>" +
                "<html>" +
                "<head>" +
                "<meta charset=\"utf-8\">" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no\">" +
                "<title>InAppMessage</title>" +
                "<script type=\"text/javascript\" src=\"%s\"></script>" +
                "</head>" +
                "<body>" +
                "<div id=\"dfinery-in-app-message-root\"></div>" +
                "</body>" +
                "</html>";

        final Preferences eventTracker = wrapper.eventTracker;
        // The cast requires the wrapper's eventTracker to be a PreferenceStore, otherwise it
        // throws ClassCastException. If readString returns null, %s writes the text "null" into
        // the src attribute.
        generatedHtml = String.format(
                constraint,
                ((PreferenceStore) eventTracker).readString(PreferenceKeys.getEncodedKey(48), false));

        String replacedHtml;
        replacedHtml = generatedHtml;
        byte[] data;
        // getBytes uses the platform default charset, which is UTF-8 on Android and matches the
        // shell's meta charset. The flag drops the trailing '=' padding.
        data = replacedHtml.getBytes();
        replacedHtml = Base64.encodeToString(data, Base64.NO_PADDING);
        generatedHtml = replacedHtml;
        // With encoding "base64", loadData decodes the string back into the HTML shell, and the
        // script named in src is then fetched by the page.
        wrapper.inAppMessageWebView.loadData(generatedHtml, "text/html", "base64");
    }
}
