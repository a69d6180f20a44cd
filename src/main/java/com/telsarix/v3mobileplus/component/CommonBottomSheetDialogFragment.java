package com.telsarix.v3mobileplus.component;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.igaworks.dfinery.internal.viewbinding.FragmentBottomSheetDialogBinding;

/**
 * The app's bottom sheet: an optional icon, a title, a message, an optional custom view and one or
 * two buttons (ids btn_first / btn_second, so one click listener can tell them apart). Everything
 * is set before show(); the setters that matter after show (enabled state, colours, progress) also
 * update the shown views.
 */
public class CommonBottomSheetDialogFragment extends BottomSheetDialogFragment {

    /**
     * This class only tells ONE_BUTTON, which hides btn_second, apart from the other two. Both of
     * those show both buttons.
     */
    public enum ButtonType { ONE_BUTTON, TWO_BUTTON, TWO_BUTTON_FIRSTBTN }

    public enum SelectedButton { FIRST_BUTTON, SECOND_BUTTON }

    private FragmentBottomSheetDialogBinding binding;
    private int iconRes;
    private int titleRes;
    private int messageRes;
    private View customView;
    private ButtonType buttonType = ButtonType.ONE_BUTTON;
    private int firstButtonTextRes;
    private int secondButtonTextRes;
    private View.OnClickListener firstButtonListener;
    private View.OnClickListener secondButtonListener;
    private boolean dismissible = true;
    /**
     * -1 means not set, so the layout's own margin or padding stays. A value of 0 or more is a dp
     * value applied in onViewCreated.
     */
    private int titleTopMarginDp = -1;
    private int messageTopMarginDp = -1;
    private int contentPaddingDp = -1;
    private boolean firstButtonEnabled = true;
    private boolean secondButtonEnabled = true;
    /**
     * Null keeps the layout's text colour.
     */
    private Integer firstButtonTextColor;
    private Integer secondButtonTextColor;
    private boolean progressVisible;

    public void setIcon(int drawableRes) { iconRes = drawableRes; }

    public void setTitle(int stringRes) { titleRes = stringRes; }

    public void setMessage(int stringRes) { messageRes = stringRes; }

    public void setCustomView(View view) { customView = view; }

    public void setButtonType(ButtonType type) { buttonType = type; }

    public void setFirstButtonText(int stringRes) { firstButtonTextRes = stringRes; }

    public void setSecondButtonText(int stringRes) { secondButtonTextRes = stringRes; }

    public void setFirstButtonListener(View.OnClickListener listener) { firstButtonListener = listener; }

    public void setSecondButtonListener(View.OnClickListener listener) { secondButtonListener = listener; }

    /** False keeps the sheet up on back and outside touches: only its buttons close it. */
    public void setDismissible(boolean value) {
        dismissible = value;
        // This applies to a dialog already showing. onViewCreated sets it again, so a value stored
        // before show also counts.
        setCancelable(value);
    }

    public void setTitleTopMargin(int dp) { titleTopMarginDp = dp; }

    public void setMessageTopMargin(int dp) { messageTopMarginDp = dp; }

    public void setContentPadding(int dp) { contentPaddingDp = dp; }

    public void setButtonEnabled(SelectedButton button, boolean enabled) {
        if (button == SelectedButton.FIRST_BUTTON) {
            firstButtonEnabled = enabled;
        } else {
            secondButtonEnabled = enabled;
        }
        // Before the view exists, binding is null and applyButtons does nothing. The stored value
        // is applied in onViewCreated.
        applyButtons();
    }

    public boolean isButtonEnabled(SelectedButton button) {
        return button == SelectedButton.FIRST_BUTTON ? firstButtonEnabled : secondButtonEnabled;
    }

    public void setFirstButtonTextColor(int color) {
        firstButtonTextColor = color;
        applyButtons();
    }

    public void setSecondButtonTextColor(int color) {
        secondButtonTextColor = color;
        applyButtons();
    }

    /** Shows the progress in place of the first button's text while a request runs. */
    public void setProgressVisible(boolean visible) {
        progressVisible = visible;
        applyButtons();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentBottomSheetDialogBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setCancelable(dismissible);
        if (iconRes != 0) {
            binding.titleIcon.setImageResource(iconRes);
        } else {
            binding.titleIcon.setVisibility(View.GONE);
        }
        // Unlike the message, a missing title keeps the layout's text and stays visible.
        if (titleRes != 0) {
            binding.title.setText(titleRes);
        }
        if (messageRes != 0) {
            binding.desc.setText(messageRes);
        } else {
            binding.desc.setVisibility(View.GONE);
        }
        if (customView != null) {
            // A view can have only one parent. addView throws IllegalStateException if the view is
            // still attached, for example after the sheet's views were recreated.
            if (customView.getParent() instanceof ViewGroup) {
                ((ViewGroup) customView.getParent()).removeView(customView);
            }
            binding.container.addView(customView);
        }
        if (titleTopMarginDp >= 0) {
            ((ViewGroup.MarginLayoutParams) binding.titleLayout.getLayoutParams()).topMargin = dp(titleTopMarginDp);
        }
        if (messageTopMarginDp >= 0) {
            ((ViewGroup.MarginLayoutParams) binding.desc.getLayoutParams()).topMargin = dp(messageTopMarginDp);
        }
        if (contentPaddingDp >= 0) {
            int padding = dp(contentPaddingDp);
            binding.rootLayout.setPadding(padding, padding, padding, padding);
        }
        if (firstButtonTextRes != 0) {
            binding.btnFirstTv.setText(firstButtonTextRes);
        }
        if (secondButtonTextRes != 0) {
            binding.btnSecond.setText(secondButtonTextRes);
        }
        binding.btnSecond.setVisibility(buttonType == ButtonType.ONE_BUTTON ? View.GONE : View.VISIBLE);
        // Listeners are only attached here, so setting one after show does not reach the shown
        // buttons.
        binding.btnFirst.setOnClickListener(firstButtonListener);
        binding.btnSecond.setOnClickListener(secondButtonListener);
        applyButtons();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // applyButtons checks for this null, so setters called after the view is gone only store
        // their value.
        binding = null;
    }

    private void applyButtons() {
        if (binding == null) {
            return;
        }
        // The first button stays disabled while progress shows, whatever firstButtonEnabled says,
        // so a running request cannot be started twice.
        binding.btnFirst.setEnabled(firstButtonEnabled && !progressVisible);
        binding.btnSecond.setEnabled(secondButtonEnabled);
        if (firstButtonTextColor != null) {
            binding.btnFirstTv.setTextColor(firstButtonTextColor);
        }
        if (secondButtonTextColor != null) {
            binding.btnSecond.setTextColor(secondButtonTextColor);
        }
        // INVISIBLE rather than GONE keeps the text's space, so the button keeps its size while
        // the progress shows.
        binding.btnFirstTv.setVisibility(progressVisible ? View.INVISIBLE : View.VISIBLE);
        binding.firstBtnProgress.setVisibility(progressVisible ? View.VISIBLE : View.GONE);
    }

    private int dp(int value) {
        // The cast truncates: 10 dp at density 2.625 is 26.25, giving 26 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
