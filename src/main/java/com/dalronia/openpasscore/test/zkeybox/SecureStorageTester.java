/*
 * Runnable built from an AppCompatActivity, which it does not store; run performs no work.
 */
package com.dalronia.openpasscore.test.zkeybox;

import androidx.appcompat.app.AppCompatActivity;

public class SecureStorageTester implements Runnable {
    public SecureStorageTester(AppCompatActivity appActivity) {
    }

    @Override
    public void run() {
    }
}
