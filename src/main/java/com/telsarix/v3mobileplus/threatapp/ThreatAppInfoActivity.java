/*
 * Shows the details of one detected threat, either an installed package or a file on storage, and
 * lets the user uninstall it, delete it, or add and remove a list exception for it. onCreate reads
 * the intent extras and loads the matching ThreatAppData record. It then builds the toolbar, fills
 * the views and listens for package removals, in that order. Button clicks in onClick change the
 * exception state through ThreatAppManager or remove the item, and set changed. finish reports
 * changed to the caller.
 */
package com.telsarix.v3mobileplus.threatapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.telsarix.database.entity.ThreatAppData;
import com.telsarix.v3mobileplus.R;
import com.igaworks.dfinery.internal.storage.DataAccessFacade;
import com.igaworks.dfinery.internal.threat.ThreatAppDetailItem;
import com.igaworks.dfinery.internal.logging.PackageUtil;
import com.igaworks.dfinery.internal.logging.ActivityCompatHelper;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.Nullable;

/**
 * Activity behind the threat detail screen; it is the click listener for its own delete, exception
 * and unlock buttons.
 */
public final class ThreatAppInfoActivity extends AppCompatActivity
        implements View.OnClickListener {
    /**
     * 0 means an installed package and any other value means a file; only the value 1 changes the
     * delete label and the exception rules.
     */
    public int type;
    public String pkgName = "";
    public String category = "";
    public String filePath = "";
    public boolean isExcepted;
    public boolean isRealTime;

    /**
     * Set by any action that alters the threat list, so that finish returns the result code to the
     * caller.
     */
    public boolean changed;
    public DataAccessFacade dbHandler;
    /**
     * Record for the shown threat; may stay null when no stored record matches, so every read of
     * it is null-guarded.
     */
    public ThreatAppData appData;

    /**
     * Created in registerPackageReceiver and unregistered in finish, so finish expects it to have
     * been registered first.
     */
    public BroadcastReceiver receiver;
    public ConstraintLayout exceptionBtn;
    public ConstraintLayout deleteBtn;
    public ConstraintLayout unlockBtn;
    public TextView severityView;

    /**
     * Fills every label from type, pkgName, filePath, category and appData, wires the three
     * buttons, and picks which action buttons are visible; onCreate calls it only after those
     * fields are loaded.
     */
    private final void bindViews() {
        ImageView icon = findViewById(R.id.info_appicon);
        if (type == 0) {
            Context context = icon.getContext();
            icon.setImageDrawable(PackageUtil.getAppIconOrDefault(context, pkgName));
        } else {
            icon.setImageResource(R.drawable.icon_icon_apk_46);
        }

        TextView nameView = findViewById(R.id.info_appname);

        String name = "";
        if (type == 0) {
            if (appData != null) {
                name = appData.getAppName();
                if (name == null) {
                    name = "";
                }
            }

        } else {
            // A file's name comes from the record's path, not from filePath, and stays blank if
            // that path no longer exists on disk.
            String path = appData != null ? appData.getPath() : null;
            if (path == null) {
                path = "";
            }

            File file = new File(path);

            if (file.exists()) {
                name = file.getName();
            }
        }
        nameView.setText(name);

        TextView severityView = findViewById(R.id.info_severity);
        String severity = appData != null ? appData.getSeverity() : null;
        if (severity == null) {
            severity = "";
        }

        // Each case still confirms the value with equals because different strings can share a
        // hash code; a shared hash without an exact match hides the label, as does any value other
        // than the three known severities, including an empty one.
        switch (severity.hashCode()) {
            case -1078030475:
                if (severity.equals("medium")) {
                    severityView.setText(getString(R.string.THRTAPP_EXCP_DES02));
                    severityView.setTextColor(ContextCompat.getColor(this, R.color.F8A));
                    break;
                } else {
                    severityView.setVisibility(View.GONE);
                    break;
                }

            case 107348:
                if (severity.equals("low")) {
                    severityView.setText(getString(R.string.THRTAPP_EXCP_DES03));
                    severityView.setTextColor(ContextCompat.getColor(this, R.color.E8));
                    break;
                } else {
                    severityView.setVisibility(View.GONE);
                    break;
                }

            case 3202466:
                if (severity.equals("high")) {
                    severityView.setText(getString(R.string.THRTAPP_EXCP_DES01));
                    severityView.setTextColor(ContextCompat.getColor(this, R.color.F0));
                    break;
                } else {
                    severityView.setVisibility(View.GONE);
                    break;
                }

            default:
                severityView.setVisibility(View.GONE);
                break;
        }

        CharSequence charSequence = type == 0 ?
                getString(R.string.THRTAPP_APP_TXT01) : getString(R.string.THRTAPP_FILE_TXT01);
        // Kept in a field, although nothing else in this class reads it.
        this.severityView = severityView;

        TextView installView = findViewById(R.id.info_install);
        installView.setText(charSequence);
        // info_description is written again further down with the category text, so this value
        // only lasts until then.
        charSequence = type == 0 ?
                getString(R.string.THRTAPP_APP_TXT01) : getString(R.string.THRTAPP_FILE_DES01);
        installView = findViewById(R.id.info_description);
        installView.setText(charSequence);
        // Turns the category extra into a position in threat_category_str, which is read further
        // down.
        int index = THREAT.Companion.valueToIndex(category);

        installView = findViewById(R.id.info_install_value);
        // Dates show as a four-digit year, two-digit month and two-digit day, joined by dots.
        DateFormat sdf = new SimpleDateFormat(
                "yyyy.MM.dd",
                Locale.KOREA);

        // For a package, the record's installed time is preferred. Without a record, the first install
        // time comes from the package manager. If the package is not found there, the date text is
        // simply left unset instead of failing.
        if (type == 0) {
            if (appData != null) {
                String template = getString(R.string.THRTAPP_APP_TXT011);
                charSequence = String.format(template, sdf.format(new Date(appData.getInstalledTime())));
                installView.setText(charSequence);
            } else{
                try {
                    String template = getString(R.string.THRTAPP_APP_TXT011);
                    // Throws NameNotFoundException when pkgName is not installed, which the empty
                    // catch absorbs.
                    charSequence = String.format(template, sdf.format(new Date(getFirstInstallTime())));
                    installView.setText(charSequence);
                 } catch (Exception e) {
                }
            }
        } else {
            String template = getString(R.string.THRTAPP_APP_TXT011);
            // File.lastModified returns 0 for a missing file, so a vanished file shows the epoch
            // date rather than failing.
            charSequence = String.format(template, sdf.format(new Date(new File(filePath).lastModified())));
            installView.setText(charSequence);
        }

        charSequence = type == 0 ?
                getString(R.string.THRTAPP_APP_TXT02) : getString(R.string.THRTAPP_FILE_TXT02);
        TextView pkgNameView = findViewById(R.id.info_pkgname);
        pkgNameView.setText(charSequence);
        CharSequence pkgNameText = "";

        pkgNameView = findViewById(R.id.info_pkgname_value);
        if (type == 0) {
            String template = getString(R.string.THRTAPP_APP_TXT021);
            pkgNameText = String.format(template, pkgName);
            pkgNameView.setText(pkgNameText);
        } else {
            String template = getString(R.string.THRTAPP_APP_TXT021);
            pkgNameText = String.format(template, filePath);
            pkgNameView.setText(pkgNameText);
        }

        ConstraintLayout constraintLayout = findViewById(R.id.info_delete);
        constraintLayout.setOnClickListener(this);
        deleteBtn = constraintLayout;

        constraintLayout = findViewById(R.id.info_exception);
        constraintLayout.setOnClickListener(this);
        exceptionBtn = constraintLayout;
        CharSequence descriptionText;
        TextView descView = findViewById(R.id.info_description);
        // The index must fall inside the threat_category_str array, or this lookup throws.
        String category = descView.getResources().getStringArray(R.array.threat_category_str)[index];
        if (type == 0) {
            // Real-time detections use a fixed message without the category; scanned packages and
            // files have the category name put into their message.
            if (isRealTime) {
                descriptionText = getString(R.string.THRTAPP_APP_DES02);
            } else {
                String string = getString(R.string.THRTAPP_APP_DES01);
                descriptionText = String.format(string, category);
            }
        } else {
            String template = getString(R.string.THRTAPP_FILE_DES01);
            descriptionText = String.format(template, category);
        }
        descView.setText(descriptionText);

        TextView deleteTv = findViewById(R.id.delete_tv);
        // Only type 1 gets a different delete label; other types keep the layout's text.
        if (type == 1) {
            deleteTv.setText(getString(R.string.MLPT_NTFC_BRMR_BTN02));
        }

        ConstraintLayout unlockView = findViewById(R.id.info_unlock);
        unlockView.setOnClickListener(this);
        unlockBtn = unlockView;

        // The checks run in priority order: real-time hides both buttons, an existing exception
        // offers unlock, malware or a file offers neither, and anything else offers exception.
        if (isRealTime) {
            exceptionBtn.setVisibility(View.GONE);
            unlockBtn.setVisibility(View.GONE);
        } else if (isExcepted) {
            // INVISIBLE rather than GONE keeps the exception button's space, so the unlock button
            // appears without the layout shifting.
            exceptionBtn.setVisibility(View.INVISIBLE);
            unlockBtn.setVisibility(View.VISIBLE);
        } else if (Intrinsics.areEqual(this.category, THREAT.TYPE_ITEM_MALWARE.getValue()) || type == 1) {
            exceptionBtn.setVisibility(View.GONE);
            unlockBtn.setVisibility(View.GONE);
        } else {
            exceptionBtn.setVisibility(View.VISIBLE);
            unlockBtn.setVisibility(View.GONE);
        }
    }


    /**
     * Title depends on type, so onCreate must read the type extra before calling this; the up
     * arrow is handled in onOptionsItemSelected.
     */
    private final void setupToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setElevation(0.0f);
            String ttl = type == 0 ?
                    getString(R.string.THRTAPP_APP_TTL01) : getString(R.string.THRTAPP_FILE_TTL01);

            actionBar.setTitle(ttl);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }



    /**
     * Reads the extras, resolves appData, then builds the screen; bindViews relies on every field
     * set here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new ActivityCompatHelper().overrideTransition(this, 0);

        setContentView(R.layout.activity_threatapp_info);
        dbHandler = new DataAccessFacade();

        // A missing type extra defaults to 0, so the screen treats the item as an installed
        // package.
        type = getIntent().getIntExtra("type", 0);
        category = getIntent().getStringExtra("category");
        // A null category becomes an empty string so later comparisons and the index lookup never
        // see null.
        if(category == null){
            category = "";
        }

        isExcepted = getIntent().getBooleanExtra("isExcepted", false);
        isRealTime = getIntent().getBooleanExtra("isRealTime", false);

        // Packages are looked up by name and files by path; both lookups may leave appData null.
        if (type == 0) {
            pkgName = getIntent().getStringExtra("pkgName") == null ? "" : getIntent().getStringExtra("pkgName");
            if (!Intrinsics.areEqual(
                    appData != null ? appData.getCategory() : null,
                    THREAT.TYPE_ITEM_MALWARE.getValue())) {
                // One package can have several records, among them downloaded-file entries that
                // are skipped.
                List list = dbHandler.getThreatAppsByName(pkgName);
                // first record of the package that is not a downloaded file
                Object found = null;
                for (Object item : list) {
                    if (!Intrinsics.areEqual(((ThreatAppData) item).getStatus(), STATUS.TYPE_DOWNLOADED.getValue())) {
                        found = item;
                        break;
                    }
                }
                appData = (ThreatAppData) found;
            }
        } else {
            filePath = getIntent().getStringExtra("path") == null ? "" : getIntent().getStringExtra("path");
            // No record for the path leaves appData null, and bindViews then shows a blank name.
            appData = dbHandler.getThreatAppByPath(filePath);
        }

        setupToolbar();

        bindViews();

        registerPackageReceiver();
    }

    /**
     * Asks the package manager for pkgName with no extra flags; throws NameNotFoundException if
     * the package is not installed.
     */
    public final long getFirstInstallTime() throws PackageManager.NameNotFoundException {
        PackageInfo packageInfo = getPackageManager().getPackageInfo(pkgName, 0);
        return packageInfo.firstInstallTime;
    }

    /**
     * Listens for package removals so the screen closes once the shown app is uninstalled, whether
     * that happens through the delete button or elsewhere.
     */
    private final void registerPackageReceiver() {
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onPackageEvent(intent);
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
        intentFilter.addDataScheme("package");
        // From this API level the receiver is registered with an explicit export flag, which the
        // system package broadcast needs in order to reach it; older levels use the plain
        // two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            BroadcastReceiver broadcastReceiver = this.receiver;
            registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            BroadcastReceiver broadcastReceiver = this.receiver;
            registerReceiver(broadcastReceiver, intentFilter);
        }
    }

    /**
     * Ignores intents without data; any PACKAGE_REMOVED with data sets changed and closes the
     * screen, because the removed package name is read but never compared with pkgName.
     */
    public final void onPackageEvent(Intent intent) {
        if ((intent != null ? intent.getData() : null) != null) {
            Uri data = intent.getData();
            data.getSchemeSpecificPart();
            if (Intrinsics.areEqual(intent.getAction(), "android.intent.action.PACKAGE_REMOVED")) {
                changed = true;
                finish();
            }
        }
    }

    @Override
    public void finish() {
        BroadcastReceiver broadcastReceiver = this.receiver;
        // Runs before super.finish so the receiver is gone before the activity closes.
        unregisterReceiver(broadcastReceiver);
        // result code telling the caller that the threat list changed
        if (changed) {
            setResult(111);
        }
        super.finish();
        // Called with 1 here and with 0 in onCreate, pairing the exit with the entry.
        new ActivityCompatHelper().overrideTransition(this, 1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar's up arrow acts as back; super still runs afterwards and gets the same item.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * A null view or an unknown id falls through every branch and does nothing.
     */
    @Override
    public void onClick(@Nullable View view) {
        Integer viewId = view != null ? view.getId() : null;
        if (viewId == null || viewId.intValue() != R.id.info_exception) {
            if (viewId == null || viewId.intValue() != R.id.info_delete) {
                if (viewId != null && viewId.intValue() == R.id.info_unlock) {
                    // Removes the exception, then swaps the buttons back to the non-excepted
                    // layout without reloading data.
                    this.changed = true;
                    Toast.makeText(this, R.string.EXCP_LIST_TOAST01, Toast.LENGTH_LONG).show();
                    String appCategory = appData != null ? appData.getCategory() : null;
                    ThreatAppManager.INSTANCE.removeException(appCategory != null ? appCategory : "", pkgName);
                    unlockBtn.setVisibility(View.GONE);
                    exceptionBtn.setVisibility(View.VISIBLE);
                }
            } else {
                // Deleting an installed app is handed to PackageUtil.uninstallApp. A file is deleted here only after
                // the user confirms in a dialog.
                if (type == 0) {
                    // Uninstall only starts here; the screen closes later through the
                    // PACKAGE_REMOVED receiver.
                    PackageUtil.uninstallApp(this, pkgName);
                } else {
                    new AlertDialog.Builder(this).setTitle(getString(R.string.THRTAPP_FILE_TTL02))
                            .setMessage(R.string.THRTAPP_FILE_TXT03)
                            .setPositiveButton(R.string.THRTAPP_APP_BTN02, (dialog, which) -> {
                                dialog.dismiss();
                                // Prefers the record's stored path and uses the path extra only
                                // when no record was found.
                                String threatPath = appData != null ? appData.getPath() : filePath;
                                if (new File(threatPath != null ? threatPath : "").delete()) {
                                    // The removal broadcast carries the path so listeners can drop
                                    // the entry from their lists.
                                    Intent intent = new Intent("action.file.removed");
                                    intent.putExtra("path", threatPath != null ? threatPath : "");
                                    this.sendBroadcast(intent);
                                    this.finish();
                                } else {
                                    // Even when the delete fails, confirming the error sends the
                                    // same removal broadcast and closes the screen.
                                    new AlertDialog.Builder(this)
                                            .setMessage(this.getString(R.string.THRTAPP_FILE_TXT04))
                                            .setNegativeButton(R.string.COMMON_BTN_OK, (dialog1, which1) -> {
                                                dialog1.dismiss();
                                                Intent intent = new Intent("action.file.removed");
                                                intent.putExtra("path", threatPath != null ? threatPath : "");
                                                this.sendBroadcast(intent);
                                                this.finish();
                                            }).create().show();
                                }
                            }).setNegativeButton(R.string.COMMON_BTN_CANCEL, (dialog, which) -> dialog.dismiss()).show();
                }

            }
        } else {
            // isMalware ends up with the flag of the last not-installed item whose name matches the
            // record's name. If nothing matches, isMalware stays false.
            String appCategory = appData != null ? appData.getCategory() : null;
            // Items are matched by package name against the record's name to find out whether the
            // package is marked as malware.
            ArrayList arrayList = ThreatAppManager.INSTANCE.getNotInstalled(appCategory != null ? appCategory : "");
            boolean isMalware = false;
            Iterator iterator = arrayList.iterator();
            while (iterator.hasNext()) {
                ThreatAppDetailItem threatAppDetailItem = (ThreatAppDetailItem) iterator.next();
                if (Intrinsics.areEqual(threatAppDetailItem.getPkgName(), appData != null ? appData.getName() : null)) {
                    isMalware = threatAppDetailItem.isMalware();
                }
            }
            // Malware or high-severity items only get an explanatory notice; no exception is
            // added.
            if (isMalware || Intrinsics.areEqual(appData != null ? appData.getSeverity() : null, "high")) {
                new AlertDialog.Builder(this).setTitle(this.getString(R.string.THRTAPP_EXCP_TTL02)).setMessage(this.getString(R.string.THRTAPP_EXCP_TXT02)).setNegativeButton(R.string.COMMON_BTN_OK, (dialog, o) -> dialog.dismiss()).create().show();
            } else if (type == 1) {
                new AlertDialog.Builder(this).setTitle(this.getString(R.string.THRTAPP_EXCP_TTL02)).setMessage(this.getString(R.string.THRTAPP_EXCP_TXT03)).setNegativeButton(R.string.COMMON_BTN_OK, (dialog, o) -> dialog.dismiss()).create().show();
            } else {
                // Only after the user confirms is the exception stored and changed set; cancelling
                // leaves everything unchanged.
                new AlertDialog.Builder(this).setTitle(this.getString(R.string.THRTAPP_EXCP_TTL01)).setMessage(this.getString(R.string.THRTAPP_EXCP_TXT01)).setNegativeButton(R.string.COMMON_BTN_CANCEL, (dialog, o) -> dialog.dismiss()).setPositiveButton(R.string.THRTAPP_EXCP_BTN01, (dialog, n) -> {
                    Toast.makeText(this, R.string.THRTAPP_EXCP_TOAST01, Toast.LENGTH_LONG).show();
                    this.changed = true;
                    ThreatAppManager.INSTANCE.addException(appCategory != null ? appCategory : "", pkgName);
                    dialog.dismiss();
                    // Mirrors the excepted layout from bindViews: unlock shown, exception button
                    // kept invisible but still taking its space.
                    unlockBtn.setVisibility(View.VISIBLE);
                    exceptionBtn.setVisibility(View.INVISIBLE);
                }).create().show();
            }
        }
    }
}
