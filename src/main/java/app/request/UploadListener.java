/*
 * Each upload call sends one file as the multipart part "file" to a fixed URL, with no other
 * fields or headers. Results go to the stored callback.
 */
package app.request;

import java.io.File;
import java.util.Map;

import app.http.HttpCallback;
import app.http.RequestBody;

public class UploadListener {
    private final HttpClient client;
    private final String url;
    private final HttpCallback callback;

    public UploadListener(HttpClient client, String url, HttpCallback callback) {
        this.client = client;
        this.url = url;
        this.callback = callback;
    }

    public void upload(File file) {
        client.send(url, "POST", RequestBody.multipart(Map.of(), file), Map.of(), callback);
    }
}
