/*
 * Sends the app's GET, JSON POST and multipart POST calls through one shared OkHttp engine. Each
 * public method turns its params into a query or a body. send then fills an HttpRequest.Builder
 * and hands it to Engine.enqueue, which returns at once. Results come back through HttpCallback on
 * the main looper. engine is static and created lazily by prepare, so all HttpClient instances
 * share one OkHttpClient and one main-looper Handler.
 */
package app.request;

import android.os.Handler;
import android.os.Looper;

import com.hy.trading.base.network.bean.ResponseBean;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import app.http.HttpCallback;
import app.http.HttpRequest;
import app.http.RequestBody;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpClient {
    public static Engine engine;

    /**
     * This is synchronized so that two threads calling send at the same moment still create only
     * one Engine.
     */
    public static synchronized void prepare() {
        if (engine == null) engine = new Engine();
    }

    /** A copy of the params without null values. */
    public Map<String, Object> encodeParams(Map<String, Object> params) {
        // The map is copied first, so the caller's map keeps its nulls; e.g. {a=1, b=null} returns
        // {a=1}.
        Map<String, Object> map = new HashMap<>(params);
        map.values().removeIf(v -> v == null);
        return map;
    }

    public void post(String url, HttpCallback callback, Map<String, Object> params, Map<String, String> headers) {
        send(url, "POST", RequestBody.json(params), headers, callback);
    }

    public void get(String url, HttpCallback callback, Map<String, Object> params, Map<String, String> headers) {
        HttpUrl.Builder b = HttpUrl.get(url).newBuilder();
        // HttpUrl encodes each key and value, and a null value becomes the query text "null".
        for (Map.Entry<String, Object> e : params.entrySet()) b.addQueryParameter(e.getKey(), String.valueOf(e.getValue()));
        send(b.build().toString(), "GET", null, headers, callback);
    }

    public void postBody(String url, HttpCallback callback, Map<String, Object> params, Map<String, String> headers) {
        // Sends params only, with no file part; UploadListener calls send directly to add one.
        send(url, "POST", RequestBody.multipart(params, null), headers, callback);
    }

    void send(String url, String method, RequestBody body, Map<String, String> headers, HttpCallback callback) {
        prepare();
        HttpRequest.Builder b = new HttpRequest.Builder().headers(headers);
        b.url = url;
        b.method = method;
        b.body = body;
        engine.enqueue(new HttpRequest(b), callback);
    }

    /** Sends an HttpRequest with OkHttp; the callback (if any) gets the outcome on the main looper. */
    public static class Engine {
        private final OkHttpClient okHttp = new OkHttpClient();
        private final Handler main = new Handler(Looper.getMainLooper());

        public void enqueue(HttpRequest request, HttpCallback callback) {
            HttpRequest.Builder r = request.builder;
            // OkHttp's method() rejects a null body for POST and any body for GET, so the method
            // and the body must match.
            Request.Builder b = new Request.Builder().url(r.url).method(r.method, r.body == null ? null : r.body.body);
            for (Map.Entry<String, String> e : r.headers.entrySet()) b.header(e.getKey(), e.getValue());
            okHttp.newCall(b.build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    defeat(callback, -1, "请求失败");
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try (response) {
                        // The body is read on OkHttp's thread before the status check, so the text
                        // is ready to post to the main looper; on a non-2xx status the text is
                        // dropped.
                        String body = response.body().string();
                        if (!response.isSuccessful()) {
                            defeat(callback, response.code(), response.message());
                        } else if (callback != null) {
                            main.post(() -> callback.onRequestSuccess(body));
                        }
                    } catch (IOException e) {
                        defeat(callback, -1, "请求失败");
                    }
                }
            });
        }

        private void defeat(HttpCallback callback, int code, String msg) {
            if (callback == null) return;
            ResponseBean<String> bean = new ResponseBean<>();
            bean.setCode(code);
            bean.setMsg(msg);
            main.post(() -> callback.onRequestDefeat(bean));
        }
    }
}
