// Stand-in for an outside SDK's IO helper that the agreement code calls (written here from its callers).
package com.shjuhe.sdk.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class IOUtils {
    /**
     * Reads a JSON file packed in the APK, such as "assets/sh_agreement.json", through the class loader.
     */
    public static JSONObject readAssetsJson(Context context, String path) throws IOException, JSONException {
        try (InputStream in = context.getClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                throw new FileNotFoundException(path);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return new JSONObject(out.toString(StandardCharsets.UTF_8.name()));
        }
    }
}
