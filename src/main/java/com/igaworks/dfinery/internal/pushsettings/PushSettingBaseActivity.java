package com.igaworks.dfinery.internal.pushsettings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.telsarix.v3mobileplus.R;
import com.telsarix.v3mobileplus.gcm.AGREEMENT_TYPE;
import com.telsarix.v3mobileplus.gcm.GcmAlertActivity;
import com.telsarix.v3mobileplus.gcm.PushAgreementHandler;
import com.telsarix.v3mobileplus.gcm.PushData;
import com.telsarix.v3mobileplus.mainmenu.pushsetting.CustomCheckboxForPushSettingPreference;
import com.igaworks.dfinery.internal.n2.PushAgreementCallback;
import com.igaworks.dfinery.internal.n2.PushAgreementState;

import java.util.ArrayList;

/**
 * The push settings screen: one toggle row for news and one for ad notifications. A tap sends the
 * flipped value to the push server; PushAgreementHandler stores it once the server accepts it, and
 * the row and the saved-setting alert (GcmAlertActivity) then show the new state.
 */
public class PushSettingBaseActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_setting);
        // Only on first creation. After rotation or restore the fragment manager brings the
        // fragment back, and replacing here would rebuild it and drop that state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.push_setting_container, new PushSettingFragment())
                    .commit();
        }
    }

    public static class PushSettingFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceClickListener {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            Context context = getPreferenceManager().getContext();
            PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(context);
            // The keys are what onPreferenceClick uses to tell the two rows apart.
            screen.addPreference(row(context, "KEY_NEWSINFO_AGREEMENT", R.string.VMP_EULA_CHK02));
            screen.addPreference(row(context, "KEY_ADVERTISEMENT_AGREEMENT", R.string.VMP_EULA_CHK03));
            setPreferenceScreen(screen);
        }

        private Preference row(Context context, String key, int titleRes) {
            CustomCheckboxForPushSettingPreference preference = new CustomCheckboxForPushSettingPreference(context);
            preference.setKey(key);
            preference.setTitle(titleRes);
            preference.setLayoutResource(R.layout.custom_checkbox_preference);
            // The preference stores nothing itself; the agreement is stored only by
            // PushAgreementHandler after the server accepts.
            preference.setPersistent(false);
            preference.setOnPreferenceClickListener(this);
            return preference;
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            // The application context, because the server's answer may come after the fragment is
            // gone.
            final Context context = requireContext().getApplicationContext();
            final boolean ad = "KEY_ADVERTISEMENT_AGREEMENT".equals(preference.getKey());
            // The value sent is the opposite of the stored agreement, not of what the row
            // currently shows.
            final boolean agree = ad ? !PushAgreementState.isAdvertisementAgreed(context)
                    : !PushAgreementState.isNewsInfoAgreed(context);
            ArrayList<PushData> list = new ArrayList<>();
            list.add(new PushData(ad ? AGREEMENT_TYPE.EventAd.getKey() : AGREEMENT_TYPE.NewsInfo.getKey(), agree ? "Y" : "N"));
            // Disabled until the server answers, so a second tap cannot send a conflicting
            // request.
            preference.setEnabled(false);
            new PushAgreementHandler().sendPushAgreement(context, list, new PushAgreementCallback() {
                @Override
                public void onSuccess() {
                    // The handler has stored the new value; enabling the row rebinds it, which
                    // redraws the toggle.
                    preference.setEnabled(true);
                    // The answer may arrive after the fragment has left its activity, and
                    // requireActivity would then throw.
                    if (isAdded()) {
                        Intent intent = new Intent(requireActivity(), GcmAlertActivity.class);
                        // Alert types: agreeing to ads 1, withdrawing from ads 4, news 2 either
                        // way.
                        intent.putExtra("KEY_ALERT_TYPE", ad ? (agree ? 1 : 4) : 2);
                        startActivity(intent);
                    }
                }

                @Override
                public void onFailure() {
                    failed(preference);
                }

                @Override
                public void onError(String error) {
                    // Failures and errors are treated the same: the row is enabled again, the
                    // stored value stays as it was, and a toast is shown if the fragment is still
                    // attached.
                    failed(preference);
                }
            });
            // true marks the click as handled.
            return true;
        }

        private void failed(Preference preference) {
            preference.setEnabled(true);
            if (isAdded()) {
                Toast.makeText(requireContext(), R.string.SETT_PUSH_FAIL, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
