package support;

import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Parsing of what BetterLib pages pass to the native side. */
public final class ParseUtil {
    private ParseUtil() {
    }

    /** The package of a store link ("market://details?id=pkg" or the Play web page); else the link. */
    public static String packageFromStoreLink(String storeLink) {
        // A link with an "id" query parameter gives that value. A link without one comes back
        // unchanged.
        String id = Uri.parse(storeLink).getQueryParameter("id");
        return id != null ? id : storeLink;
    }

    /**
     * Throws JSONException when the text is not a JSON object.
     */
    public static JSONObject toJsonObject(String param) throws JSONException {
        return new JSONObject(param);
    }

    public static JSONArray toJsonArray(String param) throws JSONException {
        return new JSONArray(param);
    }
}
