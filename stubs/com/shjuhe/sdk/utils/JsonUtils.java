// Stand-in for an outside SDK's JSON helper that the agreement code calls (written here from its callers).
package com.shjuhe.sdk.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    /** The int under key, or def when it is missing or not a number. */
    public static int getInt(JSONObject json, String key, int def) {
        return json.optInt(key, def);
    }

    /** The string under key; a missing key throws. */
    public static String getString(JSONObject json, String key) throws JSONException {
        return json.getString(key);
    }
}
