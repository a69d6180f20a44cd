/*
 * Callback that receives batches of descriptors gathered during a directory scan.
 */
package com.telsarix.enginesdk.scoped_storage;

public interface FdBatchConsumer {
    int consume(int batchSize, Object fdsInfo);
}
