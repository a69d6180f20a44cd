/*
 * Stores title, contents, description and icon, and copies the ones that are set into the warning
 * layout, from each setter and again when the view is created, so values can arrive before or
 * after the view. Subclasses such as QRCautionFragment write the protected fields and call bind.
 */
package com.igaworks.dfinery.internal.b4;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telsarix.v3mobileplus.R;

/**
 * QR warning screen: the scanned address was judged dangerous. Values may be set before the view
 * exists; they are bound when it is created.
 */
public class QRWarningFragment extends Fragment {
    protected String title;
    protected String contents;
    protected String description;
    /**
     * Set only by subclasses; this class has no setter for it.
     */
    protected Drawable icon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_qrcode_warning, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bind();
    }

    /** The scanned address. */
    public void setContents(String contents) {
        this.contents = contents;
        bind();
    }

    /** Description. */
    public void setDescription(String description) {
        this.description = description;
        bind();
    }

    /** Title. */
    public void setTitle(String title) {
        this.title = title;
        bind();
    }

    public String getContents() {
        return contents;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns while there is no view yet; null values are skipped, so the layout's defaults stay.
     * The description goes into the qr_detail view.
     */
    protected void bind() {
        View view = getView();
        if (view == null) return;
        if (icon != null) ((ImageView) view.findViewById(R.id.qr_icon)).setImageDrawable(icon);
        if (title != null) ((TextView) view.findViewById(R.id.qr_title)).setText(title);
        if (contents != null) ((TextView) view.findViewById(R.id.qr_content)).setText(contents);
        if (description != null) ((TextView) view.findViewById(R.id.qr_detail)).setText(description);
    }
}
