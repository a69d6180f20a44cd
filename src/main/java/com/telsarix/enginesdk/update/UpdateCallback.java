/*
 * Callback for update runs: three outcome methods each carry a status and LicenseInfo, and
 * onStatus reports progress figures such as phase, speed and elapsed time.
 */
package com.telsarix.enginesdk.update;

public interface UpdateCallback {
    void onSuccess(int status, LicenseInfo licenseInfo);

    void onFailure(int status, LicenseInfo licenseInfo);

    void onCancel(int status, LicenseInfo licenseInfo);

    void onStatus(int status, int phase, int averageSpeed, int elapsedTime, int packageState, int additionalInfo);


}
