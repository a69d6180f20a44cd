package com.telsarix.enginesdk.store_info;

import com.telsarix.enginesdk.SDKLogger;

import java.io.InputStream;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Reads the signing certificate of an APK (v1 signature) as encoded bytes.
 */
public class SignatureReader {
    public static final String TAG = "SignatureReader";

    /** The first signer certificate of the APK at apkPath, or null when it has none. */
    public byte[] readFirstSignature(String apkPath) {
        JarFile jar = null;
        try {
            // Opened with verification on, which lets getCertificates return the signers once an
            // entry is read.
            jar = new JarFile(apkPath, true);
            byte[] buffer = new byte[8192];
            for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
                JarEntry entry = entries.nextElement();
                // META-INF entries hold the signature files and carry no certificates of their
                // own.
                if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
                    continue;
                }
                InputStream in = jar.getInputStream(entry);
                try {
                    while (in.read(buffer) != -1) {
                        // the certificates are known once the entry is read to its end
                    }
                } finally {
                    in.close();
                }
                Certificate[] certs = entry.getCertificates();
                // Only the first signed entry is looked at, and only its first certificate is
                // returned. An entry without certificates ends the search with null.
                return certs != null && certs.length > 0 ? certs[0].getEncoded() : null;
            }
        } catch (Exception e) {
            SDKLogger.writeAuxLog(TAG, "fail to read signature of " + apkPath + " " + e);
        } finally {
            if (jar != null) {
                try {
                    jar.close();
                } catch (Exception ignore) {
                }
            }
        }
        // Also reached for an APK holding only directories and META-INF entries, and after any
        // read error.
        return null;
    }
}
