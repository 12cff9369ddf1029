/*
 * Tests the ApiRequest/RequestBase HTTP layer against a local MockWebServer. The cases cover JSON
 * posts with a timestamp and auth headers, HMAC-signed posts, GET, url-encoded forms, multipart
 * and file upload, and the failure codes. setUp points the global AppConfig and Session values at
 * the server. It also installs a callback that stores a success in got and a failure in defeat.
 * Each test enqueues the reply before making the call, reads what was sent through take(), then
 * calls await(), which steps the main looper so callbacks posted there run.
 */
package app.request;

import static android.os.Looper.getMainLooper;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.hy.trading.base.network.bean.ResponseBean;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.util.*;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.mockwebserver.*;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.api.ApiRequest;
import app.util.AppConfig;
import app.util.Session;

@RunWith(RobolectricTestRunner.class)
public class RequestBaseTest {
    public static class Bean {
        String name;
    }

    static class Api extends ApiRequest {
        public String getPath() {
            return "api";
        }
    }

    private final MockWebServer server = new MockWebServer();
    private final Api api = new Api();
    /**
     * Set by the callbacks; await() stops polling as soon as either field is non-null.
     */
    private Object got;
    private ResponseBean<?> defeat;

    @Before
    public void setUp() throws Exception {
        server.start();
        // A fresh server port each test, so the host is reassigned every time rather than kept
        // from an earlier run.
        AppConfig.host = server.url("").toString();
        AppConfig.appId = "app";
        Session.token = "tok";
        // Null gray flag gives an empty X-Env header, as the first test expects; setting it true
        // switches the header to "gray".
        Session.grayEnabled = null;
        api.callback = new RequestBase.ResultCallback<Bean>() {
            public void onRequestSuccess(Bean bean) {
                got = bean;
            }

            public void onRequestDefeat(ResponseBean responseBean) {
                defeat = responseBean;
            }
        };
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static Map<String, Object> params() {
        // Map.of is immutable, so it is copied into a HashMap that a test can add keys to, as the
        // signing test does with "z".
        return new HashMap<>(Map.of("k", "v"));
    }

    private RecordedRequest take() throws Exception {
        // Waits up to 5 s; takeRequest gives null if nothing arrived, and the caller's getBody()
        // would then fail.
        return server.takeRequest(5, SECONDS);
    }

    private void await() throws Exception {
        // At most 250 rounds of 20 ms, about 5 s of real time; idling the main looper each round
        // runs any callback the reply posted there.
        for (int i = 0; i < 250 && got == null && defeat == null; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
    }

    @Test
    public void postSendsParamsAndHeadersAndReplyArrivesAsBean() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"name\":\"x\"}"));
        api.post(params());
        RecordedRequest r = take();
        JSONObject body = new JSONObject(r.getBody().readUtf8());
        assertEquals("v", body.getString("k"));
        // The timestamp appears in the body although params() holds only k.
        assertTrue(body.has("timestamp"));
        assertEquals("app", r.getHeader("X-AppId"));
        assertEquals("tok", r.getHeader("X-ToKen"));
        assertEquals("", r.getHeader("X-Env"));
        await();
        assertEquals("x", ((Bean) got).name);

        Session.grayEnabled = true;
        server.enqueue(new MockResponse());
        api.post(params());
        assertEquals("gray", take().getHeader("X-Env"));
    }

    @Test
    public void postSignedSignsParamsAndTimestamp() throws Exception {
        AppConfig.secretKey = "key";
        server.enqueue(new MockResponse());
        Map<String, Object> params = params();
        params.put("z", 1);
        api.postSigned(params);
        JSONObject body = new JSONObject(take().getBody().readUtf8());
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("key".getBytes(), "HmacSHA256"));
        // Rebuilds the sign from the sorted keys as key=value joined by &, here
        // k=v&timestamp=<sent value>&z=1, under HMAC-SHA256 with the secret; the timestamp must be
        // read back from the body because the test cannot know it beforehand.
        byte[] h = mac.doFinal(("k=v&timestamp=" + body.getLong("timestamp") + "&z=1").getBytes());
        // BigInteger drops leading zero bytes, so %064x pads back to the full 64 hex digits;
        // signum 1 keeps the hash positive.
        assertEquals(String.format("%064x", new BigInteger(1, h)), body.getString("sign"));
    }

    @Test
    public void getFormMultipartAndUploadCarryParams() throws Exception {
        // One reply each for the GET, the form post, the multipart post and the upload, served in
        // that order.
        for (int i = 0; i < 4; i++) server.enqueue(new MockResponse().setBody("ok"));
        // No callback for the first three calls, so their replies reach neither got nor defeat.
        api.callback = null;
        api.get(params());
        RecordedRequest r = take();
        assertEquals("GET", r.getMethod());
        assertEquals("v", r.getRequestUrl().queryParameter("k"));

        api.postForm(params());
        r = take();
        assertEquals("application/x-www-form-urlencoded", r.getHeader("Content-Type"));
        assertTrue(r.getBody().readUtf8().contains("k=v"));

        api.postBody(params());
        r = take();
        assertTrue(r.getHeader("Content-Type").startsWith("multipart/form-data"));
        assertTrue(r.getBody().readUtf8().contains("name=\"k\""));

        File file = File.createTempFile("upl", ".txt");
        Files.write(file.toPath(), "hello".getBytes());
        api.uploadPath = "up";
        // Typed as String, so the upload's plain "ok" body is handed over as the raw text.
        api.callback = new RequestBase.ResultCallback<String>() {
            public void onRequestSuccess(String s) {
                got = s;
            }
        };
        api.upload(file);
        String body = take().getBody().readUtf8();
        assertTrue(body.contains("filename=\"" + file.getName() + "\"") && body.contains("hello"));
        await();
        assertEquals("ok", got);
    }

    @Test
    public void unparsableReplyGivesMinus2AndNoAnswerMinus1() throws Exception {
        // A body that is not JSON is reported through onRequestDefeat with code -2.
        server.enqueue(new MockResponse().setBody("oops"));
        api.post(params());
        await();
        assertEquals(-2, defeat.getCode());

        // Cleared so await() waits for the second failure instead of returning at once on the
        // first.
        defeat = null;
        // With the server shut down no reply can arrive, and that failure is reported as code -1.
        server.shutdown();
        api.post(params());
        await();
        assertEquals(-1, defeat.getCode());
    }
}
