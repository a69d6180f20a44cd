/*
 * Shows an info screen with the product and engine version strings read from preferences, plus a
 * list built from the package entries in the application's string map. initUi does all the setup
 * and runs again on each portrait or landscape change. Each rebuild clears the application's
 * detected items, re-reads the configuration and fills a fresh adapter. Installed packages get
 * their real icon and stored name, while packages that are not installed collapse into one
 * placeholder row. The screen finishes itself in onStop, so it never stays in the back stack.
 */
package com.telsarix.v3mobileplus.main;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;
import java.util.Set;

import com.telsarix.v3mobileplus.R;

import com.igaworks.dfinery.internal.avinfo.AppListAdapter;
import com.igaworks.dfinery.internal.avinfo.AppUtils;
import com.telsarix.mobilecommon.Util.PreferenceMgr.PreferenceMgr;

public class V3MPlusInfoActivity extends Activity {
    /**
     * Fallback text shown when a version preference has not been stored.
     */
    private final String notAvailable = "N/A";

    private PreferenceMgr prefs = null;
    private Configuration config = null;

    private TextView productVersionView = null;
    private TextView engineVersionView = null;

    private ListView appListView = null;

    private V3MPApplication application = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUi();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Leaving the screen always ends it, so coming back creates a new instance and runs initUi
        // again.
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only portrait and landscape rebuild the layout; any other orientation value keeps the
        // current views.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
            case Configuration.ORIENTATION_LANDSCAPE:
                initUi();
        }
    }

    private void initUi() {
        application = (V3MPApplication) getApplication();
        // Both detected-item lists are emptied on every initUi call, including the call made after
        // rotation.
        application.clearDetectedItems();
        application.clearSecondaryDetectedItems();

        // setContentView must come before findTextViews and the RecyclerView lookup, because both
        // resolve views from this layout.
        setContentView(R.layout.layout_app_list);

        prefs = new PreferenceMgr(this);
        config = getResources().getConfiguration();

        findTextViews();
        // Runs after findTextViews because it writes into the two TextView fields that method
        // assigns.
        showVersions();

        RecyclerView recyclerView = (RecyclerView)findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        // Landscape lays the rows out side by side; every other orientation scrolls them
        // vertically.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        } else {
            mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        }
        recyclerView.setLayoutManager(mLayoutManager);

        AppListAdapter adapter = new AppListAdapter(this);
        recyclerView.setAdapter(adapter);
        populateAppList(adapter);
    }

    private void findTextViews() {
        productVersionView = (TextView) findViewById(R.id.V3MPInfoProductVersion);
        engineVersionView = (TextView) findViewById(R.id.V3MPInfoEngineVersion);
    }

    private void showVersions() {
        // A key that was never saved returns notAvailable, so the formatted line shows N/A instead
        // of an empty value.
        String version = prefs.getStringValue("productversion", notAvailable);
        String dataVersion = prefs.getStringValue("engineversion", notAvailable);

        productVersionView.setText(String.format(getString(R.string.v3mp_info_version_product), version));
        engineVersionView.setText(String.format(getString(R.string.v3mp_info_version_engine), dataVersion));
    }

    private void populateAppList(AppListAdapter adapter) {
        boolean hasDisabled = false;

        Map<String, String> stringMap = application.getStringMap();

        // An empty map adds nothing, which leaves the list blank.
        if (stringMap.size() > 0) {
            Set<String> keySet = stringMap.keySet();

            for (String packageName : keySet) {
                try {
                    // Each installed package uses its map value as the label and its system icon
                    // as the picture; for example, two installed keys add two rows, in the map's
                    // key order.
                    if (AppUtils.isPackageInstalled(this, packageName)) {
                        String appName = stringMap.get(packageName);
                        // Throws NameNotFoundException if the package is gone after the install
                        // check; the catch then skips only this entry and the loop continues.
                        Drawable appIcon = getPackageManager().getApplicationIcon(packageName);

                        adapter.addItem(appIcon, packageName, appName);
                    } else {
                        // only one placeholder entry is shown for all other packages
                        if (!hasDisabled) {
                            String disabledLabel = getString(R.string.app_disabled);
                            Drawable icon = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_shield, null);
                            // The row keeps the package name of the first missing package met
                            // during iteration, and hasDisabled then stops every later one from
                            // adding a row.
                            adapter.addItem(icon, packageName, disabledLabel);

                            hasDisabled = true;
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private boolean isValidPackageName(String packageName) {
        if (packageName.contains("-")) {
            return false;
        }
        return true;
    }

    private void buildAppSummary() {
        int counter = 1;
        String summary = "";

        Map<String, String> stringMap = application.getStringMap();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (stringMap.size() != 0) {
                Set<String> keySet = stringMap.keySet();

                for (String packageName : keySet) {
                    if (counter == 1) {
                        summary += stringMap.get(packageName);
                        counter++;
                    } else if (counter > 1) {
                        summary += ", ";
                        summary += stringMap.get(packageName);
                        counter++;
                    }
                }
            }
        } else {
            if (stringMap.size() == 0) {
                summary = "";
            } else {
                Set<String> keySet = stringMap.keySet();

                for (String packageName : keySet) {
                    if (counter == 1) {
                        summary = " - " + stringMap.get(packageName);
                        counter++;
                    } else if (counter > 1) {
                        summary += "\n";
                        summary += " - ";
                        summary += stringMap.get(packageName);
                        counter++;
                    }
                }
            }
        }
    }
}
