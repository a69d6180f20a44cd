/*
 * A preference row that, on each bind, finds a checkbox, title and summary in the row's layout.
 * For the news-info and advertisement agreement keys, it shows the stored agreement as the
 * checkbox's checked state and on/off toggle drawable, and indents the title and summary. Other
 * keys leave the row as the base class bound it. The found views are kept in fields and replaced
 * on every bind, so getCheckBox returns the checkbox from the latest bind, or null before any
 * bind.
 */
package com.telsarix.v3mobileplus.mainmenu.pushsetting;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.telsarix.v3mobileplus.R;
import com.igaworks.dfinery.internal.n2.PushAgreementState;

public class CustomCheckboxForPushSettingPreference extends Preference {

    public TextView titleView = null;
    public TextView summaryView = null;
    /**
     * Base left padding in pixels; both agreement rows add 20, so title and summary get 30 px of
     * left padding.
     */
    public int indent = 10;

    /**
     * Kept from the constructor for the agreement lookups and drawable loads in onBindViewHolder.
     */
    public Context context;
    public CheckBox checkBox;

    public CustomCheckboxForPushSettingPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    public CustomCheckboxForPushSettingPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public CustomCheckboxForPushSettingPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public CustomCheckboxForPushSettingPreference(Context context) {
        super(context);
        this.context = context;
    }

    public CheckBox getCheckBox() {
        return checkBox;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {

        super.onBindViewHolder(holder);

        // findViewById yields null when the row's layout lacks the view, which is why every use
        // below is null-checked.
        checkBox = (CheckBox) holder.findViewById(R.id.custom_checkbox_preference_checkbox);
        titleView = (TextView) holder.findViewById(android.R.id.title);
        summaryView = (TextView) holder.findViewById(android.R.id.summary);

        // The preference needs a key, because switching on a null String throws
        // NullPointerException.
        switch (getKey()) {
            case "KEY_NEWSINFO_AGREEMENT":
                if (checkBox != null) {
                    // Checked state and drawable come from the same PushAgreementState.isNewsInfoAgreed(context) result, so they
                    // always agree.
                    if (PushAgreementState.isNewsInfoAgreed(context)) {
                        checkBox.setChecked(true);
                        checkBox.setButtonDrawable(AppCompatResources.getDrawable(context, R.drawable.toggle_on));
                    } else {
                        checkBox.setChecked(false);
                        checkBox.setButtonDrawable(AppCompatResources.getDrawable(context, R.drawable.toggle_off));
                    }
                }

                if (titleView != null) {
                    // Sets left padding to indent + 20 and replaces any top, right and bottom
                    // padding from the layout with 0.
                    titleView.setPadding(indent + 20, 0, 0, 0);
                }
                if (summaryView != null) {
                    summaryView.setPadding(indent + 20, 0,0,0);
                }
                break;
            case "KEY_ADVERTISEMENT_AGREEMENT":
                if (checkBox != null) {
                    // Same handling as above, driven by PushAgreementState.isAdvertisementAgreed(context) instead.
                    if (PushAgreementState.isAdvertisementAgreed(context)) {
                        checkBox.setChecked(true);
                        checkBox.setButtonDrawable(AppCompatResources.getDrawable(context, R.drawable.toggle_on));
                    } else {
                        checkBox.setChecked(false);
                        checkBox.setButtonDrawable(AppCompatResources.getDrawable(context, R.drawable.toggle_off));
                    }
                }

                if (titleView != null) {
                    titleView.setPadding(indent + 20, 0, 0, 0);
                }
                if (summaryView != null) {
                    summaryView.setPadding(indent + 20, 0,0,0);
                }
                break;
            default:
                break;
        }
    }
}
