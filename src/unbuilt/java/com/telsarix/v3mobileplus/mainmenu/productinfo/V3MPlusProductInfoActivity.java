package com.telsarix.v3mobileplus.mainmenu.productinfo;

import android.widget.TextView;

import com.telsarix.v3mobileplus.R;
import com.igaworks.dfinery.internal.about.a_2;

public class V3MPlusProductInfoActivity extends a_2 {

    public static boolean isShowing = false;

    @Override
    public void G() {
        // Same version labels as the other product info screen, without any buttons.
        isShowing = true;
        setContentView(R.layout.activity_v3mplus_product_info);

        this.a = ((TextView) this.findViewById(R.id.product_info_pro_ver));
        this.b = ((TextView) this.findViewById(R.id.product_info_engine_ver));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared only after the base teardown finishes.
        isShowing = false;
    }
}
