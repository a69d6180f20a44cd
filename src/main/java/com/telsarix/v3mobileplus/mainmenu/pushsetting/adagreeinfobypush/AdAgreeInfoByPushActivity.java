/*
 * Shows when the user agreed to advertising pushes, read from an epoch-millisecond string in the
 * launch intent. It has a confirm button that closes the screen and an underlined opt-out link.
 * onCreate hands the launch intent to init, which inflates the layout, routes both clicks to
 * onClick and fills the detail and date text. The opt-out link closes this screen and opens
 * SAMainActivity or MainActivity, chosen by the remote CNS setting, with noti_type 50.
 */
package com.telsarix.v3mobileplus.mainmenu.pushsetting.adagreeinfobypush;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telsarix.v3mobileplus.R;
import com.telsarix.v3mobileplus.mainnative.SAMainActivity;
import com.telsarix.v3mobileplus.mainwebview.MainActivity;
import com.igaworks.dfinery.internal.config.RemoteConfigLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AdAgreeInfoByPushActivity extends AppCompatActivity implements View.OnClickListener {

    public Button confirmButton;
    public TextView agreeDetailView;
    public TextView agreeDateView;
    public TextView optOutLinkView;

    public final void init(Intent intent) {
        setContentView(R.layout.activity_ad_push_agree_info);

        String eventTimeMillis = intent.getStringExtra("AD_PUSH_INFO_V3MPLUS_AD_AGREE_DATE");

        confirmButton = findViewById(R.id.btn_push_agree_info_check_ok);
        if (confirmButton != null) {
            confirmButton.setOnClickListener(this);
        }

        agreeDetailView = findViewById(R.id.ad_push_info_agree_detail);
        agreeDateView = findViewById(R.id.ad_push_info_agree_date);

        // Text is filled only when both views exist; without the date extra both are set empty, so
        // neither the detail line nor a date appears.
        if (agreeDetailView != null && agreeDateView != null) {
            String agreeDetailText = "";
            String agreeDateText = "";
            if (eventTimeMillis != null) {
                agreeDetailText = getString(R.string.AGR_EXPR_TXT06);
                // Long.parseLong throws NumberFormatException for a non-numeric extra, which ends
                // init before the opt-out link is set up.
                agreeDateText = formatDate(Long.parseLong(eventTimeMillis));
            }
            agreeDetailView.setText(agreeDetailText);
            agreeDateView.setText(agreeDateText);
        }

        optOutLinkView = findViewById(R.id.ad_push_info_agree_optout_link);
        if (optOutLinkView != null) {
            optOutLinkView.setOnClickListener(this);

            SpannableString spanString = new SpannableString(optOutLinkView.getText()) ;
            UnderlineSpan UnderlineSpanApply = new UnderlineSpan() ;
            // The underline covers the whole existing text, from 0 to its length, so the layout's
            // wording is kept and only styled.
            spanString.setSpan(UnderlineSpanApply, 0, spanString.length(), 0) ;
            optOutLinkView.setText(spanString);
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks are told apart by comparing the view with the stored fields, so both fields must
        // still hold the views set by init.
        if (view == confirmButton) {
            finish();
        } else if (view == optOutLinkView) {
            finish();

            Intent intent;
            // Both branches put the same extra; the CNS setting only picks the target activity.
            if (!RemoteConfigLoader.isCnsEnabled(this)) {
                intent = new Intent(this, SAMainActivity.class);
                intent.putExtra("noti_type", 50);
            } else {
                intent = new Intent(this, MainActivity.class);
                intent.putExtra("noti_type", 50);
            }
            startActivity(intent);
            overridePendingTransition(R.anim.zoom_enter, 0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        init(getIntent());
    }

    public final String formatDate(long ts) {
        SimpleDateFormat sdf;
        Date date;

        // SimpleDateFormat uses the device's default time zone, and Locale.KOREA does not change
        // it. With that zone at UTC+9, ts 0 gives 1970-01-01 09:00:00, with HH as a 24-hour clock.
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
        date = new Date(ts);

        return sdf.format(date);
    }
}
