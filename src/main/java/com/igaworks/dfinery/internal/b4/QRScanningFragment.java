/*
 * Shows only the fixed scanning layout, with no fields, setters or binding, so every instance
 * looks the same until it is replaced.
 */
package com.igaworks.dfinery.internal.b4;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.telsarix.v3mobileplus.R;

/** QR screen while the scan (or the check of its address) is under way. */
public class QRScanningFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_qrcode_scanning, container, false);
    }
}
