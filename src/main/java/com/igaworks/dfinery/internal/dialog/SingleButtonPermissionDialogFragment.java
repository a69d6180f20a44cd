/*
 * Shows a single-button permission dialog from its own layout, filling in a title, a description
 * and one button from fields set through the Builder before the view is created. onViewCreated
 * reads the fields once. The button, a cancel of the dialog and the back key all finish the
 * hosting activity unless the button is given a custom listener. The Builder offers no setter for
 * the icon flag or the image list, so through it the icon stays hidden and no images are added,
 * although onViewCreated still reads both public fields.
 */
package com.igaworks.dfinery.internal.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.telsarix.v3mobileplus.R;
import com.igaworks.dfinery.internal.display.DimensionUtils;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;

public class SingleButtonPermissionDialogFragment extends DialogFragment {

	/**
	 * Wraps one fragment that is made with the builder; build returns it as is, so later setter
	 * calls still reach it.
	 */
	public static final class Builder {

        public final SingleButtonPermissionDialogFragment dialog = new SingleButtonPermissionDialogFragment();

        public final SingleButtonPermissionDialogFragment build() {
            return dialog;
        }

        public final Builder setDescription(String description) {
            SingleButtonPermissionDialogFragment.setDescription(dialog, description);
            return this;
        }

        /**
         * Sets the left button's listener; null is accepted and restores the default that finishes
         * the activity.
         */
        public final Builder setOnClickListener(View.OnClickListener onClickListener) {
            setLeftListener(dialog, onClickListener);
            return this;
        }

        public final Builder setLeftText(String leftText) {
            // Null text throws, and the message names the parameter "cancel".
            Intrinsics.checkNotNullParameter(leftText, "cancel");
            SingleButtonPermissionDialogFragment.setLeftText(dialog, leftText);
            return this;
        }

        public final Builder setLeftButtonVisible(boolean visible) {
            SingleButtonPermissionDialogFragment.setLeftButtonVisible(dialog, visible);
            return this;
        }

        public final Builder setTitle(String title) {
            Intrinsics.checkNotNullParameter(title, "title");
            SingleButtonPermissionDialogFragment.setTitle(dialog, title);
            return this;
        }
    }

    public String title;
    public boolean iconVisible;
    public String description;
    public String leftText;
    public ArrayList imageResIds = new ArrayList();
    public View.OnClickListener leftListener;
    /**
     * Defaults to false, so the button stays hidden unless setLeftButtonVisible(true) is called.
     */
    public boolean leftButtonVisible;

	public static final void setLeftText(SingleButtonPermissionDialogFragment dialog, String leftText) {
        dialog.leftText = leftText;
    }

	public static final void setDescription(SingleButtonPermissionDialogFragment dialog, String description) {
        dialog.description = description;
    }

	public static final void setLeftButtonVisible(SingleButtonPermissionDialogFragment dialog, boolean visible) {
        dialog.leftButtonVisible = visible;
    }

	public static final void setLeftListener(SingleButtonPermissionDialogFragment dialog, View.OnClickListener onClickListener) {
        dialog.leftListener = onClickListener;
    }

	public static final void setTitle(SingleButtonPermissionDialogFragment dialog, String title) {
        dialog.title = title;
    }

	/**
	 * Default click handler; it finishes the host activity and, with it, the dialog.
	 */
	public static final void onLeftClick(final SingleButtonPermissionDialogFragment dialog, View view) {
        dialog.requireActivity().finish();
    }

	@Override
	public void onCancel(DialogInterface dialog) {
        Intrinsics.checkNotNullParameter(dialog, "dialog");
        // Finishes the host activity before DialogFragment's own cancel handling runs.
        requireActivity().finish();
        super.onCancel(dialog);
    }

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
        final FragmentActivity activity = requireActivity();
        // onBackPressed skips super, so the back key finishes the activity without cancelling the
        // dialog or reaching onCancel.
        return new Dialog(activity, R.style.MPLAlertDialog) {
            @Override
            public void onBackPressed() {
                requireActivity().finish();
            }
        };
    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // Inflated unattached, because the fragment framework adds the view to the container.
        return inflater.inflate(R.layout.activity_permission_common_renewal, container, false);
    }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // Image padding: 0 for the first image, then one density-based value for all later ones.
        int px = 0;

        ImageView biPlus = view.findViewById(R.id.bi_plus);
        if (this.iconVisible) {
            biPlus.setVisibility(View.VISIBLE);
        } else {
            biPlus.setVisibility(View.GONE);
        }

        TextView title = view.findViewById(R.id.title);
        String titleStr = this.title;
        if (titleStr != null) {
            title.setText(titleStr);
        }

        TextView textDesc = view.findViewById(R.id.text_desc);
        String descStr = this.description;
        // A null description hides the text view instead of leaving it empty.
        if (descStr != null) {
            textDesc.setVisibility(View.VISIBLE);
            textDesc.setText(descStr);
        } else {
            textDesc.setVisibility(View.GONE);
        }

        LinearLayoutCompat imgContainer = view.findViewById(R.id.img_container);
        Iterator iterator = this.imageResIds.iterator();
        Intrinsics.checkNotNullExpressionValue(iterator, "iterator(...)");
        while (iterator.hasNext()) {
            Object next = iterator.next();
            Intrinsics.checkNotNullExpressionValue(next, "next(...)");
            // Each element must be a non-null Number; anything else throws before its view is
            // added.
            int intValue = ((Number) next).intValue();
            ImageView imageView = new ImageView(getContext());
            imageView.setImageResource(intValue);
            imageView.setPadding(px, 0, 0, 0);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The spacing is computed only after the first image is padded, so at density 3.0
            // dpToPx receives 24 and the second and later images share that padding.
            if (px == 0) {
                DisplayMetrics displayMetrics = view.getContext().getResources().getDisplayMetrics();
                px = DimensionUtils.dpToPx(8.0f * displayMetrics.density);
            }
            imgContainer.addView(imageView);
        }
        
        Button leftBtn = view.findViewById(R.id.left_btn);
        String leftTextStr = this.leftText;
        // Null left text keeps the layout's own label.
        if (leftTextStr != null) {
            leftBtn.setText(leftTextStr);
        }
        View.OnClickListener leftListener = this.leftListener;
        // A custom listener replaces the finishing default completely.
        if (leftListener != null) {
            leftBtn.setOnClickListener(leftListener);
        } else {
            leftBtn.setOnClickListener((v) -> { onLeftClick(SingleButtonPermissionDialogFragment.this, v); });
        }

        if (this.leftButtonVisible) {
            leftBtn.setVisibility(View.VISIBLE);
        } else {
            leftBtn.setVisibility(View.GONE);
        }
    }
}
