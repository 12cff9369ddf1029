/*
 * Sends HTTP requests to a URL made of a subclass's host plus path, adding shared headers and, for
 * the map-based senders, a timestamp in seconds. post, get and postBody encode the map through
 * client before handing it on. postSigned signs the raw map instead of encoding it. postForm
 * builds its own request and puts it on HttpClient.engine. Responses arrive as strings:
 * createCallback parses each one with the caller's ResultCallback and turns a parse failure into a
 * -2 failure through notifyFailure.
 */
package app.request;

import android.text.TextUtils;

import com.hy.trading.base.network.bean.ResponseBean;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import app.api.ApiRequest;
import app.http.FormBody;
import app.http.HttpCallback;
import app.http.HttpRequest;
import app.http.RequestBody;
import app.http.callback.BaseCallback;
import app.util.AppConfig;
import app.util.FileUploadTask;
import app.util.Session;
import app.util.Signer;

/**
 * 请求基类
 */
public abstract class RequestBase {
    /**
     * Business-layer result handler. parse, inherited from BaseCallback, turns the raw response
     * string into T before onRequestSuccess receives it.
     */
    public static class ResultCallback<T> extends BaseCallback<T> {
        public void onRequestSuccess(T bean) {
            // 业务层 必须实现这个
            throw null;
        }

        public void onRequestDefeat(ResponseBean responseBean) {
            // 业务层 必须实现这个
            throw null;
        }
    }
    /**
     * One client per request object, used for parameter encoding and for the get, post and
     * postBody sends.
     */
    public final HttpClient client = new HttpClient();
    public abstract String getPath();
    public abstract String getHost();
    /**
     * 回调对象（业务逻辑层可以设置此对象来完成响应结果的回调）
     */
    public ResultCallback callback;

    /**
     * The default returns the URL unchanged; being public and non-final, subclasses can override
     * it.
     */
    public String filterUrl(String url) {
        return url;
    }

    /**
     * Concatenates without adding a separator, so getHost() "h/" and getPath() "p" give "h/p".
     */
    public final String getUrl() {
        return getHost() + getPath();
    }

    /**
     * Returns null when callback is unset. The adapter reads the callback field when the response
     * arrives, not when it is built, so replacing callback after sending redirects the result.
     */
    public final HttpCallback createCallback() {
        if (callback == null) {
            return null;
        }
        return new HttpCallback() {
            @Override
            public void onRequestDefeat(ResponseBean<String> responseBean) {
                callback.onRequestDefeat(responseBean);
            }

            @Override
            public void onRequestSuccess(String s) {
                Object bean;
                // Only parsing is guarded: a RuntimeException there becomes a -2 failure, while
                // anything thrown from onRequestSuccess propagates out of this adapter.
                try {
                    bean = callback.parse(s);
                } catch (RuntimeException e) {
                    notifyFailure(RequestBase.this, -2);
                    return;
                }
                callback.onRequestSuccess(bean);
            }
        };
    }

    /**
     * Built fresh on every call, so the current Session.token and gray flag are read at send time.
     * X-Env is "gray" only when grayEnabled is non-null and true.
     */
    public final Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-AppId", AppConfig.appId);
        headers.put("X-ToKen", Session.token);
        headers.put("X-PTJYH-SDK-Version","1.5.1");
        Boolean grayEnabled = Session.grayEnabled;
        headers.put("X-Env",grayEnabled != null && grayEnabled ? "gray" : "");
        return headers;
    }

    public void post(Map<String, Object> params) {
        // A null or empty path returns silently without notifying the callback. params is mutated,
        // so it must be a modifiable map, and the caller's map keeps the timestamp afterwards.
        if (TextUtils.isEmpty(getPath()))return;
        // 时间戳（秒）
        params.put("timestamp", System.currentTimeMillis() / 1000);
        // The encoded map, not params itself, is what gets sent.
        Map<String, Object> paramsBean = client.encodeParams(params);
        client.post(getUrl(), createCallback(), paramsBean, getHeaders());
    }

    public void get(Map<String, Object> params) {
        if (TextUtils.isEmpty(getPath()))return;
        // Integer division truncates to whole seconds, e.g. 12345 ms becomes 12.
        params.put("timestamp", System.currentTimeMillis() / 1000);
        Map<String, Object> paramsBean = client.encodeParams(params);
        client.get(getUrl(), createCallback(), paramsBean, getHeaders());
    }

    /**
     * The sign covers every entry passed to buildSignSource, including the timestamp just added,
     * and is then stored under "sign" in the same map that is sent.
     */
    public void postSigned(Map<String, Object> jsonParams) {
        if (TextUtils.isEmpty(getPath()))return;
        jsonParams.put("timestamp", System.currentTimeMillis() / 1000);
        if (!jsonParams.isEmpty()) {
            try {
                String sign = Signer.sign(Signer.buildSignSource(jsonParams), AppConfig.secretKey);
                jsonParams.put("sign", sign);
            } catch (Exception e) {
                // A signing failure is only logged, and the request still goes out without a sign
                // entry.
                e.printStackTrace();
            }
        }
        client.post(getUrl(), createCallback(), jsonParams, getHeaders());
    }

    /**
     * 上传文件
     */
    public void upload(File file) {
        if (TextUtils.isEmpty(((ApiRequest) this).uploadPath)) return;
        // Unlike the map senders, upload adds no timestamp and no headers. A null file or an empty
        // URL skips the send without notifying the callback.
        String url = getUrl();
        HttpCallback httpCallback = createCallback();
        if (!TextUtils.isEmpty(url) && file != null) {
            HttpClient.prepare();
            try {
                // The upload runs on a FileUploadTask whose UploadListener holds client, URL and
                // callback. Exceptions while starting it are only logged.
                new FileUploadTask(new UploadListener(client, url, httpCallback)).execute(file);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 通过post方式提交数据（表单）
     */
    public void postForm(Map<String, Object> params) {
        if (TextUtils.isEmpty(getPath()))return;
        params.put("timestamp", System.currentTimeMillis() / 1000);
        Map<String, Object> paramsBean = client.encodeParams(params);
        String url = getUrl();
        HttpCallback httpCallback = createCallback();
        Map<String, String> headers = getHeaders();
        if (!TextUtils.isEmpty(url)) {
            // prepare() is called before the static engine is used, in the same order upload
            // follows.
            HttpClient.prepare();
            // The encoded params become a form body. Headers, URL, method and body are all set on
            // the builder before HttpRequest is constructed from it.
            RequestBody body = new FormBody.Builder().params(paramsBean).build();
            HttpRequest.Builder builder = new HttpRequest.Builder().headers(headers);
            builder.url = url;
            builder.method = "POST";
            builder.body = body;
            HttpRequest request = new HttpRequest(builder);
            // Goes straight to the engine rather than through the client's send methods.
            HttpClient.engine.enqueue(request, httpCallback);
        }
    }

    /**
     * 通过post方式提交数据（formData）
     */
    public void postBody(Map<String, Object> params) {
        if (TextUtils.isEmpty(getPath()))return;
        params.put("timestamp", System.currentTimeMillis() / 1000);
        Map<String, Object> paramsBean = client.encodeParams(params);
        client.postBody(getUrl(), createCallback(), paramsBean, getHeaders());
    }

    /**
     * Builds a local ResponseBean for client-side failures: -1 gets 请求失败, -2 gets 数据异常, and any
     * other code gets no message text. Does nothing when the request has no callback.
     */
    public static void notifyFailure(RequestBase request, int failureCode) {
        if (request.callback != null) {
            ResponseBean<String> responseBean = new ResponseBean<>();
            responseBean.setCode(failureCode );
            String failureMsg = "";
            if ( failureCode == -1){
                failureMsg =  "请求失败";
            }else if (failureCode == -2){
                failureMsg = "数据异常";
            }
            responseBean.setMsg(failureMsg);
            request.callback.onRequestDefeat(responseBean);
        }
    }

}
