package com.talnobex.components.thpagent.api;

/** What the TEE of this device reports about itself. */
public interface DeviceInfo {
    String getCertificatePath();

    byte[] getDeviceCertificate();

    String getDeviceId();

    String getTMFImplementationVersion();

    int getTMFImplementationVersionNumber();

    int getTrustedOSAPILevel();

    String getTrustedOSVersion();

    boolean isTUISupported();
}
