/*
 * Builds an about screen that shows the app's version name and build code plus three engine
 * version strings, and sets up a toolbar with an up arrow. onCreate calls the subclass's
 * initContent first, then fills the two version views, then sets up the toolbar, so views assigned
 * in initContent are the ones populated. Engine versions are read from preferences and fetched
 * from the SDK only when a stored value is missing, and fetched values are written back for later
 * calls. Back presses, up taps and direct finish calls all pass through finish, so the closing
 * transition runs on every exit.
 */
package com.igaworks.dfinery.internal.about;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.telsarix.enginesdk.SDKManager;
import com.telsarix.enginesdk.AntiVirus;
import com.telsarix.v3mobileplus.R;
import com.igaworks.dfinery.internal.logging.PreferenceStore;
import com.igaworks.dfinery.internal.logging.ActivityCompatHelper;

public abstract class VersionInfoActivity extends AppCompatActivity {
    
    /**
     * Both views are optional: showVersionInfo skips whichever one is still null.
     */
    public TextView appVersionView;
    public TextView engineVersionView;
    
    
    // 앱 버전 정보 얻는 함수(versionName, versionCode)
    public final String getAppVersionInfo() {
        String versionName = "";
        
        try {
            PackageManager packageManager = getPackageManager();
            // Flags 0 requests no extra package data; only versionName and versionCode are read.
            PackageInfo info = packageManager.getPackageInfo(getPackageName(), 0);
            
            // For versionName "2.1.0" and versionCode 57 this yields "2.1.0(Build 57)".
            versionName = info.versionName + "(Build " + info.versionCode + ")";
        }
        catch (Exception ex) {
            ex.printStackTrace();
            // Any failure, such as the package lookup throwing, yields "N/A" instead of
            // propagating to onCreate.
            versionName = "N/A";
        }
        
        return versionName;
    }
    
    
    public void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.product_info_toolbar);
        
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        
        if (actionBar != null) {
            // Elevation 0 removes the action bar's shadow.
            actionBar.setElevation(0);
            actionBar.setTitle(getString(R.string.PLUS_HOME_LNK02));
            // Shows the up arrow, whose taps arrive as android.R.id.home in onOptionsItemSelected.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        
    }
    
    /**
     * 버전정보 표시하는 함수(AppVersion,EngineVersion)
     */
    public final void showVersionInfo() {
        // 앱 버전 표시
        if (appVersionView != null) {
            // The resource string is used as the format pattern, with the version text as its
            // single argument.
            appVersionView.setText(String.format(getString(R.string.ABOU_INFO_TXT01), getAppVersionInfo()));
        }
        // 엔진 버전 표시
        if (engineVersionView != null) {
            // getEngineVersions runs each time this is called and may query the SDK and write
            // preferences when a stored value is missing.
            engineVersionView.setText(String.format(getString(R.string.ABOU_INFO_TXT02), getEngineVersions()));
        }
    }
    
    
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Applies the helper's transition with argument 0 right after super.onCreate, before any
        // content is built; finish passes 1.
        new ActivityCompatHelper().overrideTransition(this, 0);
        
        // Must come before showVersionInfo, because only views assigned by then are filled.
        initContent();
        showVersionInfo();
        // Looks up the toolbar by id, so the layout holding it must already be set when this runs.
        setupToolbar();
    }
    
    @Override public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true so the menu is shown, though no items are added to it.
        return true;
    }
    
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            this.finish();
        }
        
        // The home item still goes on to the superclass after finishing.
        return super.onOptionsItemSelected(item);
    }
    
    @Override public void finish() {
        super.finish();
        
        new ActivityCompatHelper().overrideTransition(this, 1);
    }
    
    @Override
    public void onBackPressed() {
        // Sends back presses through finish instead of the default handling, so the closing
        // transition applies here too.
        this.finish();
    }
    
    /**
     * Called from onCreate before the versions are shown and the toolbar is set up.
     */
    public abstract void initContent();
    
    // 엔진 버전 정보 얻는 함수
    public final String getEngineVersions() {
        // Preference 에서 기존 엔진 버전 정보 불러오기
        final String virusEngineVersion = new PreferenceStore()
                .getString(getApplicationContext(), "engineversion", "N/A");
        final String avsmartVersion = new PreferenceStore()
                .getString(getApplicationContext(), "avsmartengineversion", "N/A");
        final String anSdkVersion = new PreferenceStore()
                .getString(getApplicationContext(), "mobileengingsdkversion", "N/A");
        // Starting from the stored values means the stored text is still returned if the SDK is
        // skipped or throws.
        String engineVersion = virusEngineVersion;
        String avsmartEngineVersion = avsmartVersion;
        String anSmdkVersion = anSdkVersion;
        
        // An exception partway through keeps whatever values were already assigned and still
        // returns a joined result.
        try {
            // Preference 에서 가져온 버전이 오류가 났으면 네이티브에서 다시 불러오기
            if (virusEngineVersion.contentEquals("N/A") ||
                    avsmartVersion.contentEquals("N/A") ||
                    anSdkVersion.contentEquals("N/A")) {
                // The SDK is asked only when at least one stored value is still the "N/A" default,
                // and then all three values are fetched together.
                SDKManager sdkManager = SDKManager.getInstance();
                
                // With no SDK instance or no antivirus engine, the stored values, including any
                // "N/A", are returned unchanged.
                if (sdkManager != null) {
                    AntiVirus engine = (AntiVirus) sdkManager.getEngine(SDKManager.ENGINE_AV);
                    
                    if (engine != null) {
                        // 바이러스 엔진 버전 정보 불러오기
                        engineVersion = engine.getSignatureVersion();
                        // AVSmart Engine 버전 정보 불러오기
                        avsmartEngineVersion = engine.getEngineVersion();
                        // AN Mobile SDK 버전 정보 불러오기
                        anSmdkVersion = SDKManager.getInstance().getEngineVersions().get("libEngineManager.so");
                        
                        // A failed preference write is ignored so the fetched values are still
                        // returned.
                        try {
                            // 바이러스 엔진 버전 정보 설정
                            if (engineVersion != null) {
                                // Null results are not stored, so the key keeps its "N/A" default
                                // and the SDK is asked again on the next call.
                                new PreferenceStore().putString(getApplicationContext(), "engineversion", engineVersion);
                            }
                            // AVSmart Engine 버전 정보 설정
                            if (avsmartEngineVersion != null) {
                                new PreferenceStore().putString(
                                        getApplicationContext(),
                                        "avsmartengineversion",
                                        avsmartEngineVersion
                                );
                            }
                            // AN Mobile SDK 버전 정보 설정
                            if (anSmdkVersion != null) {
                                new PreferenceStore().putString(getApplicationContext(), "mobileengingsdkversion", anSmdkVersion);
                            }
                        }
                        catch (Exception ignored) { }
                    }
                }
            }
        }
        catch (Exception ignored) { }
        
        // Joins the three values in a fixed order, for example "A / B / C"; a value never stored
        // shows as "N/A".
        return engineVersion + " / " + avsmartEngineVersion + " / " + anSmdkVersion;
    }
}
