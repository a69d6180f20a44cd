/*
 * Reduced product information screen: the same version-info base activity with its own layout and
 * no buttons, plus a static isShowing flag set in content setup and cleared on destroy.
 */
package com.telsarix.v3mobileplus.mainmenu.productinfo;

import android.widget.TextView;

import com.telsarix.v3mobileplus.R;
import com.igaworks.dfinery.internal.about.VersionInfoActivity;

public class V3MPlusProductInfoActivity extends VersionInfoActivity {

    public static boolean isShowing = false;

    @Override
    public void initContent() {
        isShowing = true;
        setContentView(R.layout.activity_v3mplus_product_info);

        // Uses the same view ids as ProductInfoActivity for the two version fields.
        this.appVersionView = ((TextView) this.findViewById(R.id.product_info_pro_ver));
        this.engineVersionView = ((TextView) this.findViewById(R.id.product_info_engine_ver));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isShowing = false;
    }
}
