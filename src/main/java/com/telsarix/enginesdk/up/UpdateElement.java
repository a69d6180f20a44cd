/*
 * Gathers the settings for an update run. The caller supplies context, country code and network
 * option through the builder. The constructor adds device facts taken at that moment: the running
 * SDK level, the ABI reported by the engine wrapper, the engine's private file path and whether
 * write permission for external storage is granted. Values are fixed once built, so a permission
 * granted later only shows up in a newly built element.
 */
package com.telsarix.enginesdk.up;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.telsarix.enginesdk.av.EngineManagerWrapper;

import java.io.File;

public class UpdateElement {
    private Context context;
    private int countryCode;
    private int networkOpt;
    /**
     * Taken from the running device when the object is created, not from the builder.
     */
    private int sdkVersion = Build.VERSION.SDK_INT; // Build.VERSION_CODES
    private String abi;
    private String telsarixPath;
    private boolean isWritableToSdcard;

    /**
     * Package-private, so callers outside the package must go through UpdateBuilder.build.
     */
    UpdateElement(UpdateBuilder builder) {
        this.context = builder.context;
        this.countryCode = builder.countryCode;
        this.networkOpt = builder.networkOpt;
        this.abi = EngineManagerWrapper.getSupportedAbi();
        // Always ends with a separator, e.g. "<filesDir>/telsarix/", so callers can append file
        // names directly.
        this.telsarixPath = builder.context.getFilesDir()+ File.separator +"telsarix"+File.separator;

        this.isWritableToSdcard = context.getPackageManager().checkPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    public Context getContext() {
        return context;
    }

    public int getCountryCode() {
        return countryCode;
    }

    public int getNetworkOpt() {
        return networkOpt;
    }

    public int getSDKVersion() {
        return sdkVersion;
    }

    public String getTelsarixPath(){
        return telsarixPath;
    }

    protected String getAbi() {
        return abi;
    }

    public static final class UpdateBuilder {
        private Context context;
        private int countryCode;
        /**
         * Defaults to 1 when setNetworkOpt is not called; the 0 to 1 range is only an annotation
         * and is not checked at runtime.
         */
        private int networkOpt = 1;

        public UpdateBuilder(@NonNull Context context) {
            this.context = context;
        }

        public UpdateBuilder setCountryCode(int countryCode) {
            this.countryCode = countryCode;
            return this;
        }

        public UpdateBuilder setNetworkOpt(@IntRange(from =0, to =1) int networkOpt) {
            this.networkOpt = networkOpt;
            return this;
        }

        public UpdateElement build() {
            return new UpdateElement(this);
        }
    }
}
