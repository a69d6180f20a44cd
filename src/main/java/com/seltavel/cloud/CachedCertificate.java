package com.seltavel.cloud;

import android.util.Log;

import com.seltavel.cloud.json.JsonSerializer;
import com.seltavel.cloud.serialization.ByteArrayAdapter;
import com.seltavel.cloud.serialization.DateAdapter;
import com.seltavel.cloud.serialization.ValueAdapter;

import org.json.JSONArray;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * A certificate kept in the encrypted on-device cache (Cloud_NPKI_Cached_Certificates.json), keyed
 * by id; the map is loaded once per process and all access locks on this class.
 */
public class CachedCertificate {
    /**
     * Null until the first loaded(). read(), update() and clear() reach it under the class lock.
     */
    public static Map<String, CachedCertificate> cache;

    public String id;
    @ValueAdapter(ByteArrayAdapter.class)
    public byte[] certificate;
    @ValueAdapter(ByteArrayAdapter.class)
    public byte[] key;
    @ValueAdapter(ByteArrayAdapter.class)
    public byte[] kmCertificate;
    @ValueAdapter(ByteArrayAdapter.class)
    public byte[] kmKey;
    @ValueAdapter(DateAdapter.class)
    public Date updatedAt;
    @ValueAdapter(ByteArrayAdapter.class)
    public byte[] seed;
    /**
     * Not in Builder, so a built entry starts at 0.
     */
    public int failCount;

    public static class Builder {
        public String id;
        public byte[] certificate;
        public byte[] key;
        public byte[] kmCertificate;
        public byte[] kmKey;
        public Date updatedAt;
        public byte[] seed;

        /**
         * failCount is not copied and stays 0. The arrays are shared with the builder, not copied.
         */
        public CachedCertificate build() {
            CachedCertificate cached = new CachedCertificate();
            cached.id = id;
            cached.certificate = certificate;
            cached.key = key;
            cached.kmCertificate = kmCertificate;
            cached.kmKey = kmKey;
            cached.updatedAt = updatedAt;
            cached.seed = seed;
            return cached;
        }
    }

    private static File file() {
        return new File(Config.getInstance().cacheDir, "Cloud_NPKI_Cached_Certificates.json");
    }

    /** Loads the file once; a missing or unreadable file leaves the cache empty. */
    private static Map<String, CachedCertificate> loaded() {
        // The null check itself is unlocked. Call only while holding the class lock, as read() and
        // update() do.
        if (cache == null) {
            // The map is set before the file is read, so a failed read still counts as loaded. It
            // is not retried for the rest of the process.
            cache = new HashMap<>();
            File file = file();
            if (file.exists() && file.length() > 0L) {
                try (FileInputStream stream = new FileInputStream(file)) {
                    byte[] encrypted = new byte[(int) file.length()];
                    stream.read(encrypted);
                    byte[] decrypted = CacheCrypto.getInstance().decrypt(encrypted);
                    JSONArray array = new JSONArray(new String(decrypted, StandardCharsets.UTF_8));
                    for (CachedCertificate cached : (CachedCertificate[]) new JsonSerializer().fromJson(array, CachedCertificate.class)) {
                        // Entries with the same id overwrite each other; the last one in the file
                        // wins.
                        cache.put(cached.id, cached);
                    }
                } catch (Exception exception) {
                    Log.d(CachedCertificate.class.getName(), "An error occurred while loading cached certificates.", exception);
                }
            }
        }
        return cache;
    }

    public static void read(Consumer<Map<String, CachedCertificate>> reader) {
        synchronized (CachedCertificate.class) {
            reader.accept(loaded());
        }
    }

    /** The updater returns TRUE when it changed the map; the cache file is then rewritten. */
    public static void update(Function<Map<String, CachedCertificate>, Boolean> updater) {
        synchronized (CachedCertificate.class) {
            Map<String, CachedCertificate> map = loaded();
            // A null or FALSE result skips the write, so an updater that forgets to return counts
            // as no change.
            if (Boolean.TRUE.equals(updater.apply(map))) {
                save(map);
            }
        }
    }

    public static void clear() {
        synchronized (CachedCertificate.class) {
            // The map is replaced with an empty one, not set to null, so loaded() will not read a
            // file again. Entries callers still hold become detached.
            cache = new HashMap<>();
            File file = file();
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Writes the whole map over the old file. Failures are only logged, and the in-memory map
     * keeps the change either way.
     */
    private static void save(Map<String, CachedCertificate> map) {
        byte[] bytes = new JsonSerializer().toJson(map.values().toArray(new CachedCertificate[0])).toString()
                .getBytes(StandardCharsets.UTF_8);
        try (FileOutputStream stream = new FileOutputStream(file(), false)) {
            stream.write(CacheCrypto.getInstance().encrypt(bytes));
        } catch (Exception exception) {
            Log.d(CachedCertificate.class.getName(), "An error occurred while saving cached certificates.", exception);
        }
    }
}
