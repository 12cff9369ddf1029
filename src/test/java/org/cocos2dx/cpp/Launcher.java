/*
 * Walks the whole app start in one run. It accepts the consent dialog, waits for SDK
 * initialisation against a local StandInSdkServer, and sends two statistics events. It then makes
 * one call of each ApiRequest method against the same server. Replies arrive on network threads
 * and their handlers run on the main looper, which runUntil steps by hand. Each phase therefore
 * waits on a condition rather than a fixed time. ShadowLog.stream and println send the output to
 * standard out.
 */
package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.galravex.lib.GMSDKUtil;
import com.galravex.lib.network.net.HttpConstant;
import com.galravex.statistics.StatisManager;
import com.galravex.stub.StandInSdkServer;
import com.hy.trading.base.network.bean.ResponseBean;
import com.shengtu.twltcs.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import app.api.ApiRequest;
import app.request.RequestBase;
import app.util.AppConfig;
import app.util.Session;

/**
 * Starts the app against the stand-in SDK server of stubs/: mvn -B test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    private final ShadowLooper looper = shadowOf(Looper.getMainLooper());

    static class EchoRequest extends ApiRequest {
        @Override
        public String getPath() {
            return "/app/echo";
        }
    }

    /** Runs the main looper's tasks as they fall due until done says so, for 10 s at most. */
    private void runUntil(BooleanSupplier done) throws InterruptedException {
        // Each round either runs one due task or, when nothing is due, sleeps 20 ms; busy rounds
        // cost no sleep.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            if (looper.isIdle()) {
                Thread.sleep(20);
            } else {
                looper.runOneTask();
            }
        }
    }

    private static Map<String, Object> params() {
        Map<String, Object> params = new HashMap<>();
        params.put("user", "player-1");
        return params;
    }

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        StandInSdkServer server = new StandInSdkServer(HttpConstant.INSTANCE.getSDK_SHA1Key());
        String url = server.start();
        // Set before the activity starts so that initialisation posts to this server.
        HttpConstant.INSTANCE.setAppraisalUrl(url);

        Robolectric.buildActivity(AppActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("Dialog: " + ((TextView) dialog.findViewById(R.id.tv_content)).getText());
        dialog.findViewById(R.id.btn_ok).performClick();
        // Runs tasks due within 600 ms of fake time, as SDKConfigureTest does before waiting on
        // init.
        looper.idleFor(Duration.ofMillis(600));
        runUntil(() -> GMSDKUtil.INSTANCE.getInited());
        // Authentication names the real log server; the events go to the stand-in instead.
        HttpConstant.INSTANCE.setStatisticsUrl(url);

        StatisManager.setLogin("player-1", Collections.singletonMap("level", 1));
        StatisManager.setOnEvent("open_shop", null);
        // Three seconds of fake time let the delayed tasks from init and from these calls run
        // before the events are awaited.
        looper.idleFor(Duration.ofSeconds(3));
        runUntil(() -> server.received.toString().contains("open_shop"));

        AppConfig.host = url;
        AppConfig.appId = HttpConstant.INSTANCE.getSDK_APPID();
        AppConfig.secretKey = "launcher-secret";
        Session.token = "launcher-token";
        // Both callbacks add one entry, so six entries means all six requests were answered,
        // whether they succeeded or failed.
        List<String> replies = Collections.synchronizedList(new ArrayList<>());
        EchoRequest request = new EchoRequest();
        request.callback = new RequestBase.ResultCallback<String>() {
            @Override
            public void onRequestSuccess(String bean) {
                System.out.println("App request reply: " + bean);
                replies.add(bean);
            }

            @Override
            public void onRequestDefeat(ResponseBean responseBean) {
                System.out.println("App request failed: " + responseBean.getCode() + " " + responseBean.getMsg());
                replies.add("");
            }
        };
        request.post(params());
        request.get(params());
        request.postForm(params());
        request.postBody(params());
        request.postSigned(params());
        File file = File.createTempFile("launcher", ".txt");
        Files.writeString(file.toPath(), "uploaded by the launcher");
        // Set before upload(), which sends the file to this path.
        request.uploadPath = "/app/upload";
        request.upload(file);
        runUntil(() -> replies.size() == 6);
        server.stop();
    }
}
