package com.seltavel.cloud.core;

/**
 * Cloud NPKI core operations used by the client; the licence check runs in the native core.
 */
public class Cloud {

    /** Config.hasValidLicense: the manifest's API key checked against the app id and customer id. */
    public static boolean verifyLicense(String apiKey, String appId, String customerId) {
        return Native.getInstance().verifyLicense(apiKey, appId, customerId);
    }

    /** Client.importCertificate: the key is checked against the certificate before any upload. */
    public static boolean verify(byte[] privateKey, byte[] signCert) {
        return Native.getInstance().verifyKey(privateKey, signCert);
    }

    /** A certificate's opened private key and the out key it is handed over with. */
    public static class ExportKey {
        /**
         * Both arrays are held and returned as given, without copying.
         */
        private final byte[] privateKey;
        private final byte[] outKey;

        public ExportKey(byte[] privateKey, byte[] outKey) {
            this.privateKey = privateKey;
            this.outKey = outKey;
        }

        public byte[] getPrivateKey() {
            return privateKey;
        }

        public byte[] getOutKey() {
            return outKey;
        }
    }

    /** null when keyInfo does not open the key. */
    public ExportKey decryptCloudKey(byte[] cloudKey, byte[] keyInfo, byte[] seed) {
        // keys[0] is the private key and keys[1] the out key.
        byte[][] keys = Native.getInstance().decryptCloudKey(cloudKey, keyInfo, seed);
        return keys == null ? null : new ExportKey(keys[0], keys[1]);
    }

    /**
     * Instance methods, unlike verify and verifyLicense, yet all of them share the one Native
     * instance.
     */
    public byte[] changeCloudKey(byte[] cloudKey, byte[] keyInfo, byte[] previousSeed, byte[] newKeyInfo, byte[] seed) {
        return Native.getInstance().changeCloudKey(cloudKey, keyInfo, previousSeed, newKeyInfo, seed);
    }

    public byte[] exportCloudKey(byte[] signKey, byte[] cloudKey, byte[] signCert, byte[] seed) {
        return Native.getInstance().exportCloudKey(signKey, cloudKey, signCert, seed);
    }

    /**
     * Argument order differs from exportCloudKey: the certificate comes first, then the private
     * key.
     */
    public byte[] encryptCloudKey(byte[] signCert, byte[] privateKey, byte[] signRand, byte[] seed) {
        return Native.getInstance().encryptCloudKey(signCert, privateKey, signRand, seed);
    }
}
