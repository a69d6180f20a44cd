package com.telsarix.v3mobileplus.spoofing;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.igaworks.dfinery.internal.dialog.k;

public final class SpoofingNotSupportDialog extends AppCompatActivity {
    private final void showNotSupportedDialog() {
        // Right on creation, the activity only shows the not-supported dialog fragment.
        k.a.d(this).show(getSupportFragmentManager(), null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showNotSupportedDialog();
    }

}
