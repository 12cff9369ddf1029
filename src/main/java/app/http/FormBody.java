/*
 * Turns a map into a URL-encoded form body and wraps it in the app's RequestBody.
 */
package app.http;

import java.util.Map;

/** application/x-www-form-urlencoded body. */
public class FormBody {
    public static class Builder {
        private final okhttp3.FormBody.Builder b = new okhttp3.FormBody.Builder();

        public Builder params(Map<String, Object> params) {
            // String.valueOf turns a null value into the text "null", and each params call adds
            // its fields to the same builder.
            for (Map.Entry<String, Object> e : params.entrySet()) b.add(e.getKey(), String.valueOf(e.getValue()));
            return this;
        }

        public RequestBody build() {
            return new RequestBody(b.build());
        }
    }
}
