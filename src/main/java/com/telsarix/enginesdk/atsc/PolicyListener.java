/*
 * Callback that receives a result code and the related policy.
 */
package com.telsarix.enginesdk.atsc;

public interface PolicyListener {
    public void onPolicyResult(int result, AtscPolicy policy);
}
