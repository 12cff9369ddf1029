/*
 * Outcome of one HttpClient call, delivered on the main looper: either a failure bean or the raw
 * body text.
 */
package app.http;

import com.hy.trading.base.network.bean.ResponseBean;

public interface HttpCallback {
    /** Non-2xx status and message, or -1 "请求失败" when no answer came. */
    void onRequestDefeat(ResponseBean<String> responseBean);

    void onRequestSuccess(String s);
}
