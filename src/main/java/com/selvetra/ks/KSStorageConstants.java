package com.selvetra.ks;

import android.os.Environment;

/** Root of the shared (SD card) certificate storage. */
public interface KSStorageConstants {
	String n_strSDCardRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
	String SDCARD_ROOT = n_strSDCardRoot;
}
