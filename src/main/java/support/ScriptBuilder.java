package support;

import org.json.JSONObject;

/** Builds the call back into a BetterLib page: method(success, "data"). */
public final class ScriptBuilder {
    private ScriptBuilder() {
    }

    public static String callback(String method, boolean success, String data) {
        // callback("f", true, "a\"b") gives f(true,"a\"b"), with data escaped and quoted.
        return method + "(" + success + "," + JSONObject.quote(data) + ")";
    }
}
