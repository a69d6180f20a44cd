/*
 * Shows a full-screen hint activity whose text comes from the "system_custom_toast" intent extra.
 * The nested launcher builds that intent and starts it. When the caller's text is an empty string,
 * the launcher uses a string resource instead. launchWithDefaults lets a caller skip the text:
 * setting bit 2 of the mask routes the call through the same empty-string fallback.
 */
package com.telsarix.v3mobileplus.qrcode.permission.toast;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.telsarix.v3mobileplus.R;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public class CustomToastActivity extends AbstractPermissionToastActivity {

    public static final CustomToastLauncher launcher = new CustomToastLauncher(null);

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // This reuses the runtime permission layout, and only its toastText view is filled in. The
        // extra key read here must match the key that launch writes.
        setContentView(R.layout.layout_permission_toast_runtime);
        ((TextView) findViewById(R.id.toastText)).setText(getIntent().getStringExtra("system_custom_toast"));
    }

    
    public static final class CustomToastLauncher {

        public CustomToastLauncher(DefaultConstructorMarker marker) {
            this();
        }

        public CustomToastLauncher() {
        }

        public static void launchWithDefaults(
                CustomToastLauncher customToastLauncher, Context context, String text, int mask, Object marker) {
            // With mask 2, as in launchWithDefaults(l, ctx, null, 2, null), text becomes "" and
            // launch then swaps in the resource string. With mask 0, a null text would fail
            // launch's non-null check.
            if ((mask & 2) != 0) {
                text = "";
            }
            customToastLauncher.launch(context, text);
        }

        public final void launch(Context context, String text) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(text, "text");
            // An empty string is the signal to show the default message instead of the caller's
            // text.
            if (Intrinsics.areEqual(text, "")) {
                text = context.getString(R.string.MLPT_NTFC_BRMR_DES02);
            }
            Intrinsics.checkNotNull(text);
            Intent intent = new Intent(context, CustomToastActivity.class);
            intent.putExtra("system_custom_toast", text);
            context.startActivity(intent);
        }
    }
}
