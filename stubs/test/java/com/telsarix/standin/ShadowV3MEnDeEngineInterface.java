package com.telsarix.standin;

import com.telsarix.mobilecommon.Util.EndeMgr.V3MEnDeEngineInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Stands in for libahnendeengine.so (file encryption behind V3MEnDeEngineInterface), which does not
 * exist here. It applies no cipher: both directions copy the source file to the target and return
 * the number of bytes written, -1 when the source cannot be read.
 */
@Implements(V3MEnDeEngineInterface.class)
public class ShadowV3MEnDeEngineInterface {

    private static int copy(String src, String dst) {
        try {
            byte[] data = Files.readAllBytes(new File(src).toPath());
            Files.write(new File(dst).toPath(), data);
            return data.length;
        } catch (IOException e) {
            return -1;
        }
    }

    @Implementation
    protected int encryptFileToFile(String src, String dst) {
        return copy(src, dst);
    }

    @Implementation
    protected int decryptFileToFile(String src, String dst) {
        return copy(src, dst);
    }
}
