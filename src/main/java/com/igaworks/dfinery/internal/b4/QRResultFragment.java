/*
 * Keeps four display values in fields and copies them into the result layout whenever one is set
 * or the view is created, so setter calls and view creation can come in either order. getContents
 * returns the stored text even before any view exists.
 */
package com.igaworks.dfinery.internal.b4;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telsarix.v3mobileplus.R;

/**
 * QR result screen: icon and title of the content type, the scanned contents and a detail line.
 * Values may be set before the view exists (the transaction commits later); they are bound then.
 */
public class QRResultFragment extends Fragment {
    private String title;
    /**
     * 0 means no icon is set, and the layout's own image then stays.
     */
    private int iconRes;
    private String contents;
    private String detail;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_qrcode_result, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bind();
    }

    /** Contents. */
    public void setContents(String contents) {
        this.contents = contents;
        bind();
    }

    /** Icon of the content type. */
    public void setIcon(int iconRes) {
        this.iconRes = iconRes;
        bind();
    }

    /** Title. */
    public void setTitle(String title) {
        this.title = title;
        bind();
    }

    /** Detail line. */
    public void setDetail(String detail) {
        this.detail = detail;
        bind();
    }

    public String getContents() {
        return contents;
    }

    /**
     * Does nothing without a view, and onViewCreated runs it again later. Unset values (null or 0)
     * are skipped, leaving the layout's text in place.
     */
    private void bind() {
        View view = getView();
        if (view == null) return;
        if (iconRes != 0) ((ImageView) view.findViewById(R.id.qr_icon)).setImageResource(iconRes);
        if (title != null) ((TextView) view.findViewById(R.id.qr_title)).setText(title);
        if (contents != null) ((TextView) view.findViewById(R.id.qr_content)).setText(contents);
        if (detail != null) ((TextView) view.findViewById(R.id.qr_detail)).setText(detail);
    }
}
