/*
 * Contract for storing AuthData rows, and for reading or deleting them by license key.
 */
package com.igaworks.dfinery.internal.storage;

import com.telsarix.database.entity.AuthData;

public interface AuthDao {
    void insert(AuthData data);

    long getExpiredByLicense(String licenseKey);

    void deleteByLicense(String licenseKey);
}
