package com.igaworks.dfinery.internal.antivirus;

import com.google.gson.Gson;
import com.igaworks.dfinery.internal.binding.LicenseCache;
import com.telsarix.v3mobileplus.interoperation.ClientData;

/**
 * Turns the name of a client that asked for a scan (an app's package name, an ARS number or a web
 * customer key) into the requestor JSON the engine requests carry ({"type":..., "name":...}, read
 * back by ScanOptions/RootCheckOptions.getRequestorField and by AntivirusScanManager as
 * interoperation.ClientData). Type codes: 0 app, 1 ars, 2 web.
 */
public final class PackageNameResolver {
    public static final int TYPE_APP = 0;
    public static final int TYPE_ARS = 1;
    public static final int TYPE_WEB = 2;

    private PackageNameResolver() {
    }

    /** A name with a licence in LicenseCache is an ARS client; any other name is an app. */
    public static String resolve(String name) {
        // A null name is never looked up and resolves as an app.
        boolean ars = name != null && LicenseCache.INSTANCE.getLicense(name) != null;
        return resolve(name, ars ? TYPE_ARS : TYPE_APP);
    }

    public static String resolve(String name, int type) {
        // Any type code other than 1 or 2 is treated as an app.
        String typeName = type == TYPE_WEB ? "web" : type == TYPE_ARS ? "ars" : "app";
        // A null name becomes an empty string, and the last ClientData field is always empty here.
        return new Gson().toJson(new ClientData(typeName, name == null ? "" : name, ""));
    }

    /** The requestor of a root-check request: same as resolve(name). */
    public static String normalize(String name) {
        return resolve(name);
    }

    /** The client an engine check reports for: same as resolve(name, type). */
    public static String toClient(String name, int type) {
        return resolve(name, type);
    }
}
