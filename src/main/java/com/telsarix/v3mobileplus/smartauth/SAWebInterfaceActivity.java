/*
 * Acts as a pass-through: a VIEW intent opens SAMainActivity, and the activity always finishes at
 * once without showing anything.
 */
package com.telsarix.v3mobileplus.smartauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SAWebInterfaceActivity extends Activity {
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      String action = this.getIntent().getAction();
      if ("android.intent.action.VIEW".equals(action)) {
         Intent intent = new Intent(this, SAMainActivity.class);
         this.startActivity(intent);
      }

      this.finish();
   }
}
