/*
 * Holds one zxing ParsedResult and, once the view exists, writes its SSID and encryption type into
 * the layout, whether the result or the view comes first.
 */
package com.igaworks.dfinery.internal.b4;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.WifiParsedResult;
import com.telsarix.v3mobileplus.R;

/** QR Wi-Fi screen: network name and security of the scanned network. */
public class QRWifiFragment extends Fragment {
    private ParsedResult result;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_qrcode_wifi, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bind();
    }

    public void setResult(ParsedResult result) {
        this.result = result;
        bind();
    }

    private void bind() {
        View view = getView();
        // Skips binding when there is no view or the result is not a Wi-Fi result; e.g. a URI
        // result leaves both fields as laid out.
        if (view == null || !(result instanceof WifiParsedResult)) return;
        WifiParsedResult wifi = (WifiParsedResult) result;
        ((TextView) view.findViewById(R.id.qr_wifi_ssid)).setText(wifi.getSsid());
        ((TextView) view.findViewById(R.id.qr_wifi_type)).setText(wifi.getNetworkEncryption());
    }
}
