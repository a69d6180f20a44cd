package com.telsarix.standin;

import com.telsarix.mobilecommon.Firewall.FWEngInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for libahnfwmanager.so (the firewall engine behind FWEngInterface), which does not
 * exist here. A white-list file holds one package name a line; the engine keeps the lists it is
 * given to load (a list that cannot be read is skipped) until they are unloaded. It blocks no traffic. Revisions: the files carry none (0).
 */
@Implements(FWEngInterface.class)
public class ShadowFWEngInterface {
    private static final List<String> loaded = new ArrayList<>();

    @Resetter
    public static void reset() {
        loaded.clear();
    }

    /** The package names of the white lists the engine holds now. */
    public static List<String> loadedWhitelist() {
        return new ArrayList<>(loaded);
    }

    @Implementation
    protected void load_fw_engine(String libPath) {
    }

    @Implementation
    protected void unload_fw_engine() {
    }

    @Implementation
    protected String[] readWhitelists(String path) {
        try {
            List<String> names = new ArrayList<>();
            for (String line : Files.readAllLines(new File(path).toPath(), StandardCharsets.UTF_8)) {
                if (!line.trim().isEmpty()) {
                    names.add(line.trim());
                }
            }
            return names.toArray(new String[0]);
        } catch (IOException e) {
            return null;
        }
    }

    @Implementation
    protected int writeWhitelists(String path, String[] pkgNames) {
        StringBuilder text = new StringBuilder();
        if (pkgNames != null) {
            for (String name : pkgNames) {
                text.append(name).append('\n');
            }
        }
        try {
            Files.write(new File(path).toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    @Implementation
    protected int loadWhitelists(String[] whitelistPaths) {
        for (String path : whitelistPaths) {
            String[] names = readWhitelists(path);
            if (names == null) {
                continue;
            }
            for (String name : names) {
                loaded.add(name);
            }
        }
        return 0;
    }

    @Implementation
    protected int unloadWhitelists() {
        loaded.clear();
        return 0;
    }

    @Implementation
    protected int doIt() {
        return 0;
    }

    @Implementation
    protected int get_revision(String path) {
        return new File(path).exists() ? 0 : -1;
    }
}
