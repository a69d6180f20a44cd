/*
 * Shows a terms alert in a dialog-style window that a touch outside cannot dismiss. The body text
 * is fixed, and the title depends on the boolean extra "key_is_agree". The left button closes the
 * screen.
 */
package com.telsarix.v3mobileplus.component;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telsarix.v3mobileplus.R;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class CommonDialogActivity extends AppCompatActivity {

    public static final Companion companion = new Companion(null);

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public Companion() {}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFinishOnTouchOutside(false);
        setContentView(R.layout.layout_warning_dialog_with_title);

        // A missing extra defaults to false, which selects the TTL02 title.
        final boolean is_agree = getIntent().getBooleanExtra("key_is_agree", false);

        TextView title = findViewById(R.id.text_title);
        TextView contents = findViewById(R.id.text_contents);

        contents.setText(getString(R.string.TERMS_ALERT_TXT01));

        if (is_agree) {
            title.setText(getString(R.string.TERMS_ALERT_TTL01));
        }
        else {
            title.setText(getString(R.string.TERMS_ALERT_TTL02));
        }

        ((Button) findViewById(R.id.btn_left)).setOnClickListener(v -> finishOnClick(this, v));
    }

    /**
     * Static click target for the lambda above. It ignores the clicked view, finishes the given
     * activity and sets no result.
     */
    public static final void finishOnClick(CommonDialogActivity activity, View v) {
        activity.finish();
    }
}
