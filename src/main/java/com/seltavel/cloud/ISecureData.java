package com.seltavel.cloud;

/**
 * Container the cloud client puts decrypted key material into: setData takes the plain bytes and
 * returns the protected form the caller keeps (e.g. in an ExportedCertificate); getData turns such
 * a protected form back into the plain bytes.
 */
public interface ISecureData {
    /**
     * The returned protected form is what callers keep. getData must accept exactly that output.
     */
    byte[] setData(byte[] plain);

    byte[] getData(byte[] protectedForm);
}
