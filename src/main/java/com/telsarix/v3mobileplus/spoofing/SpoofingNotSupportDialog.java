/*
 * Activity whose onCreate shows the alarm dialog from DialogFactory.createAlarmDialog through its
 * support fragment manager with a null tag; it sets no layout of its own.
 */
package com.telsarix.v3mobileplus.spoofing;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.igaworks.dfinery.internal.dialog.DialogFactory;

public final class SpoofingNotSupportDialog extends AppCompatActivity {
    private final void showNotSupportedDialog() {
        DialogFactory.INSTANCE.createAlarmDialog(this).show(getSupportFragmentManager(), null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showNotSupportedDialog();
    }

}
