/*
 * Groups ResourceDecoder entries into named buckets and keeps a priority order of bucket names.
 * append adds an entry to a bucket, creating the bucket at the end of the order if it is new.
 * Lookups walk the buckets in that order and, within each bucket, in append order, so earlier
 * buckets' matches come first in the results.
 */
package com.igaworks.dfinery.internal.registry;

import com.igaworks.dfinery.internal.load.ResourceDecoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EncoderRegistry {
    /**
     * Priority order of bucket names; it may name buckets that have no entries yet.
     */
    public final List<String> bucketOrder = new ArrayList();
    /**
     * Entry lists per bucket name, created lazily by getBucket.
     */
    public final Map<String, List<Entry<?>>> buckets = new HashMap();

    public static class Entry<T> {
        public final ResourceDecoder encoder;
        public final Class<T> resourceClass;
        public final Class<?> dataClass;

        public Entry(Class<?> dataClass, Class<T> resourceClass, ResourceDecoder encoder) {
            this.dataClass = dataClass;
            this.resourceClass = resourceClass;
            this.encoder = encoder;
        }

        public boolean matches(Class<?> dataClass, Class<?> resourceClass) {
            // Matches when the entry's data class is the requested one or a supertype, and the
            // requested resource class is the entry's or a supertype; an entry (Object, String)
            // matches a request (InputStream, CharSequence).
            return this.dataClass.isAssignableFrom(dataClass) && resourceClass.isAssignableFrom(this.resourceClass);
        }
    }

    /**
     * New order is the given list followed by previously known buckets missing from it, in their
     * old order; old [a, b, c] with [c, x] gives [c, x, a, b].
     */
    public synchronized void setBucketPriorityList(List<String> buckets) {
        List<String> previousBuckets = new ArrayList(this.bucketOrder);
        this.bucketOrder.clear();
        for (String bucket : buckets) {
            this.bucketOrder.add(bucket);
        }
        for (String bucket : previousBuckets) {
            if (!buckets.contains(bucket)) {
                this.bucketOrder.add(bucket);
            }
        }
    }

    public synchronized <T, R> void append(String bucket, ResourceDecoder encoder, Class<T> dataClass, Class<R> resourceClass) {
        getBucket(bucket).add(new Entry<R>(dataClass, resourceClass, encoder));
    }

    public synchronized <T, R> List<ResourceDecoder> getEncoders(Class<T> dataClass, Class<R> resourceClass) {
        List<ResourceDecoder> encoders = new ArrayList();
        for (String bucket : this.bucketOrder) {
            List<Entry<?>> entries = this.buckets.get(bucket);
            // A bucket named in the order but never appended to has no list and is skipped.
            if (entries != null) {
                for (Entry<?> entry : entries) {
                    if (entry.matches(dataClass, resourceClass)) {
                        encoders.add(entry.encoder);
                    }
                }
            }
        }
        return encoders;
    }

    public synchronized <T, R> List<Class<?>> getResourceClasses(Class<T> dataClass, Class<R> resourceClass) {
        List<Class<?>> resourceClasses;
        resourceClasses = new ArrayList();
        for (String bucket : this.bucketOrder) {
            List<Entry<?>> entries = this.buckets.get(bucket);
            if (entries != null) {
                for (Entry<?> entry : entries) {
                    // Keeps each resource class once, at the position of its first match in bucket
                    // priority order.
                    if (entry.matches(dataClass, resourceClass) && !resourceClasses.contains(entry.resourceClass)) {
                        resourceClasses.add(entry.resourceClass);
                    }
                }
            }
        }
        return resourceClasses;
    }

    /**
     * Makes the bucket known and non-null before returning, so append always has a list to add to.
     */
    public final synchronized List<Entry<?>> getBucket(String bucket) {
        List<Entry<?>> entries;
        if (!this.bucketOrder.contains(bucket)) {
            this.bucketOrder.add(bucket);
        }
        entries = this.buckets.get(bucket);
        if (entries == null) {
            entries = new ArrayList();
            this.buckets.put(bucket, entries);
        }
        return entries;
    }
}
