/*
 * Product information screen that fills the version fields of the SDK's version-info base activity
 * from its own layout and routes three buttons. EULA and privacy open the shared agreement detail
 * screen with a title resource and a contents code. The open-source button opens the license
 * screen with a transition. The static isShowing flag is true from content setup until destroy.
 */
package com.telsarix.v3mobileplus.mainmenu.productinfo;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telsarix.v3mobileplus.R;
import com.telsarix.v3mobileplus.initialize.eulapushsetting.EulaPushSettingDetailActivity;
import com.telsarix.v3mobileplus.mainmenu.productinfo.opensourceinfo.OpenSourceLicenseActivity;
import com.igaworks.dfinery.internal.about.VersionInfoActivity;
import com.igaworks.dfinery.internal.logging.ActivityCompatHelper;

public class ProductInfoActivity extends VersionInfoActivity implements View.OnClickListener {

    public static boolean isShowing = false;

    public Button openSourceButton;
    public Button eulaButton;

    /**
     * Base-class hook that sets the layout and points the inherited appVersionView and
     * engineVersionView fields at this layout's text views.
     */
    @Override
    public void initContent() {
        isShowing = true;
        setContentView(R.layout.activity_product_info);
        this.appVersionView = ((TextView) this.findViewById(R.id.product_info_pro_ver));
        this.engineVersionView = ((TextView) this.findViewById(R.id.product_info_engine_ver));

        // EULA
        this.eulaButton = (Button)this.findViewById(R.id.product_info_btn_eula);
        // The EULA and open-source buttons are null-checked, but the privacy button below is not,
        // so the layout must contain product_info_btn_privacy.
        if(this.eulaButton != null) {
            this.eulaButton.setOnClickListener(this);
        }

        // 오픈소스 라이선스
        this.openSourceButton = ((Button) this.findViewById(R.id.product_info_btn_opensource_license));
        if (this.openSourceButton != null) {
            this.openSourceButton.setOnClickListener(this);
        }

        View btn_privacy = this.findViewById(R.id.product_info_btn_privacy);
        btn_privacy.setOnClickListener(this);
    }

    public final void openOpenSourceLicense() {
        Intent intent = new Intent(this, OpenSourceLicenseActivity.class);
        startActivity(intent);
        // Transition argument 0 here matches the one the license screen applies in its own
        // onCreate.
        new ActivityCompatHelper().overrideTransition(this, 0);
    }

    @Override
    public void onClick(View v) {
        // One intent serves both agreement cases, differing only in the title resource id and the
        // contents code, "01" for EULA and "02" for privacy. The open-source case leaves it
        // unused.
        Intent intent = new Intent(this, EulaPushSettingDetailActivity.class);
        switch (v.getId()) {
            case R.id.product_info_btn_eula:
                intent.putExtra("EXTRA_KEY_TITLE", R.string.VMP_EULA_DES_TTL01);
                intent.putExtra("EXTRA_KEY_CONTENTS", "01");
                startActivity(intent);
                break;

            case R.id.product_info_btn_privacy:
                intent.putExtra("EXTRA_KEY_TITLE", R.string.PLUS_HOME_INFO_BTN03);
                intent.putExtra("EXTRA_KEY_CONTENTS", "02");
                startActivity(intent);
                break;

            case R.id.product_info_btn_opensource_license:
                this.openOpenSourceLicense();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isShowing = false;
    }
}
