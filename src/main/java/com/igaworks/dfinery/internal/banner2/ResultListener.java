/*
 * Single-method callback delivering an int resultCode, mSeqNo, categoryName and errorMessage.
 */
package com.igaworks.dfinery.internal.banner2;

public interface ResultListener {
    void onResult(int resultCode, int mSeqNo, String categoryName, String errorMessage);
}
