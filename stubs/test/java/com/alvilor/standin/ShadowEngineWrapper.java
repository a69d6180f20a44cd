package com.alvilor.standin;

import android.content.Context;

import com.alvilor.espider.EngineWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

/**
 * Stands in for libespiderwrapper.so, which does not exist here. Its one call, initialization,
 * prepares the engine's folder files/espiderlib in app storage (where Engine looks for the engine
 * library) and answers HN_WRAPPER_STATUS_OK, or HN_WRAPPER_STATUS_FAIL_CREATE_FILE when the folder
 * cannot be made. It unpacks no engine library.
 */
@Implements(EngineWrapper.class)
public class ShadowEngineWrapper {

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected int initialization(Context c) {
        File dir = new File(c.getFilesDir(), "espiderlib");
        return dir.isDirectory() || dir.mkdirs()
                ? EngineWrapper.InitalizeStatus.HN_WRAPPER_STATUS_OK
                : EngineWrapper.InitalizeStatus.HN_WRAPPER_STATUS_FAIL_CREATE_FILE;
    }
}
