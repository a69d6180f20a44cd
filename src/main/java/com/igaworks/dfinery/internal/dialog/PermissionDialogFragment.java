/*
 * Shows a themed permission dialog with a title, a description, an icon, a row of images and two
 * buttons, all configured before it is displayed. Builder calls write into public fields of one
 * fragment instance, and onViewCreated reads those fields once to fill the inflated layout, so
 * every setting must be made before the view is created. If no custom listeners are given, the OK
 * button, the cancel button, the back key and a cancel of the dialog all finish the hosting
 * activity. Settings live only in instance fields, not in fragment arguments or saved state.
 */
package com.igaworks.dfinery.internal.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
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

public class PermissionDialogFragment extends DialogFragment {

	/**
	 * Wraps one fragment that is created together with the builder; build returns that same
	 * instance every time, so setters called after build still change it.
	 */
	public static final class Builder {

        public final PermissionDialogFragment dialog = new PermissionDialogFragment();

        public final PermissionDialogFragment build() {
            return this.dialog;
        }

        public final Builder setCancelText(String cancelText) {
            // A null value throws, with "cancel" as the parameter name in the message; the OK
            // text, title, image list and OK listener setters use the same guard.
            Intrinsics.checkNotNullParameter(cancelText, "cancel");
            PermissionDialogFragment.setCancelText(this.dialog, cancelText);
            return this;
        }

        public final Builder setCancelButtonVisible(boolean visible) {
            PermissionDialogFragment.setCancelButtonVisible(this.dialog, visible);
            return this;
        }

        /**
         * Unlike setOkListener, this accepts null, which makes the cancel button fall back to
         * finishing the activity.
         */
        public final Builder setCancelListener(View.OnClickListener onClickListener) {
            PermissionDialogFragment.setCancelListener(this.dialog, onClickListener);
            return this;
        }

        /**
         * Null is accepted and hides the description view when the layout is filled.
         */
        public final Builder setDescription(String description) {
            PermissionDialogFragment.setDescription(this.dialog, description);
            return this;
        }

        public final Builder setIconVisible(boolean visible) {
            PermissionDialogFragment.setIconVisible(this.dialog, visible);
            return this;
        }

        public final Builder setImageResIds(ArrayList resIds) {
            Intrinsics.checkNotNullParameter(resIds, "resId");
            PermissionDialogFragment.setImageResIds(this.dialog, resIds);
            return this;
        }

        public final Builder setOkButtonVisible(boolean visible) {
            PermissionDialogFragment.setOkButtonVisible(this.dialog, visible);
            return this;
        }

        public final Builder setOkListener(View.OnClickListener onClickListener) {
            Intrinsics.checkNotNullParameter(onClickListener, "listener");
            PermissionDialogFragment.setOkListener(this.dialog, onClickListener);
            return this;
        }

        public final Builder setOkText(String okText) {
            Intrinsics.checkNotNullParameter(okText, "ok");
            PermissionDialogFragment.setOkText(this.dialog, okText);
            return this;
        }

        public final Builder setTitle(String title) {
            Intrinsics.checkNotNullParameter(title, "title");
            PermissionDialogFragment.setTitle(this.dialog, title);
            return this;
        }
    }

    /**
     * Drawable resource ids; each element must be a non-null Number, or the image loop in
     * onViewCreated throws.
     */
    public ArrayList imageResIds = new ArrayList();
    public boolean iconVisible;
    public String title;
    public String description;
    public String okText;
    public String cancelText;
    /**
     * Both button flags default to false, so a dialog built without the two visibility setters
     * shows neither button nor the divider.
     */
    public boolean okButtonVisible;
    public boolean cancelButtonVisible;
    public View.OnClickListener okListener;
    public View.OnClickListener cancelListener;

	public static final void setIconVisible(PermissionDialogFragment dialog, boolean visible) {
        dialog.iconVisible = visible;
    }

	public static final void setCancelText(PermissionDialogFragment dialog, String cancelText) {
        dialog.cancelText = cancelText;
    }

	public static final void setOkText(PermissionDialogFragment dialog, String okText) {
        dialog.okText = okText;
    }

	public static final void setCancelButtonVisible(PermissionDialogFragment dialog, boolean visible) {
        dialog.cancelButtonVisible = visible;
    }

	public static final void setDescription(PermissionDialogFragment dialog, String description) {
        dialog.description = description;
    }

	public static final void setCancelListener(PermissionDialogFragment dialog, View.OnClickListener onClickListener) {
        dialog.cancelListener = onClickListener;
    }

	public static final void setOkButtonVisible(PermissionDialogFragment dialog, boolean visible) {
        dialog.okButtonVisible = visible;
    }

	public static final void setOkListener(PermissionDialogFragment dialog, View.OnClickListener onClickListener) {
        dialog.okListener = onClickListener;
    }

	/**
	 * Stores the caller's list itself, so later changes to that list take effect if they are made
	 * before the view is created.
	 */
	public static final void setImageResIds(PermissionDialogFragment dialog, ArrayList resIds) {
        dialog.imageResIds = resIds;
    }

	public static final void setTitle(PermissionDialogFragment dialog, String title) {
        dialog.title = title;
    }

	/**
	 * Default OK handler; finishing the host activity also tears down the dialog.
	 */
	public static final void onOkClick(PermissionDialogFragment dialog, View view) {
        dialog.requireActivity().finish();
    }

	public static final void onCancelClick(PermissionDialogFragment dialog, View view) {
        dialog.requireActivity().finish();
    }

	@Override
	public void onCancel(DialogInterface dialogInterface) {
        Intrinsics.checkNotNullParameter(dialogInterface, "dialog");
        // Any cancel of the dialog finishes the host activity first, then lets DialogFragment run
        // its own cancel handling.
        requireActivity().finish();
        super.onCancel(dialogInterface);
    }

	@Override
    public Dialog onCreateDialog(Bundle bundle) {
        final FragmentActivity activity = requireActivity();
        // onBackPressed skips super, so the back key finishes the activity without cancelling the
        // dialog and never reaches onCancel.
        return new Dialog(activity, R.style.MPLAlertDialog) {
            @Override
            public void onBackPressed() {
                requireActivity().finish();
            }
        };
    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.activity_permission_common, viewGroup, false);
    }

	@Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        // Left padding for the next image: 0 for the first one, then one spacing value computed
        // from display density.
        int px = 0;
        
        ImageView biPlus = view.findViewById(R.id.bi_plus);
        if (this.iconVisible) {
            biPlus.setVisibility(View.VISIBLE);
        } else {
            biPlus.setVisibility(View.GONE);
        }

        TextView title = view.findViewById(R.id.title);
        String titleStr = this.title;
        // A null title leaves whatever text the layout defines.
        if (titleStr != null) {
            title.setText(titleStr);
        }

        TextView textDesc = view.findViewById(R.id.text_desc);
        String descStr = this.description;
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
            int intValue = ((Number) next).intValue();
            // Images are created in code and appended in list order; an empty list leaves the
            // container untouched.
            ImageView imageView = new ImageView(getContext());
            imageView.setImageResource(intValue);
            imageView.setPadding(px, 0, 0, 0);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The spacing is set only after the first image is padded, so with ids [a, b, c] image
            // a gets 0 and b and c share one value; dpToPx receives 8 times density, for example
            // 16 at density 2.0.
            if (px == 0) {
                Context context = view.getContext();
                float f = context.getResources().getDisplayMetrics().density;
                px = DimensionUtils.dpToPx(f * 8.0f);
            }
            imgContainer.addView(imageView);
        }

        Button okBtn = view.findViewById(R.id.ok_btn);
        String okTextStr = this.okText;
        if (okTextStr != null) {
            okBtn.setText(okTextStr);
        }
        // A custom listener replaces the finishing default entirely, so it must close or finish
        // things itself if that is needed.
        View.OnClickListener okListener = this.okListener;
        if (okListener != null) {
            okBtn.setOnClickListener(okListener);
        } else {
            okBtn.setOnClickListener((v) -> { onOkClick(PermissionDialogFragment.this, v); });
        }

        Button cancelBtn = view.findViewById(R.id.cancel_btn);
        String cancelTextStr = this.cancelText;
        if (cancelTextStr != null) {
            cancelBtn.setText(cancelTextStr);
        }
        View.OnClickListener cancelListener = this.cancelListener;
        if (cancelListener != null) {
            cancelBtn.setOnClickListener(cancelListener);
        } else {
            cancelBtn.setOnClickListener((v) -> { onCancelClick(PermissionDialogFragment.this, v); });
        }

        // Either hidden button hides the divider, and only both buttons being visible shows it
        // again; for example, OK visible with cancel hidden leaves the divider GONE.
        View viewDivider = view.findViewById(R.id.view);
        if (this.okButtonVisible) {
            okBtn.setVisibility(View.VISIBLE);
        } else {
            okBtn.setVisibility(View.GONE);
            viewDivider.setVisibility(View.GONE);
        }
        if (this.cancelButtonVisible) {
            cancelBtn.setVisibility(View.VISIBLE);
        } else {
            cancelBtn.setVisibility(View.GONE);
            viewDivider.setVisibility(View.GONE);
        }
        // This check runs last, so it overrides the earlier hiding whenever both buttons are
        // visible.
        if (okBtn.getVisibility() == View.VISIBLE && cancelBtn.getVisibility() == View.VISIBLE) {
            viewDivider.setVisibility(View.VISIBLE);
        }
    }
}
