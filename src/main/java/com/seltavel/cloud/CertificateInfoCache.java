package com.seltavel.cloud;

import android.util.Log;

import com.seltavel.cloud.json.JsonSerializer;
import com.seltavel.cloud.models.CertificateInfo;

import org.json.JSONArray;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;

/**
 * The last certificate list, kept encrypted in Cloud_NPKI_Cached_Certificates_List_Info.json
 * (written by Client after a list fetch); callers lock on this class.
 */
public class CertificateInfoCache {

    /** The cached list; empty when there is none or it cannot be read. */
    public static CertificateInfo[] load() {
        // The lock is held for the whole read, so it cannot interleave with other code holding
        // this class lock.
        synchronized (CertificateInfoCache.class) {
            File file = new File(Config.getInstance().cacheDir, "Cloud_NPKI_Cached_Certificates_List_Info.json");
            // A missing or empty file means no list yet, not an error.
            if (!file.exists() || file.length() == 0L) {
                return new CertificateInfo[0];
            }
            try (FileInputStream stream = new FileInputStream(file)) {
                byte[] encrypted = new byte[(int) file.length()];
                stream.read(encrypted);
                byte[] decrypted = CacheCrypto.getInstance().decrypt(encrypted);
                JSONArray array = new JSONArray(new String(decrypted, StandardCharsets.UTF_8));
                // Nothing is kept in memory, so each call decrypts and parses the file again.
                return (CertificateInfo[]) new JsonSerializer().fromJson(array, CertificateInfo.class);
            } catch (Exception exception) {
                Log.d(CertificateInfoCache.class.getName(), "An error occurred while loading certificate list info.", exception);
                // A decrypt or JSON failure also gives an empty list, never an exception.
                return new CertificateInfo[0];
            }
        }
    }
}
