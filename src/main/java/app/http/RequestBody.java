/*
 * Wraps an OkHttp body so the app's HTTP classes pass around one type. The package-private
 * constructor means only the factories and FormBody.Builder can make one.
 */
package app.http;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.MultipartBody;

public class RequestBody {
    public final okhttp3.RequestBody body;

    RequestBody(okhttp3.RequestBody body) {
        this.body = body;
    }

    public static RequestBody json(Map<String, Object> params) {
        // The whole map becomes one JSON object, sent with the UTF-8 JSON media type; e.g. {a=1}
        // gives {"a":1}.
        return new RequestBody(okhttp3.RequestBody.create(new JSONObject(params).toString(),
                MediaType.get("application/json; charset=utf-8")));
    }

    /** multipart/form-data of the params and the file (if not null) as the part "file". */
    public static RequestBody multipart(Map<String, Object> params, File file) {
        MultipartBody.Builder b = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // String.valueOf turns a null value into the form text "null".
        for (Map.Entry<String, Object> e : params.entrySet()) b.addFormDataPart(e.getKey(), String.valueOf(e.getValue()));
        if (file != null) {
            // OkHttp reads the file only when it writes the request, not here, so the file must
            // still exist by then.
            b.addFormDataPart("file", file.getName(), okhttp3.RequestBody.create(file, MediaType.get("application/octet-stream")));
        }
        return new RequestBody(b.build());
    }
}
