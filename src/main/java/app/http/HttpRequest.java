/*
 * Holds one request's URL, method, body and headers; HttpClient.send fills it field by field and
 * Engine reads it, iterating headers, so headers must be set.
 */
package app.http;

import java.util.Map;

public class HttpRequest {
    public final Builder builder;

    public HttpRequest(Builder builder) {
        this.builder = builder;
    }

    public static class Builder {
        public String url;
        public String method;
        public RequestBody body;
        public Map<String, String> headers;

        public Builder headers(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }
    }
}
