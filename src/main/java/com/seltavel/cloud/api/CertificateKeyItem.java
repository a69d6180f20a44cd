package com.seltavel.cloud.api;

import com.seltavel.cloud.serialization.ByteArrayAdapter;
import com.seltavel.cloud.serialization.DateAdapter;
import com.seltavel.cloud.serialization.ValueAdapter;

import java.util.Date;

import lombok.Getter;

/** One certificate of a key answer: certificate, wrapped keys and the seed to open them. */
@Getter
public class CertificateKeyItem {
    /**
     * Same fields as CachedCertificate, minus failCount, with the same adapters on each.
     */
    private String id;
    @ValueAdapter(ByteArrayAdapter.class)
    private byte[] certificate;
    @ValueAdapter(ByteArrayAdapter.class)
    private byte[] key;
    @ValueAdapter(ByteArrayAdapter.class)
    private byte[] kmCertificate;
    @ValueAdapter(ByteArrayAdapter.class)
    private byte[] kmKey;
    @ValueAdapter(DateAdapter.class)
    private Date updatedAt;
    /**
     * Byte arrays and updatedAt go through the same adapters used in the cache file.
     */
    @ValueAdapter(ByteArrayAdapter.class)
    private byte[] seed;
}
