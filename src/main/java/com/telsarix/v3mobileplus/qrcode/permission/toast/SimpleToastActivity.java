/*
 * Starts the simple permission hint activity with no extras. The class declares nothing of its own
 * apart from the static launcher, which only builds and fires the intent from the given context.
 */
package com.telsarix.v3mobileplus.qrcode.permission.toast;

import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public class SimpleToastActivity extends AbstractPermissionToastActivity {

    
    public static final SimpleToastLauncher launcher = new SimpleToastLauncher(null);

    
    public static final class SimpleToastLauncher {
        public SimpleToastLauncher(DefaultConstructorMarker marker) {
            this();
        }

        public SimpleToastLauncher() {
        }

        
        public final void launch(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            context.startActivity(new Intent(context, SimpleToastActivity.class));
        }
    }
}
